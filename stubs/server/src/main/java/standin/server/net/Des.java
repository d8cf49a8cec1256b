package standin.server.net;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the login password as the app encrypts it (AlgorithmUtils.DES.encryptString(appKey,
 * password)): DES/ECB/PKCS5Padding keyed by the first 8 bytes of the app key's UTF-8 form
 * (zero-padded), Base64 text.
 */
final class Des {
    private Des() {
    }

    /**
     * The plain text, or null when the text is not such a cipher text of this key.
     */
    static String decrypt(String key, String base64) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
