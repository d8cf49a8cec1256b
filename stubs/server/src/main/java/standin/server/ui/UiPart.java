package standin.server.ui;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import standin.server.Http;
import standin.server.Seed;
import standin.server.Sessions;
import standin.server.StandInServer;
import standin.server.misc.Multipart;

/**
 * Stands in for the server's head photos of users (what com.branoro.glide.McUri names as a
 * user's head): GET /muc/v5/app/emp/photo?uid=..&appKey=.. answers a PNG of one colour made from
 * the uid (the same uid, the same colour), or 404 for a uid or app key the seed does not hold;
 * a photo the user uploaded (POST /muc/v5/app/emp/uploadPhoto, multipart part "file") replaces it.
 */
public final class UiPart implements StandInServer.Part {
    static final String PHOTO = "/muc/v5/app/emp/photo";
    static final String UPLOAD = "/muc/v5/app/emp/uploadPhoto";
    static final int SIZE = 96;

    private StandInServer server;
    /** the photos the users uploaded, by uid */
    private final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();

    @Override
    public void start(StandInServer server) {
        this.server = server;
        server.http().createContext(PHOTO, this::photo);
        server.http().createContext(UPLOAD, this::upload);
    }

    private void photo(HttpExchange exchange) throws IOException {
        Map<String, String> query = Http.query(exchange);
        Seed.User user = server.seed().user(query.get("uid"));
        String appKey = query.get("appKey");
        if (!exchange.getRequestURI().getPath().equals(PHOTO) || user == null
                || appKey != null && !appKey.isEmpty() && !server.seed().isApp(appKey)) {
            Http.send(exchange, 404, "{}");
            return;
        }
        byte[] png = uploaded.containsKey(user.uid) ? uploaded.get(user.uid) : png(color(user.uid));
        exchange.getResponseHeaders().set("Content-Type", uploaded.containsKey(user.uid) ? "image/*" : "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    /**
     * POST multipart "file", signed in: the user's new head photo; answers UploadPhotoInfo, the
     * photo's address with a stamp of this upload.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Sessions.Session session = server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (!exchange.getRequestURI().getPath().equals(UPLOAD) || session == null) {
            Http.fail(exchange, 401, "token invalid");
            return;
        }
        Multipart.Part file = Multipart.parse(exchange).get("file");
        if (file == null || file.bytes.length == 0) {
            Http.fail(exchange, 400, "no file");
            return;
        }
        uploaded.put(session.user.uid, file.bytes);
        JsonObject info = new JsonObject();
        info.addProperty("headPhoto", server.baseUrl() + PHOTO.substring(1) + "?uid=" + session.user.uid + "&t=" + System.currentTimeMillis());
        Http.ok(exchange, info);
    }

    /**
     * A colour of the uid's hash: its hue from the hash, mid saturation and brightness, so that
     * heads are told apart and white text on them stays readable.
     */
    public static Color color(String uid) {
        float hue = (uid.hashCode() & 0xffff) / (float) 0x10000;
        return Color.getHSBColor(hue, 0.55f, 0.75f);
    }

    public static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = color.getRGB();
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
