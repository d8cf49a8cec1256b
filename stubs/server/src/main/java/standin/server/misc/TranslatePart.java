package standin.server.misc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Http;
import standin.server.StandInServer;

/**
 * The translation part of the stand-in server (the app's TranslateRestClient, under
 * translate/v5/app/): the target languages and a word-for-word translation from the seed's
 * "translate" glossary (English words to each language's; a word it doesn't know stays as it
 * is, and for Chinese and Japanese the words go without spaces).
 */
public final class TranslatePart implements StandInServer.Part {
    private static final Pattern WORD = Pattern.compile("[A-Za-z']+|[^A-Za-z']+");
    private JsonObject section;
    private StandInServer server;

    @Override
    public void start(StandInServer server) {
        this.server = server;
        section = server.seed().json().getAsJsonObject("translate");
        server.http().createContext("/translate/v5/app/language/support", exchange -> {
            if (signedIn(exchange)) {
                Http.ok(exchange, section.get("languages"));
            }
        });
        server.http().createContext("/translate/v5/app/trans", this::translate);
    }

    private boolean signedIn(HttpExchange exchange) throws IOException {
        if (server.sessions().get(exchange.getRequestHeaders().getFirst("accessToken")) == null) {
            Http.fail(exchange, 401, "token invalid");
            return false;
        }
        return true;
    }

    /** POST {body, targetLanguage}: {translated}. */
    private void translate(HttpExchange exchange) throws IOException {
        if (!signedIn(exchange)) {
            return;
        }
        JsonObject params = Http.jsonBody(exchange);
        String body = params.has("body") ? params.get("body").getAsString() : "";
        String target = params.has("targetLanguage") ? params.get("targetLanguage").getAsString() : "";
        JsonObject glossary = section.getAsJsonObject("glossary");
        if (!glossary.has(target)) {
            Http.fail(exchange, 400, "can't translate into " + target);
            return;
        }
        JsonObject words = glossary.getAsJsonObject(target);
        boolean noSpaces = target.startsWith("zh") || target.startsWith("ja");
        StringBuilder out = new StringBuilder();
        Matcher matcher = WORD.matcher(body);
        while (matcher.find()) {
            String token = matcher.group();
            JsonElement word = words.get(token.toLowerCase(Locale.ROOT));
            if (word != null) {
                out.append(word.getAsString());
            } else {
                out.append(noSpaces && token.isBlank() ? "" : token);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("translated", out.toString());
        Http.ok(exchange, result);
    }
}
