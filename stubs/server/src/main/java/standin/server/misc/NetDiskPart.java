package standin.server.misc;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.Http;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The net-disk part of the stand-in server (the app's com.drarezo.lenovo client, under
 * mnd/v5/app/lenovo/): files kept in memory (the seed's "netdisk" files first), each in a user's
 * own space ("self"), the enterprise's ("ent") or a group's shares; downloads of a file by neid,
 * uploads (multipart: the file and a "data" part describing where it goes), the list of a
 * user's own files and each user's capacity, the seed's quota less the bytes of their own files.
 */
public final class NetDiskPart implements StandInServer.Part {
    static final int TOKEN_INVALID = 401;
    static final int BAD_REQUEST = 400;
    static final int NOT_ALLOWED = 403;
    static final int NOT_FOUND = 404;
    static final int QUOTA_EXCEEDED = 4101;

    static final class StoredFile {
        String neid;
        String nsid;
        String owner;
        String path;
        String pathType;
        String teamId;
        long modified;
        int rev;
        byte[] content;
    }

    private final Gson gson = new Gson();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private long quota;
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        JsonObject section = server.seed().json().getAsJsonObject("netdisk");
        quota = section.get("quotaBytes").getAsLong();
        for (JsonElement element : section.getAsJsonArray("files")) {
            JsonObject seed = element.getAsJsonObject();
            StoredFile file = new StoredFile();
            file.neid = seed.get("neid").getAsString();
            file.nsid = seed.get("nsid").getAsString();
            file.owner = seed.get("owner").getAsString();
            file.path = seed.get("path").getAsString();
            file.pathType = "self";
            file.modified = System.currentTimeMillis();
            file.rev = 1;
            file.content = seed.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
            files.put(file.neid, file);
        }
        String base = "/mnd/v5/app/lenovo/";
        server.context(base + "download/file", this::download);
        server.context(base + "upload/local", exchange -> upload(exchange, false));
        server.context(base + "upload/team", exchange -> upload(exchange, true));
        server.context(base + "capacity", this::capacity);
        server.context(base + "list", this::list);
    }

    private String uid(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, TOKEN_INVALID, "token invalid");
            return null;
        }
        return session.user.uid;
    }

    private long usedBy(String uid) {
        return files.values().stream().filter(f -> uid.equals(f.owner) && "self".equals(f.pathType))
                .mapToLong(f -> f.content.length).sum();
    }

    /** GET (or HEAD) neid, nsid, groupSign: the file's bytes (or length), for its owner, or anyone for ent and group files. */
    private void download(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        StoredFile file;
        synchronized (this) {
            file = files.get(Http.query(exchange).get("neid"));
        }
        if (file == null) {
            Http.fail(exchange, NOT_FOUND, "no such file");
            return;
        }
        if ("self".equals(file.pathType) && !uid.equals(file.owner)) {
            Http.fail(exchange, NOT_ALLOWED, "not your file");
            return;
        }
        String name = file.path.substring(file.path.lastIndexOf('/') + 1);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // The JDK server sends no length for HEAD by itself and takes no body.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.content.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.content);
        }
    }

    /** POST multipart: "file" (with its name) and "data" (where it goes): the stored file's info. */
    private void upload(HttpExchange exchange, boolean team) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        Map<String, Multipart.Part> parts = Multipart.parse(exchange);
        Multipart.Part content = parts.get("file");
        Multipart.Part data = parts.get("data");
        if (content == null || data == null) {
            Http.fail(exchange, BAD_REQUEST, "file and data are needed");
            return;
        }
        JsonObject vo = gson.fromJson(new String(data.bytes, StandardCharsets.UTF_8), JsonObject.class);
        StoredFile file = new StoredFile();
        file.owner = uid;
        file.content = content.bytes;
        if (team) {
            JsonObject share = vo.getAsJsonObject("teamShareFile");
            file.path = share.get("toPath").getAsString();
            file.pathType = "team";
            file.teamId = vo.get("id").getAsString();
        } else {
            file.path = vo.get("path").getAsString();
            file.pathType = vo.get("pathType").getAsString();
        }
        synchronized (this) {
            if ("self".equals(file.pathType) && usedBy(uid) + file.content.length > quota) {
                Http.fail(exchange, QUOTA_EXCEEDED, "not enough space");
                return;
            }
            for (StoredFile old : files.values()) {
                if (old.path.equals(file.path) && old.pathType.equals(file.pathType)
                        && (team ? file.teamId.equals(old.teamId) : uid.equals(old.owner))) {
                    file.neid = old.neid;
                    file.nsid = old.nsid;
                    file.rev = old.rev + 1;
                }
            }
            if (file.neid == null) {
                int id = ids.incrementAndGet();
                file.neid = "u" + id;
                file.nsid = "s" + id;
                file.rev = 1;
            }
            file.modified = System.currentTimeMillis();
            files.put(file.neid, file);
        }
        Http.ok(exchange, info(file));
    }

    private JsonObject info(StoredFile file) {
        JsonObject info = new JsonObject();
        info.addProperty("neid", file.neid);
        info.addProperty("nsid", file.nsid);
        info.addProperty("path", file.path);
        info.addProperty("pathType", file.pathType);
        info.addProperty("rev", String.valueOf(file.rev));
        info.addProperty("size", String.valueOf(file.content.length));
        info.addProperty("creator", server.seed().user(file.owner) != null ? server.seed().user(file.owner).name : file.owner);
        info.addProperty("creatorUid", file.owner);
        info.addProperty("modified", String.valueOf(file.modified));
        info.addProperty("dir", false);
        return info;
    }

    /** GET: the user's own files ("self"), newest first, each as the upload answers it. */
    private void list(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        JsonArray list = new JsonArray();
        synchronized (this) {
            files.values().stream().filter(f -> uid.equals(f.owner) && "self".equals(f.pathType))
                    .sorted((a, b) -> Long.compare(b.modified, a.modified)).forEach(f -> list.add(info(f)));
        }
        Http.ok(exchange, list);
    }

    /** GET: {used, total} bytes of the user's own space. */
    private void capacity(HttpExchange exchange) throws IOException {
        String uid = uid(exchange);
        if (uid == null) {
            return;
        }
        JsonObject capacity = new JsonObject();
        synchronized (this) {
            capacity.addProperty("used", usedBy(uid));
        }
        capacity.addProperty("total", quota);
        Http.ok(exchange, capacity);
    }
}
