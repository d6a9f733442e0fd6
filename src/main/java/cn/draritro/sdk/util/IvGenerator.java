/*
 * Derives a 16-character key from a source string, and an IV that is that key reversed.
 */
package cn.draritro.sdk.util;

public class IvGenerator {

    /**
     * 从64位的md5+md5串中取16位AES密钥: 第8位起每隔两位取一位
     */
    public static String generate(String source) {
        StringBuilder key = new StringBuilder();
        // Reads the characters at indices 8, 10, …, 38, so the source needs at least 39
        // characters, or charAt throws.
        for (int i = 8; key.length() < 16; i += 2) {
            key.append(source.charAt(i));
        }
        return key.toString();
    }

    /**
     * 由密钥得到16位IV: 密钥倒序
     */
    public static String generateIv(String key) {
        return new StringBuilder(key).reverse().toString();
    }
}
