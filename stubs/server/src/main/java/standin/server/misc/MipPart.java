package standin.server.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The MIP part of the stand-in server (the app's MipClient, under mip/v5/app/): the schedule
 * changes of each user, from the seed's "mip" section, each with the server time it was made
 * (changeTime). A sync answers the user's changes made after the asked syncTime, oldest first,
 * with the newest change's time as the next syncTime (the asked one when nothing changed).
 */
public final class MipPart implements StandInServer.Part {
    private JsonObject schedules;
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        schedules = server.seed().json().getAsJsonObject("mip").getAsJsonObject("schedules");
        server.http().createContext("/mip/v5/app/schedule/sync", this::sync);
    }

    /** GET syncTime: {size, list, syncTime}. */
    private void sync(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, 401, "token invalid");
            return;
        }
        long since;
        try {
            since = Long.parseLong(Http.query(exchange).getOrDefault("syncTime", "0"));
        } catch (NumberFormatException e) {
            Http.fail(exchange, 400, "bad syncTime");
            return;
        }
        JsonArray list = new JsonArray();
        long syncTime = since;
        JsonArray changes = schedules.has(session.user.uid) ? schedules.getAsJsonArray(session.user.uid) : new JsonArray();
        for (JsonElement element : changes) {
            long changeTime = element.getAsJsonObject().get("changeTime").getAsLong();
            if (changeTime > since) {
                list.add(element);
                syncTime = Math.max(syncTime, changeTime);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("size", list.size());
        data.add("list", list);
        data.addProperty("syncTime", syncTime);
        Http.ok(exchange, data);
    }
}
