package app.core.mail.util;

import java.util.Locale;

/**
 * Mail address helpers.
 */
public class EmailUtils {

    /**
     * The key of an address: trimmed, lower case ("" for null).
     */
    public static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }
}
