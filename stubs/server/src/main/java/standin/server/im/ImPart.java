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
    /** The uploaded head images of teams. */
    private final java.util.Map<String, byte[]> heads = new java.util.concurrent.ConcurrentHashMap<>();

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

    /** Whether uid is a member of the team (for the other parts). */
    public boolean isTeamMember(String teamId, String uid) {
        synchronized (chat) {
            Team team = chat.teams().get(teamId);
            return team != null && team.isMember(uid);
        }
    }

    /** Whether uid owns or manages the team. */
    public boolean canManageTeam(String teamId, String uid) {
        synchronized (chat) {
            Team team = chat.teams().get(teamId);
            return team != null && team.canManage(uid);
        }
    }

    /** The complete bytes of an uploaded file, or null. */
    public byte[] fileBytes(String taskId) {
        FileServer.StoredFile f = files.file(taskId);
        return f == null || !f.complete ? null : f.data.toByteArray();
    }

    /** Sends uid a message of the given type and sub-type from fromUid (for the other parts); its mid. */
    public String push(String uid, String fromUid, String appKey, int type, int subType, JsonObject body) {
        return chat.push(uid, fromUid, appKey, type, subType, body);
    }

    /** The chat messages of the sessions uid takes part in, oldest first (the roaming history). */
    public java.util.List<JsonObject> history(String uid) {
        return chat.history(uid);
    }

    // ---------------------------------------------------------------- IM REST (im/user/...)

    private void rest(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/im/team/head")) {
            byte[] image = heads.get(Http.query(exchange).get("teamId"));
            exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                if (image != null) {
                    out.write(image);
                }
            }
            return;
        }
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
        } else if (path.endsWith("/im/team/head")) {
            String teamId = Http.query(exchange).get("teamId");
            if (!canManageTeam(teamId, uid)) {
                Http.send(exchange, 403, "{\"code\":403,\"msg\":\"not a manager\"}");
                return;
            }
            heads.put(teamId, exchange.getRequestBody().readAllBytes());
            JsonObject answer = new JsonObject();
            answer.addProperty("url", server.baseUrl() + "im/team/head?teamId=" + teamId + "&v=" + System.nanoTime());
            Http.send(exchange, 200, answer.toString());
        } else if (path.endsWith("/im/team/deptGroups")) {
            Http.send(exchange, 200, deptGroups(session.user).toString());
        } else if (path.endsWith("/im/team/deptGroups/create")) {
            JsonObject team = createDeptGroup(session.user, Http.query(exchange).get("deptId"));
            Http.send(exchange, team == null ? 404 : 200, team == null ? "{\"code\":404,\"msg\":\"not your department\"}" : team.toString());
        } else {
            Http.send(exchange, 404, "{\"code\":404,\"msg\":\"unknown\"}");
        }
    }

    /** The user's departments, each with the id of its department group ("" while it has none). */
    private JsonArray deptGroups(Seed.User user) {
        JsonArray list = new JsonArray();
        synchronized (chat) {
            for (String deptId : user.deptIds) {
                JsonObject d = new JsonObject();
                d.addProperty("deptId", deptId);
                d.addProperty("deptName", server.seed().department(deptId).name);
                d.addProperty("groupId", "");
                for (Team team : chat.teams().values()) {
                    if (deptId.equals(team.deptId)) {
                        d.addProperty("groupId", team.id);
                    }
                }
                list.add(d);
            }
        }
        return list;
    }

    /**
     * The department group of one of the user's departments, made now if there is none: the
     * department's users are its members, the user who asked its owner.
     */
    private JsonObject createDeptGroup(Seed.User user, String deptId) {
        if (deptId == null || !user.deptIds.contains(deptId)) {
            return null;
        }
        synchronized (chat) {
            for (Team team : chat.teams().values()) {
                if (deptId.equals(team.deptId)) {
                    return team.info();
                }
            }
            Team team = new Team(chat.newTeamId(), server.seed().department(deptId).name,
                    server.seed().json().getAsJsonArray("apps").get(0).getAsJsonObject().get("appKey").getAsString());
            team.deptId = deptId;
            team.members.put(user.uid, Team.OWNER);
            for (Seed.User u : server.seed().users()) {
                if (u.deptIds.contains(deptId) && !u.uid.equals(user.uid)) {
                    team.members.put(u.uid, Team.MEMBER);
                }
            }
            chat.teams().put(team.id, team);
            TeamService.added(chat, team, user.uid, team.members.keySet());
            return team.info();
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
