package app.core.im.message;

import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.network.SocketClient;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Turns a request into a frame of the chat socket: the request's JSON in UTF-8 after a 4-byte
 * big-endian length.
 */
public final class RequestEncoder {

    private static final Gson GSON = new Gson();

    private RequestEncoder() {
    }

    public static byte[] encode(BaseInfo<?> request) {
        return SocketClient.frame(GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
    }
}
