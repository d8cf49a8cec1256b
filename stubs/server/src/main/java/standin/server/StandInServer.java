/*
 * Stand-in for the app's own servers, which can't be had: one small HTTP server on 127.0.0.1
 * (the JDK's HttpServer) that answers just the endpoints the app's jobs call, computing each
 * answer from the request and from data held in memory, loaded from seed.json (users with their
 * passwords, departments, the server configuration). The app reaches it through the hosts of its
 * assets file build_config.properties.
 *
 * Run it alone with main() (port argument, default 18080); tests start it in-process with
 * start(port) (0 = a free port) and stop it with stop().
 *
 * Adding a part (e.g. the IM server): write a class that implements StandInServer.Part in its own
 * package, create its HTTP contexts in start() with server.http().createContext(path, handler)
 * and open any sockets of its own there (close them in stop()), and add its constructor to PARTS
 * below. Http has the helpers for form/query parameters and Result answers; Seed the seed data
 * (seed().json() for sections of its own); Sessions the MUC logins (user of an accessToken).
 */
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import standin.server.im.ImPart;
import standin.server.mail.MailPart;
import standin.server.meeting.MeetingPart;
import standin.server.misc.AssistantPart;
import standin.server.misc.MrmPart;
import standin.server.misc.FavoritesPart;
import standin.server.misc.LuckyMoneyPart;
import standin.server.misc.MipPart;
import standin.server.misc.NetDiskPart;
import standin.server.misc.ServiceNoPart;
import standin.server.misc.StickerPart;
import standin.server.misc.TranslatePart;
import standin.server.net.NetPart;
import standin.server.net.WebPart;
import standin.server.org.OrgPart;
import standin.server.search.SearchPart;
import standin.server.ui.UiPart;
import standin.server.work.WorkPart;

public final class StandInServer {
    /**
     * One part of the server: its HTTP contexts and any sockets of its own.
     */
    public interface Part {
        void start(StandInServer server) throws IOException;

        default void stop() {
        }
    }

    /**
     * The parts, in start order.
     */
    private static final List<Supplier<Part>> PARTS = List.of(NetPart::new, ImPart::new, OrgPart::new, WorkPart::new,
            MeetingPart::new, MailPart::new, LuckyMoneyPart::new, NetDiskPart::new, StickerPart::new, MipPart::new,
            FavoritesPart::new, TranslatePart::new, UiPart::new, AssistantPart::new,
            MrmPart::new,
            ServiceNoPart::new,
            () -> new SearchPart(uid -> ImPart.current().history(uid)),
            WebPart::new);

    public static final int DEFAULT_PORT = 18080;

    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Seed seed;
    private final Sessions sessions = new Sessions();
    private final List<Part> parts = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        seed = Seed.load();
    }

    /**
     * Starts the server on 127.0.0.1:port (0 = a free port whose next two ports, the IM part's
     * sockets, are free too); a running one is stopped first.
     */
    public static synchronized StandInServer start(int port) throws IOException {
        stop();
        for (int attempt = 1; ; attempt++) {
            StandInServer server = new StandInServer(port);
            try {
                for (Supplier<Part> factory : PARTS) {
                    Part part = factory.get();
                    part.start(server);
                    server.parts.add(part);
                }
            } catch (BindException | IllegalArgumentException e) {
                server.close();
                if (port != 0 || attempt == 20) {
                    throw e;
                }
                continue;
            }
            server.http.start();
            running = server;
            return server;
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private void close() {
        for (Part part : parts) {
            part.stop();
        }
        http.stop(0);
        executor.shutdownNow();
    }

    public HttpServer http() {
        return http;
    }

    /** Serves exactly this path with the handler; a longer path under it answers 404. */
    public void context(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            if (!exchange.getRequestURI().getPath().equals(path)) {
                Http.send(exchange, 404, "{}");
                return;
            }
            handler.handle(exchange);
        });
    }

    public Seed seed() {
        return seed;
    }

    public Sessions sessions() {
        return sessions;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:<port>/", what the app's settings name as "server".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on " + server.baseUrl());
    }
}
