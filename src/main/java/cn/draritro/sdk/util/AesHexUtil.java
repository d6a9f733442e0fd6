/*
 * Encrypts strings with AES in CBC mode without cipher padding and returns uppercase hex, and
 * reverses the process. The plaintext is zero-filled to a whole block before encryption, and
 * decryption strips trailing zero bytes. The key is the password's default-charset bytes and the
 * IV comes from IvGenerator.generateIv for the same password, so decryption needs the password
 * used to encrypt. Both directions print the stack trace and return null if any step throws.
 */
package cn.draritro.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHexUtil {

    public static String encryptAes(String content, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();

            byte[] dataBytes = content.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds up to the next block multiple. With the 16-byte AES block, a 20-byte text
            // gives 20 % 16 = 4, so 12 bytes are added for a total of 32.
            if (plaintextLength % blockSize != 0) {
                plaintextLength += (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            // The extra bytes keep their zero value from allocation; these are the zeros
            // decryptAes strips.
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            // AES needs a 16, 24 or 32-byte key; any other length makes init throw, and the method
            // then returns null.
            SecretKeySpec keyspec = new SecretKeySpec(password.getBytes(), "AES");
            String iv = IvGenerator.generateIv(password);
            // CBC needs a 16-byte IV; any other length also makes init throw.
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);
            return toHexString(encrypted);
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }

    public static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Masking with 0xFF turns signed bytes into 0..255, so byte -1 becomes "ff" and then
            // "FF". Single-digit values such as 10 give "a", which is padded to "0A".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            buffer.append(hex.toUpperCase());
        }
        return buffer.toString();
    }

    public static byte[] hexToBytes(String hexString) {
        // An empty string yields null, which makes doFinal in decryptAes throw, so decryptAes
        // returns null.
        if (hexString.length() < 1)
            return null;
        else {
            byte[] result = new byte[hexString.length() / 2];
            for (int i = 0; i < hexString.length() / 2; i++) {
                int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
                // Two hex digits form one byte. For "FF", 15*16+15 = 255, which casts to byte -1.
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        }
    }

    public static String decryptAes(String content, String password) {
        try {
            byte[] encrypted = hexToBytes(content);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec(password.getBytes(), "AES");
            String iv = IvGenerator.generateIv(password);
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            byte[] original = cipher.doFinal(encrypted);
            // encryptAes pads with zero bytes; they are not part of the text
            int length = original.length;
            while (length > 0 && original[length - 1] == 0) {
                length--;
            }
            // Decodes with the platform default charset, the same one encryptAes used in getBytes.
            return new String(original, 0, length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
