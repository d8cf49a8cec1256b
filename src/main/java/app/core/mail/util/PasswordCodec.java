package app.core.mail.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The backend keeps a mail account's password Base64-encoded: it is sent so (registering the
 * account) and comes back so (the account list); the account's store URI holds it plain.
 */
public class PasswordCodec {

    public static String encode(String password) {
        return password == null ? null : Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return encoded == null ? null : new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
