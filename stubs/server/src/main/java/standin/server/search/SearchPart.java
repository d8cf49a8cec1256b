/*
 * Stand-in for the app's message search server (part of the one stand-in server, see
 * StandInServer): the roaming (server-side) search of chat messages and the roaming history
 * around a message, both over the messages the IM part keeps for the user.
 *
 * POST imm/v5/app/messages/search (SearchRequest: keyword, sid, fId, startTime/endTime in
 * seconds, type, subType, pageSize, scrollId) -> Result {data: [{data: {msg}}], scrollId, total},
 * newest first, each msg's timestamp in milliseconds; scrollId is the offset of the next page.
 * GET messages/queryRoamingMessagesWithUidV2 (sId, sort=desc with endId: the max messages up to
 * and including endId; sort=asc with beginId: the max messages after beginId) -> {code, data},
 * oldest first.
 * The user is the one of the request's accessToken and uid (the MUC login).
 */
package standin.server.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;

public final class SearchPart implements StandInServer.Part {
    private final Function<String, List<JsonObject>> history;
    private StandInServer server;

    /**
     * history: the chat messages of the sessions a user takes part in, oldest first, as the IM
     * part stamped them (mid, sId, fId, fApp, type, subType, body, timestamp in seconds).
     */
    public SearchPart(Function<String, List<JsonObject>> history) {
        this.history = history;
    }

    @Override
    public void start(StandInServer server) {
        this.server = server;
        server.http().createContext("/imm/v5/app/messages/search", this::search);
        server.http().createContext("/messages/queryRoamingMessagesWithUidV2", this::roaming);
    }

    /**
     * The user of the request's accessToken, when it is the request's uid; else answers 401.
     */
    private String user(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        String uid = exchange.getRequestHeaders().getFirst("uid");
        if (session == null || uid == null || !uid.equals(session.user.uid)) {
            Http.fail(exchange, 401, "invalid token");
            return null;
        }
        return uid;
    }

    private void search(HttpExchange exchange) throws IOException {
        String uid = user(exchange);
        if (uid == null) {
            return;
        }
        JsonObject request = Http.jsonBody(exchange);
        String keyword = string(request, "keyword");
        String sid = string(request, "sid");
        String fId = string(request, "fId");
        long startTime = number(request, "startTime");
        long endTime = number(request, "endTime");
        long type = number(request, "type");
        Set<Long> subTypes = new HashSet<>();
        if (request.has("subType") && request.get("subType").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("subType")) {
                subTypes.add(e.getAsLong());
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject msg : history.apply(uid)) {
            long time = number(msg, "timestamp");
            if ((keyword == null || contains(string(msg, "body"), keyword) || contains(string(msg, "fName"), keyword))
                    && (sid == null || sid.equals(string(msg, "sId")))
                    && (fId == null || fId.equals(string(msg, "fId")))
                    && (startTime <= 0 || time >= startTime)
                    && (endTime <= 0 || time < endTime)
                    && (type <= 0 || type == number(msg, "type"))
                    && (subTypes.isEmpty() || subTypes.contains(number(msg, "subType")))) {
                hits.add(0, msg);
            }
        }
        int from = parse(string(request, "scrollId"));
        int size = (int) number(request, "pageSize");
        int to = Math.min(hits.size(), size > 0 ? from + size : hits.size());
        JsonArray page = new JsonArray();
        for (int i = Math.min(from, to); i < to; i++) {
            JsonObject msg = hits.get(i).deepCopy();
            msg.addProperty("timestamp", number(msg, "timestamp") * 1000 + number(msg, "timestamp_u") / 1000);
            JsonObject data = new JsonObject();
            data.add("msg", msg);
            JsonObject hit = new JsonObject();
            hit.add("data", data);
            page.add(hit);
        }
        JsonObject result = new JsonObject();
        result.add("data", page);
        result.addProperty("scrollId", String.valueOf(to));
        result.addProperty("total", hits.size());
        Http.ok(exchange, result);
    }

    private void roaming(HttpExchange exchange) throws IOException {
        String uid = user(exchange);
        if (uid == null) {
            return;
        }
        Map<String, String> query = Http.query(exchange);
        String sid = query.get("sId");
        int max = parse(query.get("max"));
        List<JsonObject> session = new ArrayList<>();
        for (JsonObject msg : history.apply(uid)) {
            if (sid != null && sid.equals(string(msg, "sId"))) {
                session.add(msg);
            }
        }
        int from;
        int to;
        if ("desc".equals(query.get("sort"))) {
            to = indexOf(session, query.get("endId"), session.size() - 1) + 1;
            from = Math.max(0, to - max);
        } else {
            from = indexOf(session, query.get("beginId"), -1) + 1;
            to = Math.min(session.size(), from + max);
        }
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(session.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.add("data", data);
        Http.send(exchange, 200, result.toString());
    }

    /**
     * The index of the message with this mid, or otherwise (no such message, no mid) the given one.
     */
    private static int indexOf(List<JsonObject> messages, String mid, int otherwise) {
        for (int i = 0; i < messages.size(); i++) {
            if (mid != null && mid.equals(string(messages.get(i), "mid"))) {
                return i;
            }
        }
        return otherwise;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static int parse(String number) {
        try {
            return number == null ? 0 : Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String text = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return text.isEmpty() ? null : text;
    }

    private static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
