/*
 * Checks that the AES key and IV come from the MD5 of a timestamp, that they are fixed-length,
 * repeatable and different for each timestamp, and that LoginHelper.decryptData opens a reply
 * whose "d" was encrypted with the key from its own "ts". Robolectric supplies the Android Context
 * that LoginHelper needs.
 */
package cn.draritro.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.draritro.sdk.ui.account.LoginHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void keyAndIvAreDerivedFromTheTimestampMd5() {
        // Fixes the digest format as the standard MD5 of "abc" in lowercase hex, so the key input
        // below is 32 hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncoderUtil.encodeByMD5("abc"));
        String md5 = EncoderUtil.encodeByMD5("1700000000");
        // The key input is the digest written twice (64 characters), and the result is held to 16
        // characters.
        String key = IvGenerator.generate(md5 + md5);
        // The IV is derived from the key, not from the timestamp directly.
        String iv = IvGenerator.generateIv(key);
        assertEquals(16, key.length());
        assertEquals(16, iv.length());
        assertNotEquals(key, iv);
        // deterministic: the server derives the same pair from the same timestamp
        assertEquals(key, IvGenerator.generate(md5 + md5));
        assertNotEquals(key, IvGenerator.generate(EncoderUtil.encodeByMD5("1700000001") + EncoderUtil.encodeByMD5("1700000001")));
    }

    @Test
    public void decryptDataOpensAReplySealedLikeTheServerDoes() throws Exception {
        String ts = "1712345678901";
        String md5 = EncoderUtil.encodeByMD5(ts);
        JSONObject data = new JSONObject().put("username", "player01").put("session_id", 4321).put("msg", "实名认证通过");
        String d = AesHexUtil.encryptAes(data.toString(), IvGenerator.generate(md5 + md5));
        // Uppercase hex whose length is a multiple of 32 means whole 16-byte AES blocks.
        assertTrue(d.matches("[0-9A-F]+") && d.length() % 32 == 0);
        assertFalse(d.contains("player01"));
        // Same shape as a server reply: code, msg, and data holding "d" and "ts".
        String reply = new JSONObject().put("code", 0).put("msg", "ok")
                .put("data", new JSONObject().put("d", d).put("ts", ts)).toString();

        Context context = RuntimeEnvironment.getApplication();
        // decryptData takes the whole reply text and returns the plaintext JSON text.
        JSONObject opened = new JSONObject(new LoginHelper(context).decryptData(reply));
        assertEquals("player01", opened.getString("username"));
        assertEquals(4321, opened.getInt("session_id"));
        assertEquals("实名认证通过", opened.getString("msg"));

        // a reply stamped with another time opens into something else
        String wrongTs = new JSONObject(reply).put("data", new JSONObject().put("d", d).put("ts", "1")).toString();
        assertFalse(new LoginHelper(context).decryptData(wrongTs).contains("player01"));
    }
}
