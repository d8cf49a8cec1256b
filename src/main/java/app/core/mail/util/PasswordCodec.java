package app.core.mail.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The backend sends a mail account's password Base64-encoded (its account list).
 */
public class PasswordCodec {

    public static String decode(String encoded) {
        return encoded == null ? null : new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
