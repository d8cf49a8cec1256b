/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding, turning ciphertext into Base64 text and
 * back again. A static block builds one SecretKey from the bytes of keyString and one shared
 * Cipher. encrypt and decrypt re-init that Cipher on every call, and on any failure they return an
 * empty string instead of throwing. getEncryptionDecryption lazily creates a single instance.
 */
package meeting.confcloud.cn.bizaudiosdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionDecryption {
    //定义秘钥字符串
    public static String keyString = "AES_KEY_16_BYTES";
    public static SecretKey secretKey; //创建密钥
    public static Cipher cipher;//创建Cipher，获得加解密对象
    public static EncryptionDecryption encryptionDecryption = null;
    static {
        // If building the key or the Cipher fails, the exception is dropped and cipher stays null.
        // encrypt and decrypt then fail inside their own try blocks and return empty strings.
        try {
            //生成密钥
            secretKey = new SecretKeySpec(keyString.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
        }
    }

    /**
     * 去掉换行符和回车符
     */
    public static String filter(String str) {
        // Keeps every character except line feed and carriage return, so "ab\r\ncd" becomes
        // "abcd"; a null str throws NullPointerException.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != '\n' && c != '\r') {
                sb.append((CharSequence) str.subSequence(i, i + 1));
            }
        }
        return new String(sb);
    }

    public static EncryptionDecryption getEncryptionDecryption() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (encryptionDecryption == null) {
            synchronized (EncryptionDecryption.class) {
                if (encryptionDecryption == null) {
                    try {
                        encryptionDecryption = new EncryptionDecryption();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return encryptionDecryption;
    }

    public static void main(String[] args) {
        try {
            EncryptionDecryption encryptionDecryption = EncryptionDecryption.getEncryptionDecryption();
            //需要加/解密的字符串
            String mStringParams = "111111aA";
            System.out.println("需要加密解密字符串：" + mStringParams);
            String keyParam = encryptionDecryption.encrypt(mStringParams);
            System.out.println("加密结果：" + keyParam);
            String keyParamS = encryptionDecryption.decrypt(keyParam);
            System.out.println("解密结果：" + keyParamS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解密
     */
    public String decrypt(String mStringParams) throws Exception {
        String mReturn = "";
        try {
            //采用base64算法进行解码
            byte[] encrypt = Base64.decode(mStringParams, Base64.NO_WRAP);
            //初始化Cipher
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Runs on the shared Cipher that init has just put in DECRYPT_MODE. The init before it
            // is needed because encrypt leaves the same Cipher in ENCRYPT_MODE.
            byte[] decrypt = cipher.doFinal(encrypt);
            //转换成需要的类型
            mReturn = new String(decrypt, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            mReturn = "";
        }
        return mReturn;
    }

    /**
     * 加密
     */
    public String encrypt(String mStringParams) {
        String mReturn = "";
        try {
            //初始化Cipher
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            //加密，需要的格式是字节数组
            byte[] result = cipher.doFinal(mStringParams.getBytes("UTF-8"));
            //采用base64算法进行编码
            mReturn = filter(new String(Base64.encode(result, Base64.NO_WRAP), "UTF-8"));
        } catch (Exception e) {
        }
        return mReturn;
    }
}
