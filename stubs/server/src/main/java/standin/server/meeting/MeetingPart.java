/*
 * Serves meetings held in a concurrent map keyed by a random nine-digit number (100000000 to
 * 999999999), through two HTTP faces: the app's REST routes, gated by the accessToken session and
 * answered through Http.ok or Http.fail, and the SDK routes, gated by MD5 tokens over form fields
 * and answered with {status, message} JSON under HTTP 200. start must run before any request,
 * since it loads the channels, rooms and seeded meetings from the seed's "meeting" section and
 * registers every route. Creating, joining, refusing and ending change the shared Meeting in
 * place, and a call's events reach the caller and callee through ImPart only when ImPart.current()
 * is not null.
 */
package standin.server.meeting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Http;
import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The meeting backend. Two faces over one set of meetings (held in memory; seed.json's "meeting"
 * section gives the SDK channels, the room devices and any meetings to start with):
 * <ul>
 * <li>the app's meeting REST (meetingApi = "${server}meeting/", signed in with the MUC
 * accessToken): create a meeting or call, the user's link into a meeting, refuse, end, list the
 * meetings in progress, the user's unanswered call; answers {code, msg, data} (code 0 = done); a
 * call's events go through the IM part (the callee's invitation notice, the caller's call
 * message: created, answered, refused);</li>
 * <li>the meeting SDK's server (video_api = "${server}bizconf/", POST forms signed with MD5):
 * authorise an SDK channel, check a meeting before entering it, the remaining time, the meeting
 * account login, the webinar's stream, binding, audience and comments; answers {status, message,
 * data} (status 100 = done);</li>
 * <li>the meeting room devices, through the MAS proxy alias ame.meeting.devices.</li>
 * </ul>
 */
public final class MeetingPart implements StandInServer.Part {
    /** Error codes of the meeting REST (80005: the callee is in a meeting, as McAudioVideoActivity reads it). */
    static final int NOT_FOUND = 80001;
    static final int ENDED = 80002;
    static final int NO_SUCH_USER = 80003;
    static final int WRONG_PASSWORD = 80004;
    static final int BUSY = 80005;
    static final int NOT_MEMBER = 80006;
    static final int TOKEN_INVALID = 401;
    static final int BAD_REQUEST = 400;

    /** The IM message types and sub-types of the call notices (the client's MessageType). */
    static final int CHAT = 1;
    static final int MEETING_CHAT_EVENT = 40;
    static final int AUDIO_NOTICE = 7;
    static final int NOTICE_STRONG = 1;
    static final int NOTICE_REMOVED = 2;

    /** The SDK server's status codes (AudioServers, CustomMeetingActivity). */
    static final int OK = 100;
    static final int NO_CHANNEL = 101;
    static final int NOT_IN_PLAN = 104;
    static final int BAD_TOKEN = 109;
    static final int EXPIRED = 201;
    static final int LATE = 705;

    /** The salts the SDK signs its requests with. */
    static final String VIRTUAL_USER_SALT = "YOUR_VIRTUALUSER_AUTH_KEY";
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    static final String MUDU_SALT = "bizvideo_mudu_ch";
    /** The key of the meeting account passwords the SDK decrypts (EncryptionDecryption). */
    static final String PASSWORD_KEY = "AES_KEY_16_BYTES";

    /** How long a new meeting lasts, and how early before its end the reminder comes. */
    static final long MEETING_MILLIS = 60 * 60 * 1000L;
    static final long REMINDER_SECONDS = 5 * 60;

