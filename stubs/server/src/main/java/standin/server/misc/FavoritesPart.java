package standin.server.misc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The favorites part of the stand-in server (the app's com.drarezo.favorites.Favorites, under
 * fav/v5/app/favorites/): each user's favorites in memory; save adds one, list answers a page of
 * a category (all; message: text and link; file: image and file) whose title or content has the
 * keyword, newest first. Each user starts with the favorites of seed.json's "favorites" (by uid;
 * "${server}" in a file's address becomes this server's).
 */
public final class FavoritesPart implements StandInServer.Part {
    private static final Set<String> TYPES = Set.of("text", "link", "image", "file");

    static final class Item {
        String id;
        String type;
        String title;
        String content;
        String source;
        String sender;
        long time;
        long size;
    }

    private final Gson gson = new Gson();
    private final Map<String, List<Item>> byUser = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        JsonElement seeded = server.seed().json().get("favorites");
        if (seeded != null) {
            JsonObject users = JsonParser.parseString(seeded.toString().replace("${server}", server.baseUrl())).getAsJsonObject();
            for (String uid : users.keySet()) {
                List<Item> items = new ArrayList<>();
                for (JsonElement element : users.getAsJsonArray(uid)) {
                    items.add(gson.fromJson(element, Item.class));
                    items.get(items.size() - 1).id = "f" + ids.incrementAndGet();
                }
                items.sort(Comparator.comparingLong((Item item) -> item.time).reversed());
                byUser.put(uid, items);
            }
        }
        server.http().createContext("/fav/v5/app/favorites/save", this::save);
        server.http().createContext("/fav/v5/app/favorites/list", this::list);
    }

    private String uid(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, 401, "token invalid");
            return null;
        }
        return session.user.uid;
    }

    /** POST type, title, content, source: the saved favorite. */
    private void save(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Map<String, String> p = Http.form(exchange);
        Item item = new Item();
        item.type = p.get("type");
        item.title = p.get("title");
        item.content = p.get("content");
        item.source = p.get("source");
        if (!TYPES.contains(item.type) || (isBlank(item.title) && isBlank(item.content))) {
            Http.fail(exchange, 400, "a favorite has a type and a title or content");
            return;
        }
        item.id = "f" + ids.incrementAndGet();
        item.time = System.currentTimeMillis();
        byUser.computeIfAbsent(uid, u -> new ArrayList<>()).add(0, item);
        Http.ok(exchange, item);
    }

    private static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    private static boolean inCategory(Item item, String category) {
        switch (category == null ? "all" : category) {
            case "message":
                return item.type.equals("text") || item.type.equals("link");
            case "file":
                return item.type.equals("image") || item.type.equals("file");
            default:
                return true;
        }
    }

    private static boolean has(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** GET category, keyword, pageIndex (from 1), pageSize: {total, list}. */
    private void list(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Map<String, String> q = Http.query(exchange);
        String keyword = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<Item> found = new ArrayList<>();
        for (Item item : byUser.getOrDefault(uid, List.of())) {
            if (inCategory(item, q.get("category")) && (keyword.isEmpty() || has(item.title, keyword) || has(item.content, keyword))) {
                found.add(item);
            }
        }
        int pageIndex = Math.max(1, parse(q.get("pageIndex"), 1));
        int pageSize = Math.max(1, parse(q.get("pageSize"), 20));
        int from = Math.min((pageIndex - 1) * pageSize, found.size());
        JsonObject page = new JsonObject();
        page.addProperty("total", found.size());
        page.add("list", gson.toJsonTree(found.subList(from, Math.min(from + pageSize, found.size()))));
        Http.ok(exchange, page);
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
