/*
 * Encrypts and decrypts message bytes with AES in CBC mode and no padding, using the AppConfig emk
 * key unless the caller passes its own key. It also derives the local chat database's directory
 * name, file name and password for the current MIMClient user. Whether the app counts as a
 * development build decides whether the directory name and the built password are empty strings or
 * real values.
 */
package app.message;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.api.utils.Md5Util;

import app.data.manager.AppConfig;
import app.core.im.config.common.CommonConfig;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MessageCrypto {

    /**
     * The same IV array is passed to both encryptAes and decryptAes, so data must be decrypted
     * with the same IV it was encrypted with.
     */
    public static final byte[] IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * AES解密 算法工作模式：CBC 填充模式：NoPadding 偏移量：16个0
     */
    public static byte[] decryptAes(byte[] aesEncrypt, String aesKey) throws Exception {
        // The UTF-8 bytes of the key string must be 16, 24 or 32 bytes long to form an AES key;
        // any other length makes cipher.init throw.
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
        IvParameterSpec iv = new IvParameterSpec(IV);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        // With NoPadding the input must be a whole number of 16-byte blocks, and the output keeps
        // any trailing zero bytes that encryptAes added.
        return cipher.doFinal(aesEncrypt);
    }

    public static byte[] decrypt(byte[] aesEncrypt) throws Exception {
        return decryptAes(aesEncrypt, AppConfig.getInstance().emk());
    }

    /**
     * AES加密 算法工作模式：CBC 填充模式：NoPadding 偏移量：16个0
     */
    public static byte[] encryptAes(byte[] content, String key) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        IvParameterSpec iv = new IvParameterSpec(IV);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        // zero-pad up to the next full block, always adding at least one byte
        int len = content.length;
        // For 20 bytes the buffer is (20/16+1)*16 = 32. For exactly 16 bytes it is also 32, and
        // for an empty input it is 16, so the cipher always gets whole blocks.
        byte[] paded = new byte[(len / 16 + 1) * 16];
        System.arraycopy(content, 0, paded, 0, len);

        byte[] ret = cipher.doFinal(paded);

        return ret;
    }

    public static byte[] encrypt(byte[] content) throws Exception {
        return encryptAes(content, AppConfig.getInstance().emk());
    }

    public static String getDbDirName() {
        return sanitizePackageName(AppConfig.getInstance().packageName());
    }

    public static String sanitizePackageName(String packageName) {
        return isDevEnvironment(packageName) ? "" : packageName;
    }

    public static String md5WithSalt(String input) {
        String salt = AppConfig.getInstance().r123();
        return Md5Util.getMd5(input + salt);
    }

    public static String getDbFileName() {
        return String.format("im_%s.db", MIMClient.getEmpId());
    }

    public static String getDbPassword() {
        // A password saved in local common config under a key made from the employee id wins over
        // the derived one.
        String std = CommonConfig.getInstance().getLocalCommon(String.format(Locale.getDefault(), "common_user_db_pwd_%s", MIMClient.getEmpId()));
        // With no saved value, the password is the salted MD5 of the employee id, or an empty
        // string in a development build.
        return ImTextUtils.isEmpty(std) ? buildPassword(MIMClient.getEmpId(), AppConfig.getInstance().packageName()) : std;
    }

    public static String buildPassword(String empId, String packageName) {
        return isDevEnvironment(packageName) ? "" : md5WithSalt(empId);
    }

    /**
     * An isDevVersion flag set on the MIMClient builder overrides the package-name test. Otherwise
     * the lowercased name must end in one of the listed suffixes; for example "com.x.appuat"
     * counts and "com.x.app" does not, and an empty name gives false.
     */
    public static boolean isDevEnvironment(String packageName) {
        if (MIMClient.getBuilder() != null && MIMClient.getBuilder().isDevVersion != null) {
            return MIMClient.getBuilder().isDevVersion;
        }
        boolean isDev = false;
        if (!ImTextUtils.isEmpty(packageName)) {
            String env = packageName.toLowerCase(Locale.getDefault());
            if (env.endsWith("test") ||
                    env.endsWith("uat") ||
                    env.endsWith("poc") ||
                    env.endsWith("demo") ||
                    env.endsWith("dev") ||
                    env.endsWith("sit") ||
                    env.endsWith("test5")) {
                isDev = true;
            }
        }
        return isDev;
    }
}