    private final Map<String, Meeting> byNumber = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> channels = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Random random = new Random();
    private JsonArray rooms = new JsonArray();
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        JsonObject seed = server.seed().json().has("meeting") ? server.seed().json().getAsJsonObject("meeting") : new JsonObject();
        if (seed.has("channels")) {
            for (JsonElement channel : seed.getAsJsonArray("channels")) {
                channels.put(channel.getAsJsonObject().get("channelId").getAsString(), channel.getAsJsonObject());
            }
        }
        if (seed.has("rooms")) {
            rooms = seed.getAsJsonArray("rooms");
        }
        if (seed.has("meetings")) {
            for (JsonElement element : seed.getAsJsonArray("meetings")) {
                seedMeeting(element.getAsJsonObject());
            }
        }
        server.context("/meeting/v5/app/createForChat", this::createForChat);
        server.context("/meeting/v5/app/join", this::join);
        server.context("/meeting/v5/app/reject", this::reject);
        server.context("/meeting/v5/app/syncStatus", this::syncStatus);
        server.context("/meeting/v5/app/started", this::started);
        server.context("/meeting/v5/app/notice", this::notice);
        server.context("/bizconf/api/sdk/auth", this::auth);
        server.context("/bizconf/appapi/checkConfTimeForSdk", this::checkConfTime);
        server.context("/bizconf/appapi/getConfRemaindTime", this::remainingTime);
        server.context("/bizconf/appapi/getConfRemaindTimeBf", this::remainingTimeBf);
        server.context("/bizconf/appapi/getSdkLoginInfoByUserId", this::loginInfo);
        server.context("/bizconf/appapi/webinarApi/checkMudubinding", this::muduBinding);
        server.context("/bizconf/appapi/webinarApi/getWebinarTuiliu", this::webinarStream);
        server.context("/bizconf/appapi/webinarApi/visitors", this::visitors);
        server.context("/bizconf/appapi/webinarApi/comments", this::comments);
        server.context("/bizconf/appapi/webinarApi/commentsCount", this::commentsCount);
        server.context("/mas/v5/app/proxy", this::roomDevices);
    }

    private void seedMeeting(JsonObject json) {
        Seed.User host = server.seed().user(json.get("host").getAsString());
        Meeting meeting = newMeeting(host, json.get("subject").getAsString(), 0, 2);
        byNumber.remove(meeting.number);
        meeting.number = json.get("number").getAsString();
        byNumber.put(meeting.number, meeting);
        meeting.muduBinding = json.has("muduBinding") && json.get("muduBinding").getAsBoolean();
        if (json.has("stream")) {
            JsonObject stream = json.getAsJsonObject("stream");
            meeting.pushVideoStream = true;
            meeting.streamUrl = stream.get("streamUrl").getAsString();
            meeting.streamKey = stream.get("streamKey").getAsString();
            meeting.liveUrl = stream.get("liveUrl").getAsString();
        }
        if (json.has("comments")) {
            for (JsonElement comment : json.getAsJsonArray("comments")) {
                JsonObject c = comment.getAsJsonObject();
                meeting.comments.add(new String[]{c.get("username").getAsString(), c.get("message").getAsString()});
            }
        }
    }

    // ---------------------------------------------------------------- the app's meeting REST

    private Sessions.Session session(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, TOKEN_INVALID, "token invalid");
        }
        return session;
    }

    private synchronized Meeting newMeeting(Seed.User host, String subject, int callType, int contactType) {
        Meeting meeting = new Meeting();
        do {
            meeting.number = String.valueOf(100000000 + random.nextInt(900000000));
        } while (byNumber.containsKey(meeting.number));
        meeting.id = "mx" + nextId.getAndIncrement();
        meeting.password = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        meeting.subject = subject;
        meeting.hostUid = host.uid;
        meeting.hostName = host.name;
        meeting.callType = callType;
        meeting.contactType = contactType;
        meeting.startTime = System.currentTimeMillis();
        meeting.endTime = meeting.startTime + MEETING_MILLIS;
        byNumber.put(meeting.number, meeting);
        return meeting;
    }

    /**
     * POST JSON {members: [{uid, appKey, name}], contactType, callType, toId}: a meeting in
     * progress hosted by the user, with the members; a call (callType 1) needs an existing callee
     * who is in no other call.
     */
    private void createForChat(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        JsonObject body = Http.jsonBody(exchange);
        int callType = body.has("callType") ? body.get("callType").getAsInt() : 0;
        int contactType = body.has("contactType") ? body.get("contactType").getAsInt() : 2;
        String toId = body.has("toId") && !body.get("toId").isJsonNull() ? body.get("toId").getAsString() : null;
        Seed.User host = session.user;
        Seed.User callee = toId == null ? null : server.seed().user(toId);
        if (callType == 1) {
            if (callee == null) {
                Http.fail(exchange, NO_SUCH_USER, "no such user");
                return;
            }
            for (Meeting other : byNumber.values()) {
                if (other.status == Meeting.IN_MEETING && other.callType == 1 && other.isMember(callee.uid) && !other.refused.contains(callee.uid)) {
                    Http.fail(exchange, BUSY, "the user is in a meeting");
                    return;
                }
            }
        }
        Meeting meeting = newMeeting(host, callee != null ? host.name + " - " + callee.name : host.name, callType, contactType);
        meeting.appKey = session.appKey;
        meeting.toUid = callee == null ? null : callee.uid;
        if (body.has("members")) {
            for (JsonElement element : body.getAsJsonArray("members")) {
                JsonObject member = element.getAsJsonObject();
                String uid = string(member, "uid");
                if (uid != null && server.seed().user(uid) != null) {
                    meeting.members.put(uid, new String[]{string(member, "appKey"), server.seed().user(uid).name});
                }
            }
        }
        meeting.members.put(host.uid, new String[]{session.appKey, host.name});
        if (callType == 1 && ImPart.current() != null) {
            // the caller's chat gets the call (status 10), the callee the invitation notice
            meeting.chatMid = ImPart.current().push(host.uid, callee.uid, session.appKey, CHAT, MEETING_CHAT_EVENT, chatEvent(meeting, 10));
            ImPart.current().push(callee.uid, host.uid, session.appKey, AUDIO_NOTICE, NOTICE_STRONG, invitation(meeting));
        }
        Http.ok(exchange, detail(meeting));
    }

    /** A call's state for the caller's chat (MessageReceiver: 10 created, 20 answered, 30 refused). */
    private static JsonObject chatEvent(Meeting meeting, int status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("mid", meeting.chatMid);
        body.addProperty("meetingId", meeting.number);
        body.addProperty("contactType", meeting.contactType);
        return body;
    }

    /** The callee's invitation (NoticeInfo: the call in "extra"). */
    private JsonObject invitation(Meeting meeting) {
        JsonObject extra = new JsonObject();
        extra.addProperty("meetingId", meeting.number);
        extra.addProperty("contactType", meeting.contactType);
        extra.addProperty("uid", meeting.hostUid);
        extra.addProperty("appKey", meeting.appKey);
        extra.addProperty("name", meeting.hostName);
        extra.addProperty("subject", meeting.subject);
        extra.addProperty("type", meeting.callType);
        extra.addProperty("password", meeting.password);
        JsonObject description = new JsonObject();
        description.addProperty("en_US", meeting.hostName + (meeting.contactType == 1 ? " is calling you" : " is video calling you"));
        JsonObject notice = new JsonObject();
        JsonArray buttons = new JsonArray();
        buttons.add("Refuse");
        buttons.add("Answer");
        notice.add("button", buttons);
        notice.addProperty("title", meeting.subject);
        notice.addProperty("description", description.toString());
        notice.addProperty("extra", extra.toString());
        notice.addProperty("notifyType", 2);
        return notice;
    }

    /** The callee's invitation is taken back (answered, refused or hung up). */
    private void withdrawInvitation(Meeting meeting) {
        JsonObject body = new JsonObject();
        body.addProperty("businessId", meeting.number);
        body.addProperty("notifyType", 2);
        ImPart.current().push(meeting.toUid, meeting.hostUid, meeting.appKey, AUDIO_NOTICE, NOTICE_REMOVED, body);
    }

    /** GET: the call the user is invited to and has not answered yet (data null when none). */
    private void notice(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        for (Meeting meeting : byNumber.values()) {
            if (meeting.status == Meeting.IN_MEETING && meeting.callType == 1 && session.user.uid.equals(meeting.toUid)
                    && !meeting.answered && !meeting.refused.contains(meeting.toUid)) {
                Http.ok(exchange, invitation(meeting));
                return;
            }
        }
        Http.ok(exchange, null);
    }

    /**
     * POST JSON {meetingId, password}: the user's link into the meeting: a /start link (with the
     * host's access token) for its host, a /join link for a member, or for anyone with its password.
     */
    private void join(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        JsonObject body = Http.jsonBody(exchange);
        Meeting meeting = byNumber.get(String.valueOf(string(body, "meetingId")));
        if (meeting == null) {
            Http.fail(exchange, NOT_FOUND, "no such meeting");
            return;
        }
        if (meeting.status == Meeting.ENDED) {
            Http.fail(exchange, ENDED, "the meeting has ended");
            return;
        }
        String uid = session.user.uid;
        String password = string(body, "password");
        if (!meeting.isMember(uid) && (password == null || !password.equals(meeting.password))) {
            Http.fail(exchange, WRONG_PASSWORD, "wrong meeting password");
            return;
        }
        meeting.visitors.putIfAbsent(uid, System.currentTimeMillis());
        if (meeting.callType == 1 && uid.equals(meeting.toUid) && !meeting.answered && ImPart.current() != null) {
            // the callee answers: the caller joins (McAudioVideoActivity), the invitation goes
            meeting.answered = true;
            ImPart.current().push(meeting.hostUid, uid, meeting.appKey, CHAT, MEETING_CHAT_EVENT, chatEvent(meeting, 20));
            withdrawInvitation(meeting);
        }
        String link;
        if (uid.equals(meeting.hostUid)) {
            link = server.baseUrl() + "start?confno=" + meeting.number + "&uid=" + enc(uid) + "&token=" + enc(hostToken(meeting))
                    + "&cuid=" + meeting.id + "&uname=" + enc(uid);
        } else {
            link = server.baseUrl() + "join?confno=" + meeting.number + "&pwd=" + meeting.password
                    + "&cuid=" + meeting.id + "&uname=" + enc(uid);
        }
        Http.ok(exchange, link);
    }

    /** POST JSON {meetingId}: the user refuses the meeting; a refused call ends. */
    private void reject(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        Meeting meeting = byNumber.get(String.valueOf(string(Http.jsonBody(exchange), "meetingId")));
        if (meeting == null) {
            Http.fail(exchange, NOT_FOUND, "no such meeting");
            return;
        }
        if (!meeting.isMember(session.user.uid)) {
            Http.fail(exchange, NOT_MEMBER, "not a member of the meeting");
            return;
        }
        meeting.refused.add(session.user.uid);
        if (meeting.callType == 1) {
            meeting.status = Meeting.ENDED;
            if (ImPart.current() != null && session.user.uid.equals(meeting.toUid)) {
                ImPart.current().push(meeting.hostUid, meeting.toUid, meeting.appKey, CHAT, MEETING_CHAT_EVENT, chatEvent(meeting, 30));
            } else if (ImPart.current() != null && meeting.toUid != null) {
                withdrawInvitation(meeting);
            }
        }
        Http.ok(exchange, "ok");
    }

    /** POST JSON {meetingId}: the user's meeting has ended on his side; the host's ends it. */
    private void syncStatus(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        Meeting meeting = byNumber.get(String.valueOf(string(Http.jsonBody(exchange), "meetingId")));
        if (meeting == null) {
            Http.fail(exchange, NOT_FOUND, "no such meeting");
            return;
        }
        if (session.user.uid.equals(meeting.hostUid)) {
            meeting.status = Meeting.ENDED;
            meeting.endTime = Math.min(meeting.endTime, System.currentTimeMillis());
        }
        Http.ok(exchange, detail(meeting));
    }

    /** GET: the meetings in progress that the user hosts or belongs to. */
    private void started(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        List<JsonObject> list = new ArrayList<>();
        for (Meeting meeting : byNumber.values()) {
            if (meeting.status == Meeting.IN_MEETING && meeting.isMember(session.user.uid) && !meeting.refused.contains(session.user.uid)) {
                list.add(detail(meeting));
            }
        }
        Http.ok(exchange, list);
    }

    private JsonObject detail(Meeting meeting) {
        JsonObject detail = new JsonObject();
        detail.addProperty("id", meeting.id);
        detail.addProperty("meetingId", meeting.number);
        detail.addProperty("meetingUniqueId", meeting.id + "-" + meeting.number);
        detail.addProperty("subject", meeting.subject);
        detail.addProperty("status", String.valueOf(meeting.status));
        detail.addProperty("type", meeting.contactType);
        detail.addProperty("startTime", meeting.startTime);
        detail.addProperty("endTime", meeting.endTime);
        detail.addProperty("usePwd", true);
        detail.addProperty("password", meeting.password);
        detail.addProperty("createEmpId", meeting.hostUid);
        detail.addProperty("createUsername", meeting.hostName);
        detail.addProperty("accountId", meeting.hostUid);
        detail.addProperty("appKey", meeting.appKey);
        JsonArray members = new JsonArray();
        for (Map.Entry<String, String[]> member : meeting.members.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("uid", member.getKey());
            m.addProperty("appKey", member.getValue()[0]);
            m.addProperty("name", member.getValue()[1]);
            members.add(m);
        }
        detail.add("members", members);
        return detail;
    }

    /** The host's access token for a start link: a signature of the meeting and its host. */
    private String hostToken(Meeting meeting) {
        return md5(meeting.number + "|" + meeting.hostUid + "|" + meeting.id);
    }

    // ---------------------------------------------------------------- the meeting SDK's server

    private static JsonObject status(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    /**
     * POST form channelId, token = MD5("channelId|key"), sdkVersion, equipmentInfo: the meeting
     * engine's credentials (app key, secret and a JWT signed with the secret) for that channel.
     */
    private void auth(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        JsonObject channel = channels.get(String.valueOf(form.get("channelId")));
        if (channel == null) {
            Http.send(exchange, 200, status(NO_CHANNEL, "unknown channel").toString());
            return;
        }
        if (!md5(form.get("channelId") + "|" + channel.get("key").getAsString()).equals(form.get("token"))) {
            Http.send(exchange, 200, status(BAD_TOKEN, "bad channel token").toString());
            return;
        }
        JsonObject answer = status(OK, "ok");
        JsonObject data = new JsonObject();
        data.addProperty("authId", channel.get("authId").getAsInt());
        data.addProperty("key", channel.get("appKey").getAsString());
        data.addProperty("secret", channel.get("secret").getAsString());
        data.addProperty("token", jwt(channel.get("appKey").getAsString(), channel.get("secret").getAsString()));
        answer.add("data", data);
        Http.send(exchange, 200, answer.toString());
    }

    /**
     * POST form meetingNumber, token = MD5("no|salt|timeStamp"), timeStamp: whether the meeting
     * may be entered: 100 in progress, 201 expired (its time has passed), 705 late (it has ended),
     * 104 not a meeting of this server.
     */
    private void checkConfTime(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        String number = form.get("meetingNumber");
        if (!md5(number + "|" + VIRTUAL_USER_SALT + "|" + form.get("timeStamp")).equals(form.get("token"))) {
            Http.send(exchange, 200, status(BAD_TOKEN, "bad token").toString());
            return;
        }
        Meeting meeting = byNumber.get(String.valueOf(number));
        JsonObject answer;
        if (meeting == null) {
            answer = status(NOT_IN_PLAN, "no such meeting");
        } else if (meeting.status == Meeting.ENDED) {
            answer = status(LATE, "the meeting has ended");
        } else if (meeting.endTime < System.currentTimeMillis()) {
            answer = status(EXPIRED, "the meeting has expired");
        } else {
            answer = status(OK, "ok");
            answer.addProperty("confName", meeting.subject);
            answer.addProperty("loginName", meeting.hostUid);
            answer.addProperty("startTime", date(meeting.startTime));
            answer.addProperty("endTime", date(meeting.endTime));
            answer.addProperty("duration", String.valueOf((meeting.endTime - meeting.startTime) / 60000));
            answer.addProperty("numPartis", meeting.members.size());
        }
        answer.addProperty("accountType", 2);
        Http.send(exchange, 200, answer.toString());
    }

    /**
     * POST form meetingNumber, isStart (the asker is host): when to remind the host of the end,
     * remaind_time seconds from now, excess_time minutes before the end.
     */
    private void remainingTime(HttpExchange exchange) throws IOException {
        Meeting meeting = byNumber.get(String.valueOf(Http.form(exchange).get("meetingNumber")));
        if (meeting == null || meeting.status == Meeting.ENDED) {
            Http.send(exchange, 200, status(NOT_IN_PLAN, "no meeting in progress").toString());
            return;
        }
        long left = Math.max(0, (meeting.endTime - System.currentTimeMillis()) / 1000);
        JsonObject answer = status(OK, "ok");
        answer.addProperty("remaind_time", String.valueOf(Math.max(0, left - REMINDER_SECONDS)));
        answer.addProperty("excess_time", String.valueOf(REMINDER_SECONDS / 60));
        Http.send(exchange, 200, answer.toString());
    }

    /** POST form meetingNumber: the seconds the meeting has left (remaind_time). */
    private void remainingTimeBf(HttpExchange exchange) throws IOException {
        Meeting meeting = byNumber.get(String.valueOf(Http.form(exchange).get("meetingNumber")));
        if (meeting == null || meeting.status == Meeting.ENDED) {
            Http.send(exchange, 200, status(NOT_IN_PLAN, "no meeting in progress").toString());
            return;
        }
        JsonObject answer = status(OK, "ok");
        answer.addProperty("remaind_time", String.valueOf(Math.max(0, (meeting.endTime - System.currentTimeMillis()) / 1000)));
        answer.addProperty("excess_time", "0");
        Http.send(exchange, 200, answer.toString());
    }

    /**
     * POST form userId, loginName, channelId, userName, token = MD5("key|timeStamp|userName|pwd"),
     * siteSign (pwd), timeStamp: the user's meeting account (his email) and its password,
     * AES-encrypted, when his account and password are right.
     */
    private void loginInfo(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        JsonObject channel = channels.get(String.valueOf(form.get("channelId")));
        if (channel == null) {
            Http.send(exchange, 200, status(NO_CHANNEL, "unknown channel").toString());
            return;
        }
        String userName = form.get("userName");
        String password = form.get("siteSign");
        if (!md5(channel.get("key").getAsString() + "|" + form.get("timeStamp") + "|" + userName + "|" + password).equals(form.get("token"))) {
            Http.send(exchange, 200, status(BAD_TOKEN, "bad token").toString());
            return;
        }
        Seed.User user = userName == null ? null : server.seed().user(userName);
        if (user == null || !user.password.equals(password)) {
            Http.send(exchange, 200, status(BAD_TOKEN, "wrong account or password").toString());
            return;
        }
        JsonObject answer = status(OK, "ok");
        answer.addProperty("loginName", user.email);
        answer.addProperty("pass", encrypt(user.password));
        Http.send(exchange, 200, answer.toString());
    }

    private Meeting webinar(Map<String, String> form, String salt) {
        String number = form.get("webinarNo");
        String expected = md5(salt + "|" + form.get("timeStamp") + "|" + number);
        return expected.equals(form.get("token")) ? byNumber.get(String.valueOf(number)) : null;
    }

    /** POST form webinarNo, timeStamp, token: whether the meeting is bound to a live webinar page. */
    private void muduBinding(HttpExchange exchange) throws IOException {
        Meeting meeting = webinar(Http.form(exchange), SIGN_SALT);
        if (meeting == null) {
            Http.send(exchange, 200, status(NOT_IN_PLAN, "no such webinar").toString());
            return;
        }
        JsonObject answer = status(OK, "ok");
        answer.addProperty("binding", meeting.muduBinding);
        Http.send(exchange, 200, answer.toString());
    }

    /** POST form webinarNo, timeStamp, token: the meeting's live stream settings. */
    private void webinarStream(HttpExchange exchange) throws IOException {
        Meeting meeting = webinar(Http.form(exchange), SIGN_SALT);
        if (meeting == null) {
            Http.send(exchange, 200, status(NOT_IN_PLAN, "no such webinar").toString());
            return;
        }
        JsonObject answer = status(OK, "ok");
        JsonObject data = new JsonObject();
        data.addProperty("isPushVideoSteam", meeting.pushVideoStream ? 1 : 0);
        data.addProperty("streamUrl", meeting.streamUrl);
        data.addProperty("streamKey", meeting.streamKey);
        data.addProperty("liveUrl", meeting.liveUrl);
        answer.add("data", data);
        Http.send(exchange, 200, answer.toString());
    }

    /** POST form webinarNo, timeStamp, token, pageNo, pageSize: a page of who entered the meeting. */
    private void visitors(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        Meeting meeting = webinar(form, MUDU_SALT);
        if (meeting == null) {
            Http.send(exchange, 200, status(NOT_IN_PLAN, "no such webinar").toString());
            return;
        }
        int page = Math.max(1, parse(form.get("pageNo"), 1));
        int size = Math.max(1, parse(form.get("pageSize"), 100));
        List<Map.Entry<String, Long>> all = new ArrayList<>(meeting.visitors.entrySet());
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Seed.User user = server.seed().user(all.get(i).getKey());
            JsonObject visitor = new JsonObject();
            visitor.addProperty("name", user != null ? user.name : all.get(i).getKey());
            visitor.addProperty("first_login_time", date(all.get(i).getValue()));
            data.add(visitor);
        }
        JsonObject answer = status(OK, "ok");
        answer.add("data", data);
        Http.send(exchange, 200, answer.toString());
    }

    /** POST form webinarNo, timeStamp, token: how many comments the meeting has, 20 a page. */
    private void commentsCount(HttpExchange exchange) throws IOException {
        Meeting meeting = webinar(Http.form(exchange), MUDU_SALT);
        if (meeting == null) {
            Http.send(exchange, 200, status(NOT_IN_PLAN, "no such webinar").toString());
            return;
        }
        JsonObject answer = status(OK, "ok");
        answer.addProperty("count", meeting.comments.size());
        answer.addProperty("iswebinar", meeting.muduBinding);
        Http.send(exchange, 200, answer.toString());
    }

    /** POST form webinarNo, timeStamp, token, page: one page (20) of the meeting's comments. */
    private void comments(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        Meeting meeting = webinar(form, MUDU_SALT);
        if (meeting == null) {
            Http.send(exchange, 200, status(NOT_IN_PLAN, "no such webinar").toString());
            return;
        }
        int page = Math.max(1, parse(form.get("page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * 20; i < Math.min(meeting.comments.size(), page * 20); i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("dateformart", date(meeting.startTime));
            comment.addProperty("username", meeting.comments.get(i)[0]);
            comment.addProperty("message", meeting.comments.get(i)[1]);
            data.add(comment);
        }
        JsonObject answer = status(OK, "ok");
        answer.add("data", data);
        Http.send(exchange, 200, answer.toString());
    }

    /** GET alias=ame.meeting.devices, signed in: the room devices (H.323/SIP) meetings may call. */
    private void roomDevices(HttpExchange exchange) throws IOException {
        if (!"ame.meeting.devices".equals(Http.query(exchange).get("alias"))) {
            Http.send(exchange, 404, "{}");
            return;
        }
        if (session(exchange) == null) {
            return;
        }
        JsonObject module = new JsonObject();
        module.add("list", rooms);
        module.addProperty("total", rooms.size());
        module.addProperty("pages", 1);
        Http.ok(exchange, module);
    }

    // ---------------------------------------------------------------- helpers

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JWT (HS256) for the meeting engine: the app key, issued now, valid for a day. */
    private static String jwt(String appKey, String secret) {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String header = url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = url.encodeToString(("{\"appKey\":\"" + appKey + "\",\"iat\":" + now + ",\"exp\":" + (now + 86400) + "}").getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = url.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8)));
            return header + "." + payload + "." + signature;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
