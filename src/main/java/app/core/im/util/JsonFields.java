package app.core.im.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Lenient reads of JSON fields: a missing or null field gives null (or 0); an object or array
 * read as a string gives its JSON text.
 */
public final class JsonFields {

    private JsonFields() {
    }

    public static JsonArray getJsonArray(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static String getAsString(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static String getString(JsonObject o, String key) {
        return o == null ? null : getAsString(o.get(key));
    }

    public static long getLong(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static int getInt(JsonObject o, String key) {
        return (int) getLong(o, key);
    }
}
