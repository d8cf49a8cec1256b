/*
 * Loads the seed's workplace pages and modules with Gson when start runs, then registers each
 * handler through context, which answers 404 to any longer path that HttpServer's prefix matching
 * would otherwise route to it. Each handler first resolves the caller's uid from the accessToken
 * session, answering 401 when there is none, and mayUse then decides which modules that uid may
 * list, open, download or favourite. Saved tag ids are kept under uid plus a space plus the
 * configId, and the page's defaultTags are used until a save. The favourites map feeds the
 * isFavorite flag that moduleJson writes into every module answer.
 */
package standin.server.work;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The MAP (modules and workplace) part of the stand-in server: the workplace page config, its
 * tags and the user's own tags (which the tag editor saves), the modules a user may use, one
 * module, a module's package (a zip made from the seed's files), and favourites. Its data is the
 * seed's "workplace" section; what users change is kept in memory.
 */
public final class WorkPart implements StandInServer.Part {
    static final int TOKEN_INVALID = 401;
    static final int BAD_REQUEST = 400;
    static final int PAGE_NOT_EDITABLE = 403;
    static final int NOT_FOUND = 404;

    /** One workplace page of the seed. */
    static final class Page {
        String appId;
        String pageCode;
        String configId;
        /** The users who may edit their tags of this page. */
        List<String> editors = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        /** The tags a user has before saving any. */
        List<String> defaultTags = new ArrayList<>();
    }

    static final class Tag {
        String id;
        String tagIdentifier;
        String name;
        int tagType;
        int platform;
        String foreignUrl;
        List<String> widgets = new ArrayList<>();
    }

    static final class Module {
        String identifier;
        String name;
        String version;
        int modType;
        String foreignUrl;
        String icon;
        /** The users who may use it; empty = everyone. */
        List<String> users = new ArrayList<>();
        /** The package's files (path to text), for modType 0. */
        Map<String, String> files = new LinkedHashMap<>();
    }

