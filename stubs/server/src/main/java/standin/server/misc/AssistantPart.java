package standin.server.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The group assistants part of the stand-in server (the app's MrmRestClient, under
 * mrm/v5/app/assistant/): the assistants of seed.json's "assistants" section, which a group's
 * owner or managers add to the group, mute (status 1) and remove; each added assistant has a
 * webhook address whose key a reset replaces. Members of the group read its assistants, and
 * whether one is still in the group (checkStatus).
 */
public final class AssistantPart implements StandInServer.Part {
    private static final String PREFIX = "/mrm/v5/app/assistant/";

    /** One assistant in one group. */
    static final class Rel {
        int status;
        String key = UUID.randomUUID().toString().replace("-", "");
    }

    /** groupId -> assistant id -> its relation, in adding order. */
    private final Map<String, Map<String, Rel>> groups = new LinkedHashMap<>();
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        server.http().createContext(PREFIX, this::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, 401, "token invalid");
            return;
        }
        String uid = session.user.uid;
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject body = post ? Http.jsonBody(exchange) : new JsonObject();
        Map<String, String> query = Http.query(exchange);
        // checkStatus names the group by its session id
        String groupId = post ? string(body, "groupId") : query.getOrDefault("groupId", query.get("sid"));
        ImPart im = ImPart.current();
        if (groupId == null || im == null || !im.isTeamMember(groupId, uid)) {
            Http.fail(exchange, 403, "not a member of the group");
            return;
        }
        Map<String, Rel> rels = groups.computeIfAbsent(groupId, g -> new LinkedHashMap<>());
        switch (path) {
            case "checkStatus":
                // whether the message's assistant is still in the group
                Http.ok(exchange, rels.containsKey(query.get("fId")));
                break;
            case "group/list": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Rel> e : rels.entrySet()) {
                    JsonObject a = assistant(e.getKey());
                    a.addProperty("groupStatus", e.getValue().status);
                    list.add(a);
                }
                Http.ok(exchange, list);
                break;
            }
            case "user/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : assistants()) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.addProperty("isAuth", rels.containsKey(string(a, "id")));
                    list.add(a);
                }
                Http.ok(exchange, list);
                break;
            }
            case "group/detail": {
                String id = query.get("assistantId");
                JsonObject a = assistant(id);
                if (a == null) {
                    Http.fail(exchange, 404, "no such assistant");
                    return;
                }
                Rel rel = rels.get(id);
                a.addProperty("groupStatus", rel == null ? 0 : rel.status);
                if (rel != null) {
                    a.addProperty("webhook", webhook(rel));
                }
                Http.ok(exchange, a);
                break;
            }
            case "group/save":
                if (!im.canManageTeam(groupId, uid)) {
                    Http.fail(exchange, 403, "not a manager");
                    return;
                }
                for (JsonElement e : body.getAsJsonArray("relList")) {
                    JsonObject r = e.getAsJsonObject();
                    String id = string(r, "id");
                    String type = string(r, "type");
                    if (assistant(id) == null || (!"ADD".equals(type) && !rels.containsKey(id))) {
                        Http.fail(exchange, 404, "no such assistant in the group");
                        return;
                    }
                    if ("ADD".equals(type)) {
                        rels.putIfAbsent(id, new Rel());
                    } else if ("DEL".equals(type)) {
                        rels.remove(id);
                    } else {
                        rels.get(id).status = r.get("status").getAsInt();
                    }
                }
                Http.ok(exchange, new JsonObject());
                break;
            case "group/resetKey": {
                Rel rel = rels.get(string(body, "assistantId"));
                if (rel == null || !im.canManageTeam(groupId, uid)) {
                    Http.fail(exchange, 403, "cannot reset this assistant's key");
                    return;
                }
                rel.key = UUID.randomUUID().toString().replace("-", "");
                Http.ok(exchange, webhook(rel));
                break;
            }
            default:
                Http.fail(exchange, 404, "unknown");
        }
    }

    private String webhook(Rel rel) {
        return server.baseUrl() + "mrm/v5/app/assistant/hook/" + rel.key;
    }

    private JsonArray assistants() {
        JsonElement list = server.seed().json().get("assistants");
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private JsonObject assistant(String id) {
        for (JsonElement e : assistants()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                for (String key : a.keySet()) {
                    if (a.get(key).isJsonPrimitive() && a.get(key).getAsJsonPrimitive().isString()) {
                        a.addProperty(key, a.get(key).getAsString().replace("${server}", server.baseUrl()));
                    }
                }
                return a;
            }
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
