package standin.server.misc;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import standin.server.Http;
import standin.server.StandInServer;
import standin.server.ui.UiPart;

/**
 * The sticker part of the stand-in server (the app's StickerCore, under sticker/v5/app/): the
 * sticker packages of the seed's "stickers" section, for signed-in users, and their pictures.
 */
public final class StickerPart implements StandInServer.Part {
    @Override
    public void start(StandInServer server) {
        JsonElement packages = JsonParser.parseString(server.seed().json().get("stickers").toString()
                .replace("${server}", server.baseUrl()));
        server.http().createContext("/sticker/v5/app/packages", exchange -> {
            if (server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken")) == null) {
                Http.fail(exchange, 401, "token invalid");
                return;
            }
            Http.ok(exchange, packages);
        });
        // the pictures of the packages and stickers (sticker/<id>.png): one colour of the id each
        server.http().createContext("/sticker/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/sticker/".length());
            byte[] png = UiPart.png(UiPart.color(name));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
    }
}
