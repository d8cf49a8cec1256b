/*
 * Stand-in for the app's IM server (part of the one stand-in server, see StandInServer): the chat
 * socket (ChatServer, TeamService), the file socket (FileServer) and the IM REST endpoints the
 * client calls (im/user/...). It speaks the framing the client code defines (4-byte big-endian
 * length, then the payload: JSON on the chat socket, sq + command + IMFile protobuf on the file
 * socket) and answers from what the clients send, with the users and teams of seed.json ("im").
 * Ports: the HTTP port plus 2 (chat) and plus 1 (file), where the app's settings look for them
 * (18082 and 18081 beside the default 18080).
 */
package standin.server.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import standin.server.Http;
import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;

public final class ImPart implements StandInServer.Part {
    private static volatile ImPart current;

    private StandInServer server;
    private ChatServer chat;
    private FileServer files;

    /** The IM part of the running stand-in server. */
    public static ImPart current() {
        return current;
    }

    @Override
    public void start(StandInServer server) throws IOException {
        this.server = server;
        chat = new ChatServer(server);
        chat.start(server.port() + 2);
        files = new FileServer();
        try {
            files.start(server.port() + 1);
        } catch (IOException e) {
            chat.stop();
            throw e;
        }
        server.http().createContext("/im/user/", this::rest);
        server.http().createContext("/im/team/", this::rest);
        current = this;
    }

    @Override
    public void stop() {
        chat.stop();
        files.stop();
        if (current == this) {
            current = null;
        }
    }

    public int chatPort() {
        return chat.port();
    }

    public int filePort() {
        return files.port();
    }

    /** How many deliveries to uid wait for its acknowledgement. */
    public int pendingCount(String uid) {
        return chat.pendingCount(uid);
    }

    /** The complete bytes of an uploaded file, or null. */
    public byte[] fileBytes(String taskId) {
        FileServer.StoredFile f = files.file(taskId);
        return f == null || !f.complete ? null : f.data.toByteArray();
    }

    // ---------------------------------------------------------------- IM REST (im/user/...)

    private void rest(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("token"));
        String uid = exchange.getRequestHeaders().getFirst("uid");
        if (session == null || uid == null || !uid.equals(session.user.uid)) {
            Http.send(exchange, 401, "{\"code\":401,\"msg\":\"invalid token\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/im/user/access")) {
            Http.send(exchange, 200, access(session.user, session.appKey).toString());
        } else if (path.endsWith("/im/user/access/byUid")) {
            Seed.User user = server.seed().user(Http.query(exchange).get("uid"));
            if (user == null) {
                Http.send(exchange, 404, "{\"code\":404,\"msg\":\"no such user\"}");
            } else {
                Http.send(exchange, 200, access(user, Http.query(exchange).get("appKey")).toString());
            }
        } else if (path.endsWith("/im/user/cfgNetwork")) {
            JsonObject cfg = new JsonObject();
            cfg.addProperty("appState", chat.onlineFlag(uid) > 0 ? "online" : "offline");
            cfg.addProperty("timestamp", System.currentTimeMillis());
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.add("data", cfg);
            Http.send(exchange, 200, result.toString());
        } else if (path.endsWith("/im/team/groupTypes")) {
            Http.send(exchange, 200, server.seed().json().getAsJsonObject("im").get("groupTypes").toString());
        } else if (path.endsWith("/im/user/onlineStatus")) {
            JsonObject request = Http.jsonBody(exchange);
            JsonArray list = new JsonArray();
            JsonElement ukeys = request.get("ukeys");
            if (ukeys != null && ukeys.isJsonArray()) {
                for (JsonElement e : ukeys.getAsJsonArray()) {
                    String ukey = e.getAsString();
                    int at = ukey.indexOf('@');
                    String id = at < 0 ? ukey : ukey.substring(0, at);
                    JsonObject status = new JsonObject();
                    status.addProperty("uid", id);
                    status.addProperty("appKey", at < 0 ? session.appKey : ukey.substring(at + 1));
                    status.addProperty("onlineFlag", chat.onlineFlag(id));
                    list.add(status);
                }
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            result.addProperty("timestamp", System.currentTimeMillis());
            Http.send(exchange, 200, result.toString());
        } else {
            Http.send(exchange, 404, "{\"code\":404,\"msg\":\"unknown\"}");
        }
    }

    private static JsonObject access(Seed.User user, String appKey) {
        JsonObject a = new JsonObject();
        a.addProperty("uid", user.uid);
        a.addProperty("empId", user.empId);
        a.addProperty("name", user.name);
        a.addProperty("appKey", appKey);
        return a;
    }
}
