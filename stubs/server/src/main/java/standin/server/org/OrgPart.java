package standin.server.org;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.Http;
import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * Stands in for the app's organisation server (the org REST calls of com.branoro.core.OrgClient,
 * under /org/v5/app/): the department tree, a department's users and sub-departments (in pages),
 * users by uid or employee id, the path of a department, the signed-in user's own places, which
 * card fields a user may see of another, a user's state line, and the users and departments
 * found by a name. Everything is computed from
 * the request and the seed (departments and users, with the "org" section's user details and
 * extension fields). Every call needs a MUC login (accessToken header).
 */
public final class OrgPart implements StandInServer.Part {
    static final String PATH = "/org/v5/app/";
    static final int TOKEN_INVALID = 401;
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;

    private StandInServer server;
    private OrgData data;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        data = new OrgData(server.seed());
        context("user/access", this::access);
        context("user/detailAccess", this::detailAccess);
        context("user/extInfo", this::extInfo);
        context("user/get", this::user);
        context("user/list", this::users);
        context("dept/path", this::path);
        context("dept/children", this::children);
        context("search", this::search);
    }

    private void context(String path, Handler handler) {
        String full = PATH + path;
        server.http().createContext(full, exchange -> {
            if (!exchange.getRequestURI().getPath().equals(full)) {
                Http.send(exchange, 404, "{}");
                return;
            }
            Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
            if (session == null) {
                Http.fail(exchange, TOKEN_INVALID, "token invalid");
                return;
            }
            handler.handle(exchange, session);
        });
    }

    private interface Handler {
        void handle(HttpExchange exchange, Sessions.Session session) throws IOException;
    }

    /**
     * GET: the signed-in user's places, one per department ({uid, appkey, empId,
     * departmentNumber}).
     */
    private void access(HttpExchange exchange, Sessions.Session session) throws IOException {
        JsonArray places = new JsonArray();
        for (String deptId : session.user.deptIds) {
            JsonObject place = new JsonObject();
            place.addProperty("uid", session.user.uid);
            place.addProperty("appkey", session.appKey);
            place.addProperty("empId", session.user.empId);
            place.addProperty("departmentNumber", deptId);
            places.add(place);
        }
        Http.ok(exchange, places);
    }

    /**
     * GET lang, empId: the card fields the signed-in user may see of that user, named in lang
     * (English for "en..."): the mobile (FD_Mobile) only to the user, to those who share a
     * department with them, or when the user made it public; telephone and mail; then the
     * organisation's extension fields by seq. With the user's phone area.
     */
    private void detailAccess(HttpExchange exchange, Sessions.Session session) throws IOException {
        Map<String, String> query = Http.query(exchange);
        Seed.User user = data.userByEmpId(query.get("empId"));
        if (user == null) {
            Http.fail(exchange, NOT_FOUND, "user not found");
            return;
        }
        boolean english = query.getOrDefault("lang", "").toLowerCase(Locale.ROOT).startsWith("en");
        JsonObject details = data.details(user.uid);
        JsonArray fields = new JsonArray();
        boolean colleague = user.deptIds.stream().anyMatch(session.user.deptIds::contains);
        if (user == session.user || colleague || details.has("publicMobile") && details.get("publicMobile").getAsBoolean()) {
            fields.add(field("FD_Mobile", english ? "Mobile" : "手机", 0, user.mobile, 1));
        }
        fields.add(field("FD_Telephone", english ? "Telephone" : "电话", -2, OrgData.text(details, "telephone"), 2));
        fields.add(field("FD_Mail", english ? "Mail" : "邮箱", -2, user.email, 3));
        JsonObject extras = details.has("extras") ? details.getAsJsonObject("extras") : new JsonObject();
        List<JsonObject> ext = new ArrayList<>();
        for (JsonElement element : data.extFields()) {
            ext.add(element.getAsJsonObject());
        }
        ext.sort(Comparator.comparingInt(o -> o.get("seq").getAsInt()));
        for (JsonObject definition : ext) {
            String code = definition.get("fieldCode").getAsString();
            JsonObject names = definition.getAsJsonObject("name");
            int category = definition.get("category").getAsInt();
            // category 2 is read from the user's extras by the app itself
            String value = category == 2 ? null : OrgData.text(extras, code);
            fields.add(field(code, names.get(english ? "en" : "zh").getAsString(), category, value,
                    definition.get("seq").getAsInt()));
        }
        JsonObject info = new JsonObject();
        info.add("fieldList", fields);
        if (details.has("phoneArea")) {
            info.add("phoneArea", details.get("phoneArea"));
        }
        Http.ok(exchange, info);
    }

    private static JsonObject field(String code, String name, int category, String value, int seq) {
        JsonObject field = new JsonObject();
        field.addProperty("fieldCode", code);
        field.addProperty("fieldName", name);
        field.addProperty("category", category);
        field.addProperty("fieldValue", value);
        field.addProperty("seq", seq);
        return field;
    }

    /**
     * GET appKey, uid: the user's state line (sign), the MUC signature.
     */
    private void extInfo(HttpExchange exchange, Sessions.Session session) throws IOException {
        Seed.User user = server.seed().user(Http.query(exchange).get("uid"));
        if (user == null) {
            Http.fail(exchange, NOT_FOUND, "user not found");
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("sign", user.signature);
        Http.ok(exchange, info);
    }

    /**
     * GET uid or empId, appkey, deptId: the user as a member of department deptId (of the
     * user's first one when not given).
     */
    private void user(HttpExchange exchange, Sessions.Session session) throws IOException {
        Map<String, String> query = Http.query(exchange);
        Seed.User user = query.containsKey("uid") ? server.seed().user(query.get("uid")) : data.userByEmpId(query.get("empId"));
        String deptId = query.get("deptId");
        if (user == null || deptId != null && !user.deptIds.contains(deptId)) {
            Http.fail(exchange, NOT_FOUND, "user not found");
            return;
        }
        Http.ok(exchange, data.user(user, deptId != null ? deptId : first(user), session.appKey));
    }

    private static String first(Seed.User user) {
        return user.deptIds.isEmpty() ? null : user.deptIds.get(0);
    }

    /**
     * POST {uids, appkeys, empIds}: those users (each in their first department); unknown ones
     * are left out.
     */
    private void users(HttpExchange exchange, Sessions.Session session) throws IOException {
        JsonObject body = Http.jsonBody(exchange);
        Map<String, Seed.User> found = new LinkedHashMap<>();
        for (String key : new String[]{"uids", "empIds"}) {
            if (!body.has(key)) {
                continue;
            }
            for (JsonElement id : body.getAsJsonArray(key)) {
                Seed.User user = key.equals("uids") ? server.seed().user(id.getAsString()) : data.userByEmpId(id.getAsString());
                if (user != null) {
                    found.put(user.uid, user);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Seed.User user : found.values()) {
            list.add(data.user(user, first(user), session.appKey));
        }
        Http.ok(exchange, list);
    }

    /**
     * GET deptId: the departments from the top down to it; empty for an unknown one.
     */
    private void path(HttpExchange exchange, Sessions.Session session) throws IOException {
        JsonArray path = new JsonArray();
        for (Seed.Department department : data.path(Http.query(exchange).get("deptId"))) {
            path.add(data.department(department));
        }
        Http.ok(exchange, path);
    }

    /**
     * GET keyword: the users (each in their first department) whose name, English name, pinyin
     * or account holds it and the departments whose name holds it, ignoring case, as {users,
     * departs}; none for a blank keyword.
     */
    private void search(HttpExchange exchange, Sessions.Session session) throws IOException {
        String keyword = Http.query(exchange).getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        JsonArray users = new JsonArray();
        JsonArray departs = new JsonArray();
        if (!keyword.isEmpty()) {
            for (Seed.User user : data.usersNamed(keyword)) {
                users.add(data.user(user, first(user), session.appKey));
            }
            for (Seed.Department department : data.departmentsNamed(keyword)) {
                departs.add(data.department(department));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        answer.add("departs", departs);
        Http.ok(exchange, answer);
    }

    /**
     * GET deptId (none: the top departments), page, pageSize, onlyDept: page (from 1) of the
     * department's users, sorted by pinyin, with its sub-departments on page 1; page 0 gives all
     * in one page. A page past the last is 404.
     */
    private void children(HttpExchange exchange, Sessions.Session session) throws IOException {
        Map<String, String> query = Http.query(exchange);
        String deptId = query.get("deptId");
        if (deptId != null && server.seed().department(deptId) == null) {
            Http.fail(exchange, NOT_FOUND, "department not found");
            return;
        }
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "0"));
        boolean onlyDept = Boolean.parseBoolean(query.get("onlyDept"));
        List<Seed.User> members = onlyDept ? List.of() : data.members(deptId);
        int pages = page == 0 || pageSize <= 0 ? 1 : Math.max(1, (members.size() + pageSize - 1) / pageSize);
        if (page > pages) {
            Http.fail(exchange, NOT_FOUND, "page not found");
            return;
        }
        int from = page <= 1 || pageSize <= 0 ? 0 : (page - 1) * pageSize;
        int to = page == 0 || pageSize <= 0 ? members.size() : Math.min(members.size(), from + pageSize);
        JsonArray users = new JsonArray();
        for (Seed.User user : members.subList(from, to)) {
            users.add(data.user(user, deptId, session.appKey));
        }
        JsonArray departs = new JsonArray();
        if (page <= 1) {
            for (Seed.Department department : data.subDepartments(deptId)) {
                departs.add(data.department(department));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", Math.max(page, 1));
        answer.addProperty("pages", pages);
        answer.add("users", users);
        answer.add("departs", departs);
        Http.ok(exchange, answer);
    }
}
