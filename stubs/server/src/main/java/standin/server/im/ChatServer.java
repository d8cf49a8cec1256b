/*
 * Part of the stand-in for the IM server (see ImPart): the chat socket. It speaks the client's
 * framing (Frames) with JSON packets {sid, cid, sq, data}; answers carry the request's sid, cid
 * and sq plus code (200 = success) and msg. It logs users in with the accessToken of their MUC
 * login (a second login of a user kicks the first), stores and forwards messages (each delivery
 * waits in the recipient's queue until the client acknowledges its tid, so a user who was offline
 * gets it as "offMsg" when logging in), keeps the teams and answers the team requests (each change
 * is also pushed to the team's members as a team notification message), and reports online status
 * (refreshOnlineStatus answers, and "onlineStatus" pushes to the users who follow a friend or
 * subscribed to a team).
 */
package standin.server.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;

final class ChatServer {
    static final int OK = 200;
    static final int INVALID_TOKEN = 401;
    static final int FORBIDDEN = 403;
    static final int NOT_FOUND = 404;
    static final int BAD_REQUEST = 400;

    /** Message types and the team notification sub-types (as the client's MessageType numbers them). */
    static final int TYPE_TEAM_NOTIFICATION = 2;
    static final int MEMBER_ADDED = 1;
    static final int MEMBER_REMOVED = 2;
    static final int DISMISSED = 3;
    static final int MEMBER_LEFT = 4;
    static final int OWNER_TRANSFERRED = 5;
    static final int MANAGERS_CHANGED = 6;
    static final int TEAM_UPDATED = 7;

    private final StandInServer server;
    private ServerSocket serverSocket;
    private final Map<String, Conn> online = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> pending = new HashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    /** watched uid -> the uids that get its online status */
    private final Map<String, Set<String>> focus = new HashMap<>();
    /** team id -> the uids that subscribed to its members' online status */
    private final Map<String, Set<String>> teamSubscribers = new HashMap<>();
    /** message and queue ids; static, so that a restart (the next test) never repeats a mid a client has seen */
    private static final AtomicLong ids = new AtomicLong(1000);
    /** the chat messages delivered, oldest first (the roaming history, see history()) */
    private final List<JsonObject> history = new ArrayList<>();
    private final AtomicInteger pushSq = new AtomicInteger(1_000_000);

    final class Conn {
        final Socket socket;
        String uid;
        String appKey;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(JsonObject packet) {
            Frames.write(socket, packet.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    ChatServer(StandInServer server) {
        this.server = server;
        JsonElement im = server.seed().json().get("im");
        if (im != null && im.getAsJsonObject().has("teams")) {
            for (JsonElement e : im.getAsJsonObject().getAsJsonArray("teams")) {
                JsonObject t = e.getAsJsonObject();
                Team team = new Team(t.get("team_id").getAsString(), t.get("name").getAsString(), appKeyOf(t));
                for (JsonElement m : t.getAsJsonArray("members")) {
                    JsonObject member = m.getAsJsonObject();
                    team.members.put(member.get("accountid").getAsString(), member.get("role").getAsString());
                }
                teams.put(team.id, team);
            }
        }
    }

    private String appKeyOf(JsonObject t) {
        if (t.has("app_key")) {
            return t.get("app_key").getAsString();
        }
        return server.seed().json().getAsJsonArray("apps").get(0).getAsJsonObject().get("appKey").getAsString();
    }

    void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread reader = new Thread(() -> serve(new Conn(s)), "im-chat-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-chat-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Conn c : new ArrayList<>(online.values())) {
                close(c);
            }
            online.clear();
        }
    }

