package standin.server.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;

import standin.server.Http;
import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The HTTP part that the app's start jobs call: the server configuration, the MUC login
 * (password and token password), the user's profile and friends, the MDM device binding and file
 * download limit, the MAM data erase orders, mail server configurations and the user's stored
 * mail accounts, the MOP event reports and the MSM file keys. Paths are those of the app's settings
 * (build_config.properties) and clients.
 */
public final class NetPart implements StandInServer.Part {
    /** The app's error codes (LoginFragment, CoreAuthListener, DeviceBindFragment). */
    static final int WRONG_PASSWORD = 61003;
    static final int UNKNOWN_ACCOUNT = 61008;
    static final int DEVICE_LIMIT = 60010;
    static final int TOKEN_INVALID = 401;
    static final int BAD_REQUEST = 400;

    private StandInServer server;
    /** ids of the seed's data erase orders that a device reported done */
    private final Set<String> erased = ConcurrentHashMap.newKeySet();
    /** each user's stored mail accounts (uid -> lower-case address -> {email, password, protocolId}) */
    private final Map<String, Map<String, JsonObject>> mailAccounts = new ConcurrentHashMap<>();
    /** the MOP event reports, in arrival order */
    private final List<JsonObject> mopEvents = new CopyOnWriteArrayList<>();

    @Override
    public void start(StandInServer server) {
        this.server = server;
        server.context("/config/v5/app/servers/scope", this::serversScope);
        server.context("/muc/v5/app/emp/login", this::login);
        server.context("/muc/v5/app/emp/get", this::userDetail);
        server.context("/muc/v5/app/emp/updateSignature", this::updateSignature);
        server.context("/muc/v5/app/friend/list", this::friendList);
        server.context("/mdm/v5/app/deviceBind/bind", this::bindDevice);
        server.context("/mdm/v5/app/mobile/file/download/limit/check", this::fileDownloadLimit);
        server.context("/mas/v5/app/advertisement/start", this::startAdvertisement);
        server.context("/mas/v5/app/version/latest", this::latestVersion);
        server.context("/mam/v5/app/dataErase/waitingExecute", this::dataEraseWaiting);
        server.context("/mam/v5/app/dataErase/complete", exchange -> dataEraseReport(exchange, true));
        server.context("/mam/v5/app/dataErase/error", exchange -> dataEraseReport(exchange, false));
        server.context("/mam/v5/app/sys/multiEmailConfig", this::multiEmailConfig);
        server.context("/mam/v5/app/mail/list", this::mailList);
        server.context("/mam/v5/app/mail/add", this::addMail);
        server.context("/mam/v5/app/mail/delete", this::deleteMail);
        server.context("/mop/v5/app/event/report", this::mopReport);
        server.context("/msm/v5/app/secret/key", this::msmSecretKey);
        server.context("/msm/v5/app/open/encorate/ground", this::msmLocalEncrypt);
    }

