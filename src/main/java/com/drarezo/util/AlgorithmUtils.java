/*
 * Static helpers for hashing and encryption, grouped in nested classes. Every text is turned into
 * bytes as UTF-8, and every cipher result travels as Base64 without line breaks. The MD5 helper
 * also supplies the raw digest that MdCipher uses as its AES key. Crypto provider failures surface
 * as IllegalStateException, except in decryptString, which returns null instead.
 */
package com.drarezo.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers of the app.
 */
public final class AlgorithmUtils {
    private AlgorithmUtils() {
    }

    /** MD5 digests as 32 lower-case hex digits. */
    public static final class MD5 {
        private MD5() {
        }

        /**
         * Unlike the cipher methods, a null text throws NullPointerException here rather than
         * returning null.
         */
        public static String getMd5(String text) {
            MessageDigest md = digest();
            return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        }

        /** Digest of the file's content; null when it cannot be read. */
        public static String getMd5(File file) {
            MessageDigest md = digest();
            // The file is read in 8 KB chunks, so it never has to fit in memory, and
            // try-with-resources closes the stream even when a read fails.
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    md.update(buffer, 0, n);
                }
            } catch (IOException e) {
                return null;
            }
            return hex(md.digest());
        }

        /**
         * Returns the 16 raw digest bytes; MdCipher uses them as a 128-bit AES key.
         */
        static byte[] raw(String text) {
            return digest().digest(text.getBytes(StandardCharsets.UTF_8));
        }

        private static MessageDigest digest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                // The checked exception is wrapped so that callers need not handle it.
                throw new IllegalStateException(e);
            }
        }

        private static String hex(byte[] bytes) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes its high nibble, then its low nibble, as lower-case hex. The
                // 0xf mask drops sign extension: byte -1 (0xff) gives "ff", and byte 10 gives
                // "0a".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        }
    }

    /**
     * DES (ECB, PKCS5 padding) with the first 8 bytes of the key's UTF-8 form (zero-padded),
     * the result in Base64: how a password travels to the login server.
     */
    public static final class DES {
        private DES() {
        }

        /**
         * A null text gives null, while a null key throws NullPointerException.
         */
        public static String encryptString(String key, String text) {
            if (text == null) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                // copyOf fits the key to DES's 8 bytes: longer keys are cut, and shorter ones get
                // zero bytes. For example, "abc" becomes a, b, c and five zero bytes.
                byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Reversible encryption of values kept on the device (AES/CBC, a random IV before the
     * cipher text, Base64).
     */
    public static final class MdCipher {
        /**
         * The key is built once when the class loads, from the 16-byte MD5 digest, which makes it
         * an AES-128 key.
         */
        private static final SecretKeySpec KEY = new SecretKeySpec(MD5.raw("drarezo"), "AES");

        private MdCipher() {
        }

        public static String encryptString(String text) {
            if (text == null) {
                return null;
            }
            try {
                // A fresh random IV per call means the same text encrypts differently each time,
                // and decryptString reads the IV back from the front.
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                // The layout is the IV followed by the cipher text. A 5-byte text pads to one
                // 16-byte block, so 32 bytes are Base64-encoded.
                byte[] out = Arrays.copyOf(iv, iv.length + body.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The text encryptString was given; null for null or a value it did not make. */
        public static String decryptString(String encrypted) {
            if (encrypted == null) {
                return null;
            }
            try {
                byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
                // Input no longer than the IV cannot hold a cipher block, so it is rejected before
                // decrypting.
                if (in.length <= 16) {
                    return null;
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The first 16 bytes are the IV that encryptString wrote, and the rest is the
                // cipher text.
                cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
                return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
