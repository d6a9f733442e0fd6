/*
 * Returns the MD5 of the string's UTF-8 bytes as lowercase hex. On any failure it logs the error
 * and returns null.
 */
package cn.draritro.sdk.util;

import java.security.MessageDigest;

public class EncoderUtil {

    public static String encodeByMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // The 16-byte digest becomes 32 hex characters.
            return AesHexUtil.toHexString(digest).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
