/*
 * Computes MD5 digests and writes them as lowercase hex. getMD5(String) encodes the text as UTF-8
 * and calls getMD5(byte[], true), returning an empty string if that step throws, for example on
 * null input. getMD5Digest does its own hex conversion on bytes in the platform default charset
 * and returns null on failure.
 */
package meeting.confcloud.cn.bizaudiosdk.utils;

import java.security.MessageDigest;

public class MD5Tool {

    /**
     * 获取MD5
     */
    public static String getMD5(String value) {

        String result = "";
        try {
            result = getMD5(value.getBytes("UTF-8"), true);
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static String getMD5Digest(String value) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = value.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended to an int, and >>> 4 followed by & 0xf keeps only its
                // high four bits. For byte -1 (0xff) both lookups give index 15, writing "ff".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * fullLength 为 true 时返回32位，否则返回中间16位
     */
    public static String getMD5(byte[] val, boolean fullLength) {
        String digestStr = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(val);
            byte[] m = md5.digest();
            StringBuffer digest = new StringBuffer("");
            for (int i = 0; i < m.length; i++) {
                int _byte = m[i];
                // Adding 256 maps signed bytes into 0..255, so -1 becomes 255 ("ff"). Values below
                // 16 get a leading zero so each byte gives two digits, e.g. 10 gives "0a".
                if (_byte < 0) {
                    _byte += 256;
                }
                if (_byte < 16) {
                    digest.append("0");
                }
                digest.append(Integer.toHexString(_byte));
            }
            if (fullLength) {
                digestStr = digest.toString();
            } else {
                // Characters 8 to 23 of the 32-digit string, which are the 16 hex digits for
                // digest bytes 4 to 11.
                digestStr = digest.toString().substring(8, 24);
            }
        } catch (Exception e) {

        }
        return digestStr;
    }
}