    /**
     * GET platform, appKey, version: the configuration entries [{code, value}] for that platform;
     * "${server}" in a value becomes this server's address.
     */
    private void serversScope(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        if (!server.seed().isApp(query.get("appKey"))) {
            Http.fail(exchange, BAD_REQUEST, "unknown appKey");
            return;
        }
        String platform = query.getOrDefault("platform", "");
        JsonArray entries = new JsonArray();
        for (JsonElement element : server.seed().serverConfig()) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.has("platforms") && !entry.get("platforms").toString().contains("\"" + platform + "\"")) {
                continue;
            }
            JsonObject answer = new JsonObject();
            answer.add("code", entry.get("code"));
            answer.add("value", JsonParser.parseString(entry.get("value").toString().replace("${server}", server.baseUrl())));
            entries.add(answer);
        }
        Http.ok(exchange, entries);
    }

    /**
     * POST form, as MucCoreImpl sends it: account, password (DES with the appKey as key when
     * encrypt is true, for passwordType 0; the token password of the last login for passwordType
     * 1), appKey, deviceId, ..., sign. Answers LoginInfo with a new accessToken and token
     * password, or 61008 (no such account) / 61003 (wrong password).
     */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        if (!Sign.valid(form)) {
            Http.fail(exchange, BAD_REQUEST, "bad sign");
            return;
        }
        String appKey = form.get("appKey");
        if (!server.seed().isApp(appKey)) {
            Http.fail(exchange, BAD_REQUEST, "unknown appKey");
            return;
        }
        Seed.User user = server.seed().user(form.get("account"));
        if (user == null) {
            Http.fail(exchange, UNKNOWN_ACCOUNT, "account not found");
            return;
        }
        String password = form.getOrDefault("password", "");
        boolean passed;
        if ("1".equals(form.get("passwordType"))) {
            passed = user.tokenPwd != null && user.tokenPwd.equals(password);
        } else {
            String plain = "true".equals(form.get("encrypt")) ? Des.decrypt(appKey, password) : password;
            passed = user.password.equals(plain);
        }
        if (!passed) {
            Http.fail(exchange, WRONG_PASSWORD, "wrong password");
            return;
        }
        String deviceId = form.getOrDefault("deviceId", "");
        user.tokenPwd = UUID.randomUUID().toString();
        JsonObject loginInfo = new JsonObject();
        loginInfo.addProperty("accessToken", server.sessions().open(user, appKey, deviceId));
        loginInfo.add("userInfo", userInfo(user));
        JsonObject tokenPwdInfo = new JsonObject();
        tokenPwdInfo.addProperty("tokenPwd", user.tokenPwd);
        loginInfo.add("tokenPwdInfo", tokenPwdInfo);
        loginInfo.addProperty("doDeviceBind", user.maxDevices > 0 && !user.boundDevices.contains(deviceId));
        loginInfo.addProperty("signUnlockEnabled", false);
        Http.ok(exchange, loginInfo);
    }

    private JsonObject userInfo(Seed.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", user.uid);
        info.addProperty("empId", user.empId);
        info.addProperty("employeeNumber", user.empId);
        info.addProperty("name", user.name);
        info.addProperty("email", user.email);
        info.addProperty("mobile", user.mobile);
        info.addProperty("gender", user.gender);
        JsonArray depts = new JsonArray();
        for (String deptId : user.deptIds) {
            JsonObject dept = new JsonObject();
            dept.addProperty("deptId", deptId);
            depts.add(dept);
        }
        info.add("userDeptInfoList", depts);
        return info;
    }

    /**
     * The login of the request's accessToken header; answers 401 and gives null without one.
     */
    private Sessions.Session session(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, TOKEN_INVALID, "token invalid");
        }
        return session;
    }

    /**
     * GET, signed in: the user's profile (UserDetail).
     */
    private void userDetail(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        Seed.User user = session.user;
        JsonObject detail = new JsonObject();
        detail.addProperty("uid", user.uid);
        detail.addProperty("empId", user.empId);
        detail.addProperty("name", user.name);
        detail.addProperty("signature", user.signature);
        Http.ok(exchange, detail);
    }

    /**
     * POST form signature, signed in: changes the signature that emp/get then gives.
     */
    private void updateSignature(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        session.user.signature = Http.form(exchange).getOrDefault("signature", "");
        Http.ok(exchange, session.user.signature);
    }

    /**
     * POST, signed in: binds the request's device (deviceId header) to the user, up to the
     * user's maxDevices; beyond that 60010 with the limit as data.
     */
    private void bindDevice(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        Seed.User user = session.user;
        String deviceId = exchange.getRequestHeaders().getFirst("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            Http.fail(exchange, BAD_REQUEST, "no deviceId");
            return;
        }
        synchronized (user) {
            if (!user.boundDevices.contains(deviceId) && user.boundDevices.size() >= user.maxDevices) {
                Http.result(exchange, DEVICE_LIMIT, "device limit reached", user.maxDevices);
                return;
            }
            user.boundDevices.add(deviceId);
        }
        Http.ok(exchange, true);
    }

    /**
     * POST JSON {uid, empId, appKey}, signed in: whether the user's file downloads are limited.
     */
    private void fileDownloadLimit(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        JsonObject body = Http.jsonBody(exchange);
        Seed.User user = body.has("uid") ? server.seed().user(body.get("uid").getAsString()) : session.user;
        if (user == null) {
            Http.fail(exchange, UNKNOWN_ACCOUNT, "account not found");
            return;
        }
        Http.ok(exchange, user.fileDownloadLimit);
    }

    /**
     * GET version, signed in: the MSM file key of that version of the user's app (the newest
     * version without one; 404 for a version the seed's "msm" keys don't hold) and whether the
     * server encrypts files (MsmSecretInfo).
     */
    private void msmSecretKey(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        JsonObject msm = server.seed().json().getAsJsonObject("msm");
        JsonArray keys = msm.getAsJsonArray("keys");
        String version = Http.query(exchange).get("version");
        JsonObject key = null;
        for (JsonElement element : keys) {
            if (version == null || version.isEmpty() || element.getAsJsonObject().get("version").getAsString().equals(version)) {
                key = element.getAsJsonObject();
            }
        }
        if (key == null) {
            Http.fail(exchange, 404, "no key of version " + version);
            return;
        }
        JsonObject secret = key.deepCopy();
        secret.addProperty("appKey", session.appKey);
        JsonObject info = new JsonObject();
        info.add("msmAppSecret", secret);
        info.add("openEncoreate", msm.get("serverEncrypt"));
        Http.ok(exchange, info);
    }

    /**
     * GET appKey, signed in: whether the app encrypts the files it keeps (the seed's
     * msm.localEncrypt).
     */
    private void msmLocalEncrypt(HttpExchange exchange) throws IOException {
        if (session(exchange) == null) {
            return;
        }
        if (!server.seed().isApp(Http.query(exchange).get("appKey"))) {
            Http.fail(exchange, BAD_REQUEST, "unknown appKey");
            return;
        }
        Http.ok(exchange, server.seed().json().getAsJsonObject("msm").get("localEncrypt").getAsBoolean());
    }

    /**
     * GET (appKey header): the seed's splash advertisement of this app whose time window
     * (startTime..endTime, ms) holds now, or no data.
     */
    private void startAdvertisement(HttpExchange exchange) throws IOException {
        String appKey = exchange.getRequestHeaders().getFirst("appKey");
        long now = System.currentTimeMillis();
        JsonArray ads = server.seed().json().getAsJsonArray("splashAds");
        if (ads != null) {
            for (JsonElement element : ads) {
                JsonObject ad = element.getAsJsonObject();
                if (Objects.equals(appKey, ad.get("appKey").getAsString())
                        && ad.get("startTime").getAsLong() <= now && now <= ad.get("endTime").getAsLong()) {
                    Http.ok(exchange, ad);
                    return;
                }
            }
        }
        Http.ok(exchange, null);
    }

    /**
     * GET platform, appKey: the newest version of the app in the app store (seed "appVersions";
     * "${server}" in its url becomes this server's address).
     */
    private void latestVersion(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        JsonArray versions = server.seed().json().getAsJsonArray("appVersions");
        if (versions != null) {
            for (JsonElement element : versions) {
                JsonObject version = element.getAsJsonObject();
                if (Objects.equals(query.get("appKey"), version.get("appKey").getAsString())
                        && Objects.equals(query.get("platform"), version.get("platform").getAsString())) {
                    Http.ok(exchange, JsonParser.parseString(version.toString().replace("${server}", server.baseUrl())));
                    return;
                }
            }
        }
        Http.fail(exchange, BAD_REQUEST, "unknown app");
    }

    private JsonObject eraseOrder(String id) {
        JsonArray orders = server.seed().json().getAsJsonArray("dataErase");
        if (orders != null && id != null) {
            for (JsonElement element : orders) {
                if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * GET deviceId, appKey: the seed's data erase orders [{id}] for that device and app that are
     * not reported done.
     */
    private void dataEraseWaiting(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        JsonArray waiting = new JsonArray();
        JsonArray orders = server.seed().json().getAsJsonArray("dataErase");
        if (orders != null) {
            for (JsonElement element : orders) {
                JsonObject order = element.getAsJsonObject();
                String id = order.get("id").getAsString();
                if (Objects.equals(query.get("deviceId"), order.get("deviceId").getAsString())
                        && Objects.equals(query.get("appKey"), order.get("appKey").getAsString()) && !erased.contains(id)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", id);
                    waiting.add(answer);
                }
            }
        }
        Http.ok(exchange, waiting);
    }

    /**
     * POST form id (and errorMsg): the device's report on an erase order; done takes it off the
     * waiting list, an error leaves it there for the next try.
     */
    private void dataEraseReport(HttpExchange exchange, boolean done) throws IOException {
        String id = Http.form(exchange).get("id");
        if (eraseOrder(id) == null) {
            Http.fail(exchange, BAD_REQUEST, "unknown erase order");
            return;
        }
        if (done) {
            erased.add(id);
        }
        Http.ok(exchange, true);
    }

    /**
     * GET, signed in: the user's friends [{uid, appKey}] (seed users' "friends", of the login's app).
     */
    private void friendList(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        JsonArray friends = new JsonArray();
        for (String uid : session.user.friends) {
            JsonObject friend = new JsonObject();
            friend.addProperty("uid", uid);
            friend.addProperty("appKey", session.appKey);
            friends.add(friend);
        }
        Http.ok(exchange, friends);
    }

    /**
     * GET, signed in: the seed's mail server configurations [{id, name, emailType, url, isDefault}];
     * "${server}" in a url becomes this server's address (the Exchange gateway).
     */
    private void multiEmailConfig(HttpExchange exchange) throws IOException {
        if (session(exchange) == null) {
            return;
        }
        JsonArray configs = server.seed().json().getAsJsonArray("mailConfigs");
        Http.ok(exchange, configs == null ? new JsonArray()
                : JsonParser.parseString(configs.toString().replace("${server}", server.baseUrl())));
    }

    private Map<String, JsonObject> mailAccounts(Sessions.Session session) {
        return mailAccounts.computeIfAbsent(session.user.uid, uid -> new LinkedHashMap<>());
    }

    /**
     * GET, signed in: the user's stored mail accounts [{email, password, protocolId}], in the order
     * they were first added.
     */
    private void mailList(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        Map<String, JsonObject> accounts = mailAccounts(session);
        JsonArray list = new JsonArray();
        synchronized (accounts) {
            accounts.values().forEach(list::add);
        }
        Http.ok(exchange, list);
    }

    /**
     * POST JSON AddMailAccountBean {protocolId, emailAddr, emailPass, ...}, signed in: stores the
     * account (an address stored before is replaced); the protocolId must be a configuration's id.
     */
    private void addMail(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        JsonObject body = Http.jsonBody(exchange);
        String email = body.has("emailAddr") ? body.get("emailAddr").getAsString().trim() : "";
        String protocolId = body.has("protocolId") ? body.get("protocolId").getAsString() : "";
        if (email.isEmpty() || !email.contains("@")) {
            Http.fail(exchange, BAD_REQUEST, "no mail address");
            return;
        }
        if (!isMailConfig(protocolId)) {
            Http.fail(exchange, BAD_REQUEST, "unknown mail configuration");
            return;
        }
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", body.has("emailPass") ? body.get("emailPass").getAsString() : "");
        account.addProperty("protocolId", Long.parseLong(protocolId));
        Map<String, JsonObject> accounts = mailAccounts(session);
        synchronized (accounts) {
            accounts.put(email.toLowerCase(Locale.ROOT), account);
        }
        Http.ok(exchange, account);
    }

    private boolean isMailConfig(String id) {
        JsonArray configs = server.seed().json().getAsJsonArray("mailConfigs");
        if (configs != null) {
            for (JsonElement config : configs) {
                if (config.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * POST JSON {emailAddr}, signed in: removes that stored account (none stored is no error);
     * data is the address.
     */
    private void deleteMail(HttpExchange exchange) throws IOException {
        Sessions.Session session = session(exchange);
        if (session == null) {
            return;
        }
        JsonObject body = Http.jsonBody(exchange);
        if (!body.has("emailAddr")) {
            Http.fail(exchange, BAD_REQUEST, "no mail address");
            return;
        }
        String email = body.get("emailAddr").getAsString().trim();
        Map<String, JsonObject> accounts = mailAccounts(session);
        synchronized (accounts) {
            accounts.remove(email.toLowerCase(Locale.ROOT));
        }
        Http.ok(exchange, email);
    }

    /**
     * POST JSON {action, deviceId, empId, ...}: keeps the report; data is how many reports that
     * device has sent.
     */
    private void mopReport(HttpExchange exchange) throws IOException {
        JsonObject event = Http.jsonBody(exchange);
        if (!event.has("action") || !event.has("deviceId")) {
            Http.fail(exchange, BAD_REQUEST, "action and deviceId needed");
            return;
        }
        mopEvents.add(event);
        String deviceId = event.get("deviceId").getAsString();
        Http.ok(exchange, mopEvents.stream().filter(e -> deviceId.equals(e.get("deviceId").getAsString())).count());
    }
}
