package standin.server.misc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import standin.server.Http;
import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;

/**
 * The red-packet part of the stand-in server (the app's com.branoro.luckymoney REST client,
 * under lm/v5/app/redEnvelope/). Users pay red packets from their balance (seed "luckymoney"
 * section, yuan); a red packet is split into its shares when it is made (type 1 lucky and 3
 * directional: random shares of the amount, each at least 0.01; type 2 normal: amount each), and
 * each grab takes the next share into the grabber's balance, once per user, directional ones only
 * for their receivers. The lists and summaries are computed from the red packets and grabs kept.
 * Amounts are in cents inside, yuan with two decimals on the wire.
 */
public final class LuckyMoneyPart implements StandInServer.Part {
    static final int TOKEN_INVALID = 401;
    static final int BAD_REQUEST = 400;
    static final int NOT_ALLOWED = 403;
    static final int NOT_FOUND = 404;
    static final int BALANCE_LOW = 4001;
    static final int NONE_LEFT = 4002;
    static final long MAX_CENTS = 20000;

    static final class Grab {
        String jid;
        long cents;
        long time;
    }

    static final class Packet {
        int rid;
        String sender;
        String sid;
        int type;
        int quantity;
        long cents;
        String greeting;
        String coverId;
        long time;
        List<String> receivers = new ArrayList<>();
        /** The shares not taken yet, in the order they go. */
        List<Long> shares = new ArrayList<>();
        List<Grab> grabs = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Long> balances = new ConcurrentHashMap<>();
    private final Map<Integer, Packet> packets = new LinkedHashMap<>();
    private JsonElement covers;
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        JsonObject section = server.seed().json().getAsJsonObject("luckymoney");
        for (Map.Entry<String, JsonElement> balance : section.getAsJsonObject("balances").entrySet()) {
            balances.put(balance.getKey(), toCents(balance.getValue().getAsString()));
        }
        covers = JsonParser.parseString(section.get("covers").toString().replace("${server}", server.baseUrl()));
        String base = "/lm/v5/app/redEnvelope/";
        server.context(base + "create", this::create);
        server.context(base + "grab", this::grab);
        server.context(base + "detail", this::detail);
        server.context(base + "received", this::received);
        server.context(base + "received/statistics", this::receivedStatistics);
        server.context(base + "sent", this::sent);
        server.context(base + "sent/statistics", this::sentStatistics);
        server.context(base + "covers", exchange -> {
            if (uid(exchange, null) != null) {
                Http.ok(exchange, covers);
            }
        });
    }

