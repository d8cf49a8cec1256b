package standin.server.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The service-number part of the stand-in server (the app's ServiceBean, under sn/v5/app/): the
 * seed's "serviceNo" section, service numbers with their subscribers and pushes. A user gets the
 * service numbers they subscribe to and their pushes, each with the user's own read mark, which
 * push/read sets.
 */
public final class ServiceNoPart implements StandInServer.Part {
    private static volatile ServiceNoPart current;

    private final Map<String, Set<String>> readBy = new ConcurrentHashMap<>();
    private StandInServer server;
    private JsonArray services;
    private JsonArray pushes;

    /** The service-number part of the running stand-in server. */
    public static ServiceNoPart current() {
        return current;
    }

    @Override
    public void start(StandInServer server) {
        this.server = server;
        JsonObject section = JsonParser.parseString(server.seed().json().get("serviceNo").toString()
                .replace("${server}", server.baseUrl())).getAsJsonObject();
        services = section.getAsJsonArray("services");
        pushes = section.getAsJsonArray("pushes");
        server.http().createContext("/sn/v5/app/service/list", this::services);
        server.http().createContext("/sn/v5/app/push/list", this::pushes);
        server.http().createContext("/sn/v5/app/push/read", this::read);
        current = this;
    }

    /** Whether the user read the push. */
    public boolean isRead(String uid, String pushId) {
        return readBy.getOrDefault(pushId, Set.of()).contains(uid);
    }

    private String uid(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, 401, "token invalid");
            return null;
        }
        return session.user.uid;
    }

    private JsonObject service(String uid, String sid) {
        for (JsonElement element : services) {
            JsonObject service = element.getAsJsonObject();
            if (service.get("sid").getAsString().equals(sid)) {
                for (JsonElement subscriber : service.getAsJsonArray("subscribers")) {
                    if (subscriber.getAsString().equals(uid)) {
                        return service;
                    }
                }
            }
        }
        return null;
    }

    /** GET: [{sid, name}] of the service numbers the user subscribes to. */
    private void services(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : services) {
            String sid = element.getAsJsonObject().get("sid").getAsString();
            if (service(uid, sid) != null) {
                JsonObject service = new JsonObject();
                service.addProperty("sid", sid);
                service.add("name", element.getAsJsonObject().get("name"));
                list.add(service);
            }
        }
        Http.ok(exchange, list);
    }

    /** GET: the pushes of the user's service numbers, msgList as JSON text, isRead the user's. */
    private void pushes(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : pushes) {
            JsonObject push = element.getAsJsonObject();
            if (service(uid, push.get("sid").getAsString()) != null) {
                JsonObject copy = push.deepCopy();
                copy.addProperty("msgList", push.get("msgList").toString());
                copy.addProperty("isRead", isRead(uid, push.get("pushId").getAsString()));
                list.add(copy);
            }
        }
        Http.ok(exchange, list);
    }

    /** POST pushId: the user read it (a push of another's service number is refused). */
    private void read(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        String pushId = Http.form(exchange).get("pushId");
        for (JsonElement element : pushes) {
            JsonObject push = element.getAsJsonObject();
            if (push.get("pushId").getAsString().equals(pushId) && service(uid, push.get("sid").getAsString()) != null) {
                readBy.computeIfAbsent(pushId, id -> ConcurrentHashMap.newKeySet()).add(uid);
                Http.ok(exchange, new JsonObject());
                return;
            }
        }
        Http.fail(exchange, 404, "no such push");
    }
}
