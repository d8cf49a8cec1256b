package standin.server.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The MRM server's person assistants, part of the stand-in server (the app's MrmRestClient,
 * mrmApi = "${server}mrm/v5/app/"; the group assistants are AssistantPart): business/emp/list and
 * get answer seed.json's "personAssistants" with the user's own status (1 = on), business/emp/save
 * changes it; an assistant out of use answers code 67004. Every call needs a MUC login (header
 * accessToken).
 */
public final class MrmPart implements StandInServer.Part {
    private static final String PREFIX = "/mrm/v5/app/";
    static final int OUT_OF_USE = 67004;
    static final int NOT_FOUND = 404;

    /** uid -> assistant id -> status the user set. */
    private final Map<String, Map<String, Integer>> statuses = new HashMap<>();
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        server.http().createContext(PREFIX + "business/emp/", this::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, 401, "token invalid");
            return;
        }
        Map<String, Integer> mine = statuses.computeIfAbsent(session.user.uid, u -> new HashMap<>());
        Map<String, String> query = Http.query(exchange);
        switch (exchange.getRequestURI().getPath().substring(PREFIX.length())) {
            case "business/emp/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : personAssistants()) {
                    list.add(withStatus(e.getAsJsonObject(), mine));
                }
                Http.ok(exchange, list);
                break;
            }
            case "business/emp/get": {
                JsonObject a = personAssistant(query.get("id"));
                if (a == null) {
                    Http.fail(exchange, NOT_FOUND, "no such assistant");
                } else if (!inUse(a)) {
                    Http.fail(exchange, OUT_OF_USE, "the assistant is out of use");
                } else {
                    Http.ok(exchange, withStatus(a, mine));
                }
                break;
            }
            case "business/emp/save": {
                JsonObject body = Http.jsonBody(exchange);
                JsonObject a = personAssistant(body.has("id") && !body.get("id").isJsonNull() ? body.get("id").getAsString() : null);
                if (a == null) {
                    Http.fail(exchange, NOT_FOUND, "no such assistant");
                } else if (!inUse(a)) {
                    Http.fail(exchange, OUT_OF_USE, "the assistant is out of use");
                } else {
                    int status = body.has("status") ? body.get("status").getAsInt() : 0;
                    mine.put(a.get("id").getAsString(), status);
                    Http.result(exchange, 0, status == 1 ? "Reminders on" : "Reminders off", "saved");
                }
                break;
            }
            default:
                Http.send(exchange, 404, "{}");
        }
    }

    private JsonArray personAssistants() {
        JsonElement list = server.seed().json().get("personAssistants");
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private JsonObject personAssistant(String id) {
        for (JsonElement e : personAssistants()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean inUse(JsonObject assistant) {
        return !assistant.has("inUse") || assistant.get("inUse").getAsBoolean();
    }

    private static JsonObject withStatus(JsonObject assistant, Map<String, Integer> mine) {
        JsonObject a = assistant.deepCopy();
        a.remove("inUse");
        a.addProperty("status", mine.getOrDefault(a.get("id").getAsString(), assistant.has("status") ? assistant.get("status").getAsInt() : 0));
        return a;
    }
}