    /** The signed-in user, who must be jid when one is given; null after answering. */
    private String uid(HttpExchange exchange, Map<String, String> params) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (session == null) {
            Http.fail(exchange, TOKEN_INVALID, "token invalid");
            return null;
        }
        String jid = params == null ? null : params.get("jid");
        if (jid != null && !jid.equals(session.user.uid)) {
            Http.fail(exchange, NOT_ALLOWED, "not the signed-in user");
            return null;
        }
        return session.user.uid;
    }

    static long toCents(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).longValueExact();
    }

    static String toYuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private String nameOf(String uid) {
        Seed.User user = server.seed().user(uid);
        return user != null ? user.name : uid;
    }

    /** POST jid, sid, type, quantity, amount, greeting, coverId, receivers: the new red packet. */
    private void create(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.form(exchange);
        String uid = uid(exchange, p);
        if (uid == null) {
            return;
        }
        Packet packet = new Packet();
        try {
            packet.type = Integer.parseInt(p.getOrDefault("type", ""));
            packet.cents = toCents(p.getOrDefault("amount", ""));
            if (packet.type == 3) {
                String text = p.getOrDefault("receivers", "");
                packet.receivers = text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
                packet.quantity = packet.receivers.size();
            } else {
                packet.quantity = Integer.parseInt(p.getOrDefault("quantity", ""));
            }
        } catch (NumberFormatException | ArithmeticException e) {
            Http.fail(exchange, BAD_REQUEST, "bad type, quantity or amount");
            return;
        }
        if (packet.type < 1 || packet.type > 3 || packet.quantity < 1 || packet.cents < 1) {
            Http.fail(exchange, BAD_REQUEST, "bad type, quantity or amount");
            return;
        }
        long total = packet.type == 2 ? packet.cents * packet.quantity : packet.cents;
        if (total > MAX_CENTS || total < packet.quantity) {
            Http.fail(exchange, BAD_REQUEST, "a red packet holds 0.01 each to " + toYuan(MAX_CENTS));
            return;
        }
        synchronized (this) {
            long balance = balances.getOrDefault(uid, 0L);
            if (balance < total) {
                Http.fail(exchange, BALANCE_LOW, "balance too low");
                return;
            }
            balances.put(uid, balance - total);
            packet.rid = packets.size() + 1;
            packet.sender = uid;
            packet.sid = p.get("sid");
            packet.greeting = p.get("greeting");
            packet.coverId = p.get("coverId");
            packet.time = System.currentTimeMillis();
            packet.shares = packet.type == 2 ? new ArrayList<>(Collections.nCopies(packet.quantity, packet.cents))
                    : split(total, packet.quantity);
            packet.cents = total;
            packets.put(packet.rid, packet);
            Http.ok(exchange, detailOf(packet, uid, 1, 20));
        }
    }

    /** Random shares of total, each at least one cent, that add up to it. */
    private List<Long> split(long total, int quantity) {
        List<Long> shares = new ArrayList<>();
        long left = total;
        for (int i = quantity; i > 1; i--) {
            // at most twice the mean of what is left, and a cent for each share after this one
            long max = Math.min(left - (i - 1), Math.max(1, 2 * left / i));
            long share = 1 + (long) (random.nextDouble() * max);
            share = Math.min(share, max);
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    /** POST rid, jid: takes the user's share; the red packet as detail answers. */
    private void grab(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.form(exchange);
        String uid = uid(exchange, p);
        if (uid == null) {
            return;
        }
        synchronized (this) {
            Packet packet = packet(p.get("rid"));
            if (packet == null) {
                Http.fail(exchange, NOT_FOUND, "no such red packet");
                return;
            }
            if (packet.type == 3 && !packet.receivers.contains(uid)) {
                Http.fail(exchange, NOT_ALLOWED, "this red packet is for other members");
                return;
            }
            if (packet.grabs.stream().noneMatch(g -> g.jid.equals(uid))) {
                if (packet.shares.isEmpty()) {
                    Http.fail(exchange, NONE_LEFT, "all shares are taken");
                    return;
                }
                Grab grab = new Grab();
                grab.jid = uid;
                grab.cents = packet.shares.remove(0);
                grab.time = System.currentTimeMillis();
                packet.grabs.add(grab);
                balances.merge(uid, grab.cents, Long::sum);
            }
            Http.ok(exchange, detailOf(packet, uid, 1, 20));
        }
    }

    private Packet packet(String rid) {
        try {
            return packets.get(Integer.parseInt(rid == null ? "" : rid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** GET rid, dtlPageIndex (from 1), dtlPageSize, jid. */
    private void detail(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.query(exchange);
        String uid = uid(exchange, q);
        if (uid == null) {
            return;
        }
        synchronized (this) {
            Packet packet = packet(q.get("rid"));
            if (packet == null) {
                Http.fail(exchange, NOT_FOUND, "no such red packet");
                return;
            }
            Http.ok(exchange, detailOf(packet, uid, intOf(q.get("dtlPageIndex"), 1), intOf(q.get("dtlPageSize"), 20)));
        }
    }

    private static int intOf(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private JsonObject detailOf(Packet packet, String uid, int pageIndex, int pageSize) {
        JsonObject data = new JsonObject();
        data.addProperty("rid", String.valueOf(packet.rid));
        data.addProperty("senderJid", packet.sender);
        data.addProperty("senderName", nameOf(packet.sender));
        data.addProperty("type", packet.type);
        data.addProperty("quantity", packet.quantity);
        data.addProperty("amount", toYuan(packet.cents));
        data.addProperty("greeting", packet.greeting);
        data.addProperty("coverId", packet.coverId);
        data.addProperty("createTime", packet.time);
        data.addProperty("grabbedCount", packet.grabs.size());
        data.addProperty("grabbedAmount", toYuan(packet.grabs.stream().mapToLong(g -> g.cents).sum()));
        data.addProperty("myAmount", packet.grabs.stream().filter(g -> g.jid.equals(uid)).findFirst()
                .map(g -> toYuan(g.cents)).orElse(""));
        List<JsonObject> lines = new ArrayList<>();
        for (Grab grab : packet.grabs) {
            lines.add(line(packet, grab));
        }
        data.add("redEnvelopeDtls", page(lines, pageIndex, pageSize));
        return data;
    }

    /** Whether grab has the largest share of a red packet whose shares are all taken (lucky ones). */
    private static boolean isBest(Packet packet, Grab grab) {
        return packet.type != 2 && packet.shares.isEmpty()
                && packet.grabs.stream().max(Comparator.comparingLong(g -> g.cents)).orElse(null) == grab;
    }

    private JsonObject line(Packet packet, Grab grab) {
        JsonObject line = new JsonObject();
        line.addProperty("rid", String.valueOf(packet.rid));
        line.addProperty("jid", grab.jid);
        line.addProperty("name", nameOf(grab.jid));
        line.addProperty("amount", toYuan(grab.cents));
        line.addProperty("greeting", packet.greeting);
        line.addProperty("type", packet.type);
        line.addProperty("time", grab.time);
        line.addProperty("best", isBest(packet, grab));
        return line;
    }

    private JsonObject page(List<JsonObject> lines, int pageIndex, int pageSize) {
        JsonObject page = new JsonObject();
        page.addProperty("total", lines.size());
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        page.add("list", gson.toJsonTree(lines.subList(Math.min(from, lines.size()), Math.min(from + Math.max(pageSize, 0), lines.size()))));
        return page;
    }

    private static boolean inYear(long time, String year) {
        return year == null || String.valueOf(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).getYear()).equals(year);
    }

    /** The user's grabs in the year, newest first. */
    private List<Object[]> grabsOf(String uid, String year) {
        List<Object[]> result = new ArrayList<>();
        for (Packet packet : packets.values()) {
            for (Grab grab : packet.grabs) {
                if (grab.jid.equals(uid) && inYear(grab.time, year)) {
                    result.add(new Object[]{packet, grab});
                }
            }
        }
        result.sort(Comparator.comparingLong((Object[] pg) -> ((Grab) pg[1]).time).reversed());
        return result;
    }

    private List<Packet> sentBy(String uid, String year) {
        List<Packet> result = new ArrayList<>();
        for (Packet packet : packets.values()) {
            if (packet.sender.equals(uid) && inYear(packet.time, year)) {
                result.add(packet);
            }
        }
        result.sort(Comparator.comparingLong((Packet p) -> p.time).reversed());
        return result;
    }

    /** GET jid, year, pageIndex, pageSize: the shares received. */
    private void received(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.query(exchange);
        String uid = uid(exchange, q);
        if (uid == null) {
            return;
        }
        synchronized (this) {
            List<JsonObject> lines = new ArrayList<>();
            for (Object[] pg : grabsOf(uid, q.get("year"))) {
                JsonObject line = line((Packet) pg[0], (Grab) pg[1]);
                line.addProperty("name", nameOf(((Packet) pg[0]).sender));
                lines.add(line);
            }
            Http.ok(exchange, page(lines, intOf(q.get("pageIndex"), 1), intOf(q.get("pageSize"), 20)));
        }
    }

    /** GET jid, year: {year, count, amount, bestCount} of the shares received. */
    private void receivedStatistics(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.query(exchange);
        String uid = uid(exchange, q);
        if (uid == null) {
            return;
        }
        synchronized (this) {
            List<Object[]> grabs = grabsOf(uid, q.get("year"));
            Predicate<Object[]> best = pg -> isBest((Packet) pg[0], (Grab) pg[1]);
            Http.ok(exchange, statistics(q.get("year"), grabs.size(),
                    grabs.stream().mapToLong(pg -> ((Grab) pg[1]).cents).sum(), (int) grabs.stream().filter(best).count()));
        }
    }

    /** GET jid, year, pageIndex, pageSize: the red packets sent. */
    private void sent(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.query(exchange);
        String uid = uid(exchange, q);
        if (uid == null) {
            return;
        }
        synchronized (this) {
            List<JsonObject> lines = new ArrayList<>();
            for (Packet packet : sentBy(uid, q.get("year"))) {
                JsonObject line = new JsonObject();
                line.addProperty("rid", String.valueOf(packet.rid));
                line.addProperty("jid", packet.sender);
                line.addProperty("name", nameOf(packet.sender));
                line.addProperty("amount", toYuan(packet.cents));
                line.addProperty("greeting", packet.greeting);
                line.addProperty("type", packet.type);
                line.addProperty("quantity", packet.quantity);
                line.addProperty("grabbed", packet.grabs.size());
                line.addProperty("time", packet.time);
                lines.add(line);
            }
            Http.ok(exchange, page(lines, intOf(q.get("pageIndex"), 1), intOf(q.get("pageSize"), 20)));
        }
    }

    /** GET jid, year: {year, count, amount} of the red packets sent. */
    private void sentStatistics(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.query(exchange);
        String uid = uid(exchange, q);
        if (uid == null) {
            return;
        }
        synchronized (this) {
            List<Packet> sent = sentBy(uid, q.get("year"));
            Http.ok(exchange, statistics(q.get("year"), sent.size(), sent.stream().mapToLong(p -> p.cents).sum(), 0));
        }
    }

    private static JsonObject statistics(String year, int count, long cents, int bestCount) {
        JsonObject data = new JsonObject();
        data.addProperty("year", year);
        data.addProperty("count", count);
        data.addProperty("amount", toYuan(cents));
        data.addProperty("bestCount", bestCount);
        return data;
    }
}
