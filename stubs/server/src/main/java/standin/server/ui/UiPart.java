package standin.server.ui;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.server.Http;
import standin.server.Seed;
import standin.server.StandInServer;

/**
 * Stands in for the server's head photos of users (what com.branoro.glide.McUri names as a
 * user's head): GET /muc/v5/app/emp/photo?uid=..&appKey=.. answers a PNG of one colour made from
 * the uid (the same uid, the same colour), or 404 for a uid or app key the seed does not hold.
 */
public final class UiPart implements StandInServer.Part {
    static final String PHOTO = "/muc/v5/app/emp/photo";
    static final int SIZE = 96;

    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        server.http().createContext(PHOTO, this::photo);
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
        byte[] png = png(color(user.uid));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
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
