package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers of the stand-in server's handlers: request parameters and the app's Result answers
 * ({"code", "msg", "data"}, code 0 = success).
 */
public final class Http {
    private static final Gson GSON = new Gson();

    private Http() {
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    /**
     * The parameters of an application/x-www-form-urlencoded body.
     */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        return decode(body(exchange));
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        return body.isBlank() ? new JsonObject() : GSON.fromJson(body, JsonObject.class);
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void ok(HttpExchange exchange, Object data) throws IOException {
        result(exchange, 0, "", data);
    }

    public static void fail(HttpExchange exchange, int code, String msg) throws IOException {
        result(exchange, code, msg, null);
    }

    public static void result(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) {
            result.add("data", GSON.toJsonTree(data));
        }
        send(exchange, 200, result.toString());
    }

    public static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