    private final Gson gson = new Gson();
    private final List<Page> pages = new ArrayList<>();
    private final Map<String, Module> modules = new LinkedHashMap<>();
    /** uid + " " + configId to the ids of the user's tags, in order. */
    private final Map<String, List<String>> userTags = new ConcurrentHashMap<>();
    /** uid to the identifiers of the user's favourite modules. */
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        JsonObject workplace = server.seed().json().getAsJsonObject("workplace");
        for (JsonElement page : workplace.getAsJsonArray("pages")) {
            pages.add(gson.fromJson(page, Page.class));
        }
        for (JsonElement module : workplace.getAsJsonArray("modules")) {
            Module m = gson.fromJson(module, Module.class);
            modules.put(m.identifier, m);
        }
        context("/map/v5/app/page/info", this::pageInfo);
        context("/map/v5/app/tag/user", this::userTags);
        context("/map/v5/app/tag/all", this::allTags);
        context("/map/v5/app/tag/widgets", this::tagWidgets);
        context("/map/v5/app/widgets", this::widgets);
        context("/map/v5/app/widget", this::widget);
        context("/map/v5/app/widget/package", this::widgetPackage);
        context("/map/v5/app/favorite", this::favorite);
    }

    private void context(String path, HttpHandler handler) {
        server.http().createContext(path, exchange -> {
            if (!exchange.getRequestURI().getPath().equals(path)) {
                Http.send(exchange, 404, "{}");
                return;
            }
            handler.handle(exchange);
        });
    }

    /** The signed-in user of the request's accessToken, or null after answering 401. */
    private String uid(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, TOKEN_INVALID, "token invalid");
            return null;
        }
        return session.user.uid;
    }

    private Page page(String configId) {
        for (Page page : pages) {
            if (page.configId.equals(configId)) {
                return page;
            }
        }
        return null;
    }

    /** GET appId, pageCode: {id: the config id, isPageEdit: 1 when the user may edit its tags}. */
    private void pageInfo(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Map<String, String> query = Http.query(exchange);
        for (Page page : pages) {
            if (page.appId.equals(query.get("appId")) && page.pageCode.equals(query.get("pageCode"))) {
                JsonObject info = new JsonObject();
                info.addProperty("id", page.configId);
                info.addProperty("isPageEdit", page.editors.contains(uid) ? 1 : 0);
                Http.ok(exchange, info);
                return;
            }
        }
        Http.fail(exchange, NOT_FOUND, "no such page");
    }

    private List<String> tagIdsOf(String uid, Page page) {
        return userTags.getOrDefault(uid + " " + page.configId, page.defaultTags);
    }

    /** GET configId: the user's tags {tags}; POST configId, tagIds (comma-separated): saves them. */
    private void userTags(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        boolean save = "POST".equals(exchange.getRequestMethod());
        Map<String, String> params = save ? Http.form(exchange) : Http.query(exchange);
        Page page = page(params.get("configId"));
        if (page == null) {
            Http.fail(exchange, NOT_FOUND, "no such page");
            return;
        }
        if (!save) {
            List<Tag> tags = new ArrayList<>();
            for (String id : tagIdsOf(uid, page)) {
                for (Tag tag : page.tags) {
                    if (tag.id.equals(id)) {
                        tags.add(tag);
                    }
                }
            }
            Http.ok(exchange, tagsAnswer(tags));
            return;
        }
        if (!page.editors.contains(uid)) {
            Http.fail(exchange, PAGE_NOT_EDITABLE, "the page can't be edited");
            return;
        }
        String text = params.getOrDefault("tagIds", "");
        List<String> ids = text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
        for (String id : ids) {
            if (page.tags.stream().noneMatch(tag -> tag.id.equals(id)) || ids.indexOf(id) != ids.lastIndexOf(id)) {
                Http.fail(exchange, BAD_REQUEST, "bad tag " + id);
                return;
            }
        }
        userTags.put(uid + " " + page.configId, ids);
        Http.ok(exchange, null);
    }

    /** GET configId: every tag of the page {tags}. */
    private void allTags(HttpExchange exchange) throws IOException {
        if (uid(exchange) == null) {
            return;
        }
        Page page = page(Http.query(exchange).get("configId"));
        if (page == null) {
            Http.fail(exchange, NOT_FOUND, "no such page");
            return;
        }
        Http.ok(exchange, tagsAnswer(page.tags));
    }

    private JsonObject tagsAnswer(List<Tag> tags) {
        JsonArray list = new JsonArray();
        for (Tag tag : tags) {
            JsonObject json = gson.toJsonTree(tag).getAsJsonObject();
            json.remove("widgets");
            list.add(json);
        }
        JsonObject answer = new JsonObject();
        answer.add("tags", list);
        return answer;
    }

    /** GET configId, tagId: the modules of that tag that the user may use. */
    private void tagWidgets(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Map<String, String> query = Http.query(exchange);
        Page page = page(query.get("configId"));
        Tag tag = page == null ? null : page.tags.stream().filter(t -> t.id.equals(query.get("tagId"))).findFirst().orElse(null);
        if (tag == null) {
            Http.fail(exchange, NOT_FOUND, "no such tag");
            return;
        }
        JsonArray list = new JsonArray();
        for (String identifier : tag.widgets) {
            Module module = modules.get(identifier);
            if (module != null && mayUse(uid, module)) {
                list.add(moduleJson(uid, module));
            }
        }
        Http.ok(exchange, list);
    }

    /** GET: the modules the user may use. */
    private void widgets(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (Module module : modules.values()) {
            if (mayUse(uid, module)) {
                list.add(moduleJson(uid, module));
            }
        }
        Http.ok(exchange, list);
    }

    /** GET identifier: the module; no data when the user may not use it. */
    private void widget(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Module module = modules.get(Http.query(exchange).get("identifier"));
        if (module == null) {
            Http.fail(exchange, NOT_FOUND, "no such module");
        } else {
            Http.ok(exchange, mayUse(uid, module) ? moduleJson(uid, module) : null);
        }
    }

    /** GET identifier: the module's package, a zip of its files. */
    private void widgetPackage(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Module module = modules.get(Http.query(exchange).get("identifier"));
        if (module == null || !mayUse(uid, module) || module.files.isEmpty()) {
            Http.send(exchange, 404, "{}");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : module.files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /** POST identifier: adds the module to the user's favourites. */
    private void favorite(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Module module = modules.get(Http.form(exchange).get("identifier"));
        if (module == null || !mayUse(uid, module)) {
            Http.fail(exchange, NOT_FOUND, "no such module");
            return;
        }
        favorites.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(module.identifier);
        Http.ok(exchange, null);
    }

    private static boolean mayUse(String uid, Module module) {
        return module.users.isEmpty() || module.users.contains(uid);
    }

    private JsonObject moduleJson(String uid, Module module) {
        JsonObject json = new JsonObject();
        json.addProperty("identifier", module.identifier);
        json.addProperty("name", module.name);
        json.addProperty("version", module.version);
        json.addProperty("modType", module.modType);
        // a foreign URL without a scheme is a page of this server (the change-password page)
        json.addProperty("foreignUrl", module.foreignUrl == null || module.foreignUrl.contains("://")
                ? module.foreignUrl : server.baseUrl() + module.foreignUrl);
        json.addProperty("icon", module.icon);
        if (!module.files.isEmpty()) {
            json.addProperty("downloadUrl", server.baseUrl() + "map/v5/app/widget/package?identifier=" + module.identifier);
        }
        json.addProperty("isFavorite", favorites.getOrDefault(uid, Set.of()).contains(module.identifier));
        return json;
    }
}
