package standin.server.mail;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.Http;
import standin.server.StandInServer;

/**
 * Stands in for the app's Exchange JSON gateway (the calls of com.melletix.k9.mail.store.exchange:
 * POST {@code /API/Email/...} with JSON bodies). Mailboxes (address, password, folders, messages)
 * live in memory from seed-mail.json. login trades a mailbox's address and password for a session
 * token, which every other call needs in its accessToken header (401 {"code", "msg"} without it).
 * Lists filter and page the folder's messages by the request; marks, moves and deletes change what
 * later reads return; sending delivers a message into the Sent Items of the sender and the Inbox of
 * each recipient that has a mailbox here.
 */
public final class MailPart implements StandInServer.Part {
    static final String PATH = "/API/Email/";
    private static final Gson GSON = new Gson();
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, JsonObject> mailboxes = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    @Override
    public void start(StandInServer server) throws IOException {
        try (InputStream in = MailPart.class.getResourceAsStream("/seed-mail.json")) {
            JsonObject seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement box : seed.getAsJsonArray("mailboxes")) {
                mailboxes.put(box.getAsJsonObject().get("email").getAsString().toLowerCase(Locale.US), box.getAsJsonObject());
            }
        }
        server.http().createContext(PATH, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String call = exchange.getRequestURI().getPath().substring(PATH.length());
            JsonObject body = Http.jsonBody(exchange);
            if (!"POST".equals(exchange.getRequestMethod())) {
                Http.send(exchange, 405, "{}");
                return;
            }
            if (call.equals("login")) {
                login(exchange, body);
                return;
            }
            String email = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("accessToken")));
            if (email == null) {
                Http.send(exchange, 401, "{\"code\":401,\"msg\":\"session expired, log in again\"}");
                return;
            }
            synchronized (this) {
                answer(exchange, call, body, mailboxes.get(email));
            }
        } catch (RuntimeException e) {
            Http.send(exchange, 400, "{\"code\":400,\"msg\":" + GSON.toJson(String.valueOf(e.getMessage())) + "}");
        }
    }

    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        String email = text(body, "email").toLowerCase(Locale.US);
        JsonObject box = mailboxes.get(email);
        if (box == null || !box.get("password").getAsString().equals(text(body, "password"))) {
            Http.send(exchange, 401, "{\"code\":401,\"msg\":\"wrong mail address or password\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        JsonObject session = new JsonObject();
        session.addProperty("accessToken", token);
        session.addProperty("email", email);
        Http.send(exchange, 200, session.toString());
    }

    private void answer(HttpExchange exchange, String call, JsonObject body, JsonObject box) throws IOException {
        switch (call) {
            case "getFolderList": {
                JsonArray folders = new JsonArray();
                for (JsonElement f : box.getAsJsonArray("folders")) {
                    JsonObject folder = f.getAsJsonObject().deepCopy();
                    String id = folder.get("folderId").getAsString();
                    folder.addProperty("totalCount", inFolder(box, id).size());
                    folder.addProperty("unreadCount", unread(box, id));
                    folders.add(folder);
                }
                Http.send(exchange, 200, folders.toString());
                return;
            }
            case "searchMessage":
                Http.send(exchange, 200, search(box, body).toString());
                return;
            case "getMessage": {
                JsonObject message = find(box, text(body, "itemId"));
                if (message == null) {
                    Http.send(exchange, 404, "{\"code\":404,\"msg\":\"no such mail\"}");
                    return;
                }
                if (body.has("isRead") && body.get("isRead").getAsInt() == 1) {
                    message.addProperty("isRead", 1);
                }
                Http.send(exchange, 200, withoutContent(message).toString());
                return;
            }
            case "getFolder": {
                JsonObject counts = new JsonObject();
                counts.addProperty("totalCount", inFolder(box, text(body, "folderId")).size());
                counts.addProperty("unreadCount", unread(box, text(body, "folderId")));
                Http.send(exchange, 200, counts.toString());
                return;
            }
            case "Messages/unread":
                Http.send(exchange, 200, String.valueOf(unread(box, text(body, "folderId"))));
                return;
            case "setReadMarks":
                Http.send(exchange, 200, count(set(box, body, "isRead")));
                return;
            case "setFlags":
                Http.send(exchange, 200, count(set(box, body, "flag")));
                return;
            case "deleteMessages": {
                int n = 0;
                for (String id : ids(body)) {
                    JsonObject message = find(box, id);
                    if (message != null) {
                        box.getAsJsonArray("messages").remove(message);
                        n++;
                    }
                }
                Http.send(exchange, 200, count(n));
                return;
            }
            case "moveMessages":
            case "copyMessages": {
                String target = text(body, "folderId");
                if (folderName(box, target) == null) {
                    Http.send(exchange, 404, "{\"code\":404,\"msg\":\"no such folder\"}");
                    return;
                }
                int n = 0;
                for (String id : ids(body)) {
                    JsonObject message = find(box, id);
                    if (message != null) {
                        if (call.equals("moveMessages")) {
                            message.addProperty("folderId", target);
                        } else {
                            JsonObject copy = message.deepCopy();
                            copy.addProperty("itemId", newId());
                            copy.addProperty("folderId", target);
                            box.getAsJsonArray("messages").add(copy);
                        }
                        n++;
                    }
                }
                Http.send(exchange, 200, count(n));
                return;
            }
            case "saveMail/v2": {
                JsonObject draft = compose(box, body, text(body, "subject"), body.getAsJsonArray("attachments"));
                if (body.has("itemId") && !body.get("itemId").isJsonNull()) {
                    JsonObject old = find(box, body.get("itemId").getAsString());
                    if (old != null) {
                        box.getAsJsonArray("messages").remove(old);
                    }
                }
                store(box, "Drafts", draft);
                Http.send(exchange, 200, draft.get("itemId").toString());
                return;
            }
            case "sendMail/v2":
                send(box, compose(box, body, text(body, "subject"), body.getAsJsonArray("attachments")));
                Http.send(exchange, 200, "{\"code\":0}");
                return;
            case "replyMail/v2":
            case "forwardMail/v2": {
                JsonObject original = find(box, text(body, "itemId"));
                if (original == null) {
                    Http.send(exchange, 404, "{\"code\":404,\"msg\":\"no such mail\"}");
                    return;
                }
                boolean reply = call.startsWith("reply");
                JsonArray attachments = body.has("attachments") && body.get("attachments").isJsonArray()
                        ? body.getAsJsonArray("attachments") : new JsonArray();
                if (!reply && original.has("attachments")) {
                    attachments.addAll(original.getAsJsonArray("attachments"));
                }
                String subject = body.has("subject") && !body.get("subject").isJsonNull() ? body.get("subject").getAsString()
                        : (reply ? "RE: " : "FW: ") + text(original, "subject");
                JsonObject message = compose(box, body, subject, attachments);
                if (reply && text(body, "toRecipients").isEmpty()) {
                    String to = original.getAsJsonObject("mailSender").get("mail").getAsString();
                    if (body.has("replyAll") && body.get("replyAll").getAsInt() == 1) {
                        for (String other : text(original, "toRecipients").split(";")) {
                            if (!other.isEmpty() && !other.equalsIgnoreCase(box.get("email").getAsString())) {
                                to += ";" + other;
                            }
                        }
                    }
                    message.addProperty("toRecipients", to);
                }
                send(box, message);
                Http.send(exchange, 200, "{\"code\":0}");
                return;
            }
            default:
                Http.send(exchange, 404, "{\"code\":404,\"msg\":\"unknown call\"}");
        }
    }

    private JsonArray search(JsonObject box, JsonObject body) {
        String folderId = text(body, "folderId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : box.getAsJsonArray("messages")) {
            JsonObject message = m.getAsJsonObject();
            String received = text(message, "dateTimeReceived");
            if ((!folderId.isEmpty() && !folderId.equals(text(message, "folderId")))
                    || !contains(message, "subject", text(body, "subject"))
                    || !(contains(message, "body", text(body, "body")) || contains(message, "subject", text(body, "body")))
                    || !contains(message, "sender", text(body, "sender")) && !containsSender(message, text(body, "sender"))
                    || !contains(message, "toRecipients", text(body, "toRecipients"))
                    || !matches(message, "isRead", body) || !matches(message, "flag", body)
                    || (body.has("hasAttachments") && (body.get("hasAttachments").getAsInt() == 1) != message.has("attachments"))
                    || (!text(body, "start").isEmpty() && received.compareTo(text(body, "start")) < 0)
                    || (!text(body, "end").isEmpty() && received.compareTo(text(body, "end")) > 0)) {
                continue;
            }
            found.add(message);
        }
        found.sort((a, b) -> text(b, "dateTimeReceived").compareTo(text(a, "dateTimeReceived")));
        int pageSize = body.has("pageSize") ? body.get("pageSize").getAsInt() : found.size();
        int from = (body.has("pageNo") ? body.get("pageNo").getAsInt() : 0) * pageSize;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + pageSize); i++) {
            JsonObject item = withoutContent(found.get(i));
            item.remove("body");
            page.add(item);
        }
        return page;
    }

    private static boolean contains(JsonObject message, String field, String wanted) {
        return wanted.isEmpty() || text(message, field).toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
    }

    private static boolean containsSender(JsonObject message, String wanted) {
        return message.has("mailSender") && message.getAsJsonObject("mailSender").toString().toLowerCase(Locale.ROOT)
                .contains(wanted.toLowerCase(Locale.ROOT));
    }

    private static boolean matches(JsonObject message, String field, JsonObject body) {
        return !body.has(field) || body.get(field).isJsonNull() || body.get(field).getAsInt() == message.get(field).getAsInt();
    }

    /** The item without its attachments' content (they are fetched by link). */
    private static JsonObject withoutContent(JsonObject message) {
        JsonObject item = message.deepCopy();
        if (item.has("attachments")) {
            for (JsonElement attachment : item.getAsJsonArray("attachments")) {
                attachment.getAsJsonObject().remove("content");
            }
            item.addProperty("hasAttachments", item.getAsJsonArray("attachments").size() > 0 ? 1 : 0);
        }
        return item;
    }

    private int set(JsonObject box, JsonObject body, String field) {
        int n = 0;
        for (String id : ids(body)) {
            JsonObject message = find(box, id);
            if (message != null) {
                message.addProperty(field, body.get(field).getAsInt());
                n++;
            }
        }
        return n;
    }

    private static String count(int n) {
        return "{\"count\":" + n + "}";
    }

    private JsonObject compose(JsonObject box, JsonObject body, String subject, JsonArray attachments) {
        JsonObject message = new JsonObject();
        message.addProperty("itemId", newId());
        message.addProperty("subject", subject);
        message.addProperty("body", text(body, "body"));
        JsonObject sender = new JsonObject();
        sender.addProperty("mail", box.get("email").getAsString());
        sender.addProperty("displayName", box.get("email").getAsString());
        message.add("mailSender", sender);
        message.addProperty("sender", box.get("email").getAsString());
        for (String field : new String[]{"toRecipients", "ccRecipients", "bccRecipients"}) {
            message.addProperty(field, text(body, field));
        }
        String now = new SimpleDateFormat(DATE, Locale.US).format(new Date());
        message.addProperty("dateTimeSent", now);
        message.addProperty("dateTimeReceived", now);
        message.addProperty("isRead", 0);
        message.addProperty("flag", 0);
        JsonArray kept = new JsonArray();
        if (attachments != null) {
            for (JsonElement a : attachments) {
                JsonObject attachment = a.getAsJsonObject().deepCopy();
                if (!attachment.has("link") || attachment.get("link").isJsonNull()) {
                    attachment.addProperty("link", newId());
                } else if (!attachment.has("content")) {
                    JsonObject stored = attachmentByLink(attachment.get("link").getAsString());
                    if (stored != null && stored.has("content")) {
                        attachment.add("content", stored.get("content"));
                    }
                }
                kept.add(attachment);
            }
        }
        if (kept.size() > 0) {
            message.add("attachments", kept);
        }
        return message;
    }

    /** Into the sender's Sent Items and the Inbox of every recipient with a mailbox here. */
    private void send(JsonObject box, JsonObject message) {
        store(box, "Sent Items", message.deepCopy());
        for (String field : new String[]{"toRecipients", "ccRecipients", "bccRecipients"}) {
            for (String address : text(message, field).split(";")) {
                JsonObject recipient = mailboxes.get(address.trim().toLowerCase(Locale.US));
                if (recipient != null) {
                    JsonObject copy = message.deepCopy();
                    copy.addProperty("itemId", newId());
                    copy.remove("bccRecipients");
                    store(recipient, "Inbox", copy);
                }
            }
        }
    }

    private static void store(JsonObject box, String folderDisplayName, JsonObject message) {
        for (JsonElement f : box.getAsJsonArray("folders")) {
            if (f.getAsJsonObject().get("displayName").getAsString().equals(folderDisplayName)) {
                message.addProperty("folderId", f.getAsJsonObject().get("folderId").getAsString());
                box.getAsJsonArray("messages").add(message);
                return;
            }
        }
    }

    private JsonObject attachmentByLink(String link) {
        for (JsonObject box : mailboxes.values()) {
            for (JsonElement m : box.getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                if (message.has("attachments")) {
                    for (JsonElement a : message.getAsJsonArray("attachments")) {
                        if (link.equals(text(a.getAsJsonObject(), "link"))) {
                            return a.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static List<JsonObject> inFolder(JsonObject box, String folderId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : box.getAsJsonArray("messages")) {
            if (folderId.equals(text(m.getAsJsonObject(), "folderId"))) {
                found.add(m.getAsJsonObject());
            }
        }
        return found;
    }

    private static int unread(JsonObject box, String folderId) {
        int n = 0;
        for (JsonObject message : inFolder(box, folderId)) {
            if (message.get("isRead").getAsInt() == 0) {
                n++;
            }
        }
        return n;
    }

    private static String folderName(JsonObject box, String folderId) {
        for (JsonElement f : box.getAsJsonArray("folders")) {
            if (folderId.equals(text(f.getAsJsonObject(), "folderId"))) {
                return text(f.getAsJsonObject(), "displayName");
            }
        }
        return null;
    }

    private static JsonObject find(JsonObject box, String itemId) {
        for (JsonElement m : box.getAsJsonArray("messages")) {
            if (itemId.equals(text(m.getAsJsonObject(), "itemId"))) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> ids(JsonObject body) {
        List<String> ids = new ArrayList<>();
        if (body.has("itemIds") && body.get("itemIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("itemIds")) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static String newId() {
        return "m-" + UUID.randomUUID();
    }
}
