/*
 * Gson adapter that reads an Integer leniently: numbers and numeric strings are parsed as a double
 * and cast to int, while empty, unreadable or non-scalar values become null.
 */
package app.core.im.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an integer sent as a number or as a string ("120", "120.0"); an empty or unreadable value
 * is null.
 */
public class LenientIntegerAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
            // nextString also accepts a NUMBER token and returns its text, so both kinds go
            // through one parse.
            String s = in.nextString().trim();
            try {
                // The cast truncates toward zero, so "120.7" becomes 120.
                return s.isEmpty() ? null : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Skipping consumes a boolean, object or array whole, so the reader stays in step with the
        // following fields.
        in.skipValue();
        return null;
    }
}