    private void serve(Conn conn) {
        try {
            DataInputStream in = new DataInputStream(conn.socket.getInputStream());
            while (true) {
                JsonObject packet = JsonParser.parseString(new String(Frames.read(in), StandardCharsets.UTF_8)).getAsJsonObject();
                handle(conn, packet);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent something that is not a packet
        }
        disconnected(conn);
    }

    private static void close(Conn c) {
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- packets

    private void handle(Conn conn, JsonObject packet) {
        String sid = string(packet, "sid");
        String cid = string(packet, "cid");
        int sq = packet.has("sq") ? packet.get("sq").getAsInt() : 0;
        JsonObject data = packet.has("data") && packet.get("data").isJsonObject() ? packet.getAsJsonObject("data") : new JsonObject();
        if ("user".equals(sid) && "login".equals(cid)) {
            login(conn, sq, data);
            return;
        }
        if (conn.uid == null) {
            answer(conn, sid, cid, sq, INVALID_TOKEN, "not logged in", null);
            return;
        }
        if ("user".equals(sid)) {
            if ("heartbeat".equals(cid)) {
                answer(conn, sid, cid, sq, OK, null, null);
            } else if ("refreshOnlineStatus".equals(cid)) {
                answer(conn, sid, cid, sq, OK, null, refreshOnlineStatus(data));
            }
        } else if ("talk".equals(sid) && "sendMsg".equals(cid)) {
            sendMsg(conn, sq, data);
        } else if ("sync".equals(sid)) {
            sync(conn, cid, sq, data);
        } else if ("team".equals(sid)) {
            JsonObject result;
            synchronized (this) {
                result = TeamService.handle(this, conn.uid, cid, data);
            }
            int code = result.has("code") ? result.remove("code").getAsInt() : OK;
            String msg = result.has("msg") ? result.remove("msg").getAsString() : null;
            answer(conn, sid, cid, sq, code, msg, code == OK ? result : null);
        } else {
            answer(conn, sid, cid, sq, BAD_REQUEST, "unknown request", null);
        }
    }

    private void login(Conn conn, int sq, JsonObject data) {
        Sessions.Session session = server.sessions().get(string(data, "token"));
        String uid = string(data, "uid");
        if (session == null || uid == null || !uid.equals(session.user.uid)) {
            answer(conn, "user", "login", sq, INVALID_TOKEN, "invalid token", null);
            return;
        }
        List<JsonObject> offline;
        synchronized (this) {
            Conn old = online.get(uid);
            if (old != null) {
                JsonObject kick = packet("user", "kick", 0);
                JsonObject reason = new JsonObject();
                reason.addProperty("reason", "logged in elsewhere");
                kick.add("data", reason);
                old.send(kick);
                old.uid = null;
                close(old);
            }
            conn.uid = uid;
            conn.appKey = session.appKey;
            online.put(uid, conn);
            answer(conn, "user", "login", sq, OK, null, null);
            offline = new ArrayList<>();
            LinkedHashMap<String, JsonObject> queue = pending.get(uid);
            JsonObject batch = new JsonObject();
            JsonArray msgs = new JsonArray();
            JsonArray tids = new JsonArray();
            if (queue != null) {
                for (Map.Entry<String, JsonObject> e : queue.entrySet()) {
                    tids.add(e.getKey());
                    msgs.add(e.getValue());
                }
            }
            if (msgs.size() > 0) {
                batch.add("msgs", msgs);
                batch.add("tids", tids);
                offline.add(batch);
            }
            offline.add(new JsonObject());
            for (JsonObject b : offline) {
                JsonObject p = packet("talk", "offMsg", pushSq.incrementAndGet());
                p.add("data", b);
                conn.send(p);
            }
            statusChanged(uid, true);
        }
    }

    private synchronized void disconnected(Conn conn) {
        close(conn);
        if (conn.uid != null && online.get(conn.uid) == conn) {
            online.remove(conn.uid);
            statusChanged(conn.uid, false);
        }
    }

    private void sendMsg(Conn conn, int sq, JsonObject data) {
        JsonObject msg = data.has("msg") ? data.getAsJsonObject("msg").deepCopy() : null;
        if (msg == null || string(msg, "sId") == null) {
            answer(conn, "talk", "sendMsg", sq, BAD_REQUEST, "no message", null);
            return;
        }
        synchronized (this) {
            List<String> recipients = recipients(conn.uid, string(msg, "sId"));
            if (recipients == null) {
                answer(conn, "talk", "sendMsg", sq, FORBIDDEN, "not a member of this session", null);
                return;
            }
            msg.addProperty("fId", conn.uid);
            if (!msg.has("fApp")) {
                msg.addProperty("fApp", conn.appKey);
            }
            stamp(msg);
            history.add(msg);
            for (String uid : recipients) {
                deliver(uid, msg);
            }
            JsonObject result = new JsonObject();
            result.addProperty("mid", msg.get("mid").getAsString());
            result.addProperty("timestamp", msg.get("timestamp").getAsLong() * 1000 + msg.get("timestamp_u").getAsLong() / 1000);
            answer(conn, "talk", "sendMsg", sq, OK, null, result);
        }
    }

    /**
     * Who gets a message sent in session sid by uid (the sender excluded), or null when uid may not
     * send there: the peer of a one-to-one sid "a|b" (also behind the MiXin prefix), or the other
     * members of a team.
     */
    private List<String> recipients(String uid, String sid) {
        String bare = sid.startsWith("mixin:") ? sid.substring("mixin:".length()) : sid;
        List<String> to = new ArrayList<>();
        int bar = bare.indexOf('|');
        if (bar >= 0) {
            String a = bare.substring(0, bar);
            String b = bare.substring(bar + 1);
            if (!uid.equals(a) && !uid.equals(b)) {
                return null;
            }
            String peer = uid.equals(a) ? b : a;
            if (!peer.equals(uid)) {
                to.add(peer);
            }
            return to;
        }
        Team team = teams.get(bare);
        if (team == null || !team.isMember(uid)) {
            return null;
        }
        for (String account : team.members.keySet()) {
            if (!account.equals(uid)) {
                to.add(account);
            }
        }
        return to;
    }

    private void stamp(JsonObject msg) {
        long now = System.currentTimeMillis();
        msg.addProperty("mid", "m" + ids.incrementAndGet());
        msg.addProperty("timestamp", now / 1000);
        msg.addProperty("timestamp_u", (now % 1000) * 1000);
    }

    /**
     * Queues a message for uid until acknowledged, and pushes it now when uid is online.
     */
    void deliver(String uid, JsonObject msg) {
        String tid = "t" + ids.incrementAndGet();
        pending.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(tid, msg);
        Conn c = online.get(uid);
        if (c != null) {
            JsonObject p = packet("talk", "msg", pushSq.incrementAndGet());
            JsonObject batch = new JsonObject();
            JsonArray msgs = new JsonArray();
            msgs.add(msg);
            JsonArray tids = new JsonArray();
            tids.add(tid);
            batch.add("msgs", msgs);
            batch.add("tids", tids);
            p.add("data", batch);
            c.send(p);
        }
    }

    /**
     * A message of another part of the server (the meeting part's call notices) from fromUid to
     * uid, in their one-to-one session; its mid.
     */
    synchronized String push(String uid, String fromUid, String appKey, int type, int subType, JsonObject body) {
        JsonObject msg = new JsonObject();
        msg.addProperty("sId", uid.compareTo(fromUid) < 0 ? uid + "|" + fromUid : fromUid + "|" + uid);
        msg.addProperty("toId", uid);
        msg.addProperty("toApp", appKey);
        msg.addProperty("fId", fromUid);
        Seed.User user = server.seed().user(fromUid);
        msg.addProperty("fName", user == null ? fromUid : user.name);
        msg.addProperty("fApp", appKey);
        msg.addProperty("type", type);
        msg.addProperty("subType", subType);
        msg.add("body", body);
        stamp(msg);
        deliver(uid, msg);
        return msg.get("mid").getAsString();
    }

    /**
     * A team notification from operator to the given users (each gets its own copy).
     */
    void notifyTeam(Team team, String operator, int subType, JsonObject body, Iterable<String> to) {
        JsonObject msg = new JsonObject();
        msg.addProperty("sId", team.id);
        msg.addProperty("toId", team.id);
        msg.addProperty("fId", operator);
        Seed.User user = server.seed().user(operator);
        msg.addProperty("fName", user == null ? operator : user.name);
        msg.addProperty("fApp", team.appKey);
        msg.addProperty("type", TYPE_TEAM_NOTIFICATION);
        msg.addProperty("subType", subType);
        body.addProperty("teamId", team.id);
        body.addProperty("operator", operator);
        msg.add("body", body);
        stamp(msg);
        for (String uid : to) {
            deliver(uid, msg);
        }
    }

    private void sync(Conn conn, String cid, int sq, JsonObject data) {
        synchronized (this) {
            if ("ack".equals(cid)) {
                LinkedHashMap<String, JsonObject> queue = pending.get(conn.uid);
                if (queue != null && data.has("tids") && data.get("tids").isJsonArray()) {
                    for (JsonElement tid : data.getAsJsonArray("tids")) {
                        queue.remove(tid.getAsString());
                    }
                }
            } else if ("syncDone".equals(cid)) {
                answer(conn, "sync", cid, sq, OK, null, null);
            } else if ("addFocusFriend".equals(cid)) {
                for (JsonElement e : list(data)) {
                    String toId = string(e.getAsJsonObject(), "toId");
                    focus.computeIfAbsent(toId, k -> new HashSet<>()).add(conn.uid);
                    pushStatus(conn.uid, toId, online.containsKey(toId), null);
                }
            } else if ("subscribeGroupStatus".equals(cid) || "unsubscribeGroupStatus".equals(cid)) {
                for (JsonElement e : list(data)) {
                    String teamId = string(e.getAsJsonObject(), "teamId");
                    Team team = teams.get(teamId);
                    if (team == null || !team.isMember(conn.uid)) {
                        continue;
                    }
                    if ("subscribeGroupStatus".equals(cid)) {
                        teamSubscribers.computeIfAbsent(teamId, k -> new HashSet<>()).add(conn.uid);
                        for (String account : team.members.keySet()) {
                            pushStatus(conn.uid, account, online.containsKey(account), teamId);
                        }
                    } else if (teamSubscribers.containsKey(teamId)) {
                        teamSubscribers.get(teamId).remove(conn.uid);
                    }
                }
            }
        }
    }

    private static JsonArray list(JsonObject data) {
        return data.has("list") && data.get("list").isJsonArray() ? data.getAsJsonArray("list") : new JsonArray();
    }

    // ---------------------------------------------------------------- online status

    private JsonObject refreshOnlineStatus(JsonObject data) {
        JsonArray users = new JsonArray();
        JsonArray asked = data.has("users") && data.get("users").isJsonArray() ? data.getAsJsonArray("users") : new JsonArray();
        JsonArray apps = data.has("appkeys") && data.get("appkeys").isJsonArray() ? data.getAsJsonArray("appkeys") : new JsonArray();
        synchronized (this) {
            for (int i = 0; i < asked.size(); i++) {
                if (asked.get(i).isJsonNull()) {
                    continue;
                }
                String uid = asked.get(i).getAsString();
                JsonObject u = new JsonObject();
                u.addProperty("user_id", uid);
                u.addProperty("app", apps.size() > 0 ? apps.get(Math.min(i, apps.size() - 1)).getAsString() : null);
                u.addProperty("mobile_online_status", online.containsKey(uid) ? 1 : 0);
                u.addProperty("pc_online_status", 0);
                users.add(u);
            }
        }
        JsonObject result = new JsonObject();
        result.add("users", users);
        return result;
    }

    /** 1 (mobile) while the user has a chat connection, else 0. */
    synchronized int onlineFlag(String uid) {
        return online.containsKey(uid) ? 1 : 0;
    }

    private void statusChanged(String uid, boolean isOnline) {
        Set<String> watchers = new HashSet<>();
        if (focus.containsKey(uid)) {
            watchers.addAll(focus.get(uid));
        }
        for (Map.Entry<String, Set<String>> e : teamSubscribers.entrySet()) {
            Team team = teams.get(e.getKey());
            if (team != null && team.isMember(uid)) {
                for (String w : e.getValue()) {
                    pushStatus(w, uid, isOnline, team.id);
                }
            }
        }
        for (String w : watchers) {
            pushStatus(w, uid, isOnline, null);
        }
    }

    private void pushStatus(String to, String uid, boolean isOnline, String teamId) {
        Conn c = online.get(to);
        if (c == null || to.equals(uid)) {
            return;
        }
        JsonObject status = new JsonObject();
        status.addProperty("uid", uid);
        status.addProperty("appKey", c.appKey);
        status.addProperty("onlineFlag", isOnline ? 1 : 0);
        status.addProperty("event", isOnline ? "online" : "offline");
        status.addProperty("account", uid);
        status.addProperty("appkey", c.appKey);
        if (teamId != null) {
            status.addProperty("teamId", teamId);
        }
        JsonArray list = new JsonArray();
        list.add(status);
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject p = packet("sync", "onlineStatus", pushSq.incrementAndGet());
        p.add("data", data);
        c.send(p);
    }

    // ---------------------------------------------------------------- state for the other parts

    Map<String, Team> teams() {
        return teams;
    }

    Seed seed() {
        return server.seed();
    }

    String newTeamId() {
        return "t" + ids.incrementAndGet();
    }

    /** The deliveries waiting for uid's acknowledgement. */
    synchronized int pendingCount(String uid) {
        LinkedHashMap<String, JsonObject> queue = pending.get(uid);
        return queue == null ? 0 : queue.size();
    }

    /**
     * The chat messages of the sessions uid takes part in (its one-to-one chats, the teams it is a
     * member of), oldest first.
     */
    synchronized List<JsonObject> history(String uid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject msg : history) {
            if (recipients(uid, string(msg, "sId")) != null) {
                found.add(msg.deepCopy());
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject packet(String sid, String cid, int sq) {
        JsonObject p = new JsonObject();
        p.addProperty("sid", sid);
        p.addProperty("cid", cid);
        p.addProperty("sq", sq);
        return p;
    }

    private static void answer(Conn conn, String sid, String cid, int sq, int code, String msg, JsonObject data) {
        JsonObject p = packet(sid, cid, sq);
        p.addProperty("code", code);
        if (msg != null) {
            p.addProperty("msg", msg);
        }
        if (data != null) {
            p.add("data", data);
        }
        conn.send(p);
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
