package com.melletix.k9.mail.internet;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * MIME header helpers.
 */
public class MimeUtility {

    /**
     * Unfolds a header value (drops its line breaks) and decodes its encoded words (RFC 2047).
     */
    public static String unfoldAndDecode(String value) {
        if (value == null) {
            return null;
        }
        String unfolded = value.replaceAll("\r?\n", "");
        try {
            return javax.mail.internet.MimeUtility.decodeText(unfolded);
        } catch (UnsupportedEncodingException e) {
            return unfolded;
        }
    }

    /**
     * A parameter of a header value such as {@code attachment; filename="a.txt"}; with a null name,
     * the value before the first ';'. Null when absent.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        String[] parts = header.split(";");
        if (name == null) {
            return parts[0].trim();
        }
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /**
     * Whether a MIME type matches a pattern whose parts may be "*" (e.g. "text/*").
     */
    public static boolean mimeTypeMatches(String mimeType, String matchAgainst) {
        if (mimeType == null || matchAgainst == null) {
            return false;
        }
        String regex = matchAgainst.toLowerCase(Locale.US).replace(".", "\\.").replace("*", ".*").replace("+", "\\+");
        return mimeType.toLowerCase(Locale.US).matches(regex);
    }
}
