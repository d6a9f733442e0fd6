/*
 * Typed getters and setters over one private SharedPreferences file. Missing keys read as 0, 0L,
 * false or "". Every write uses apply, which updates the in-memory values at once and writes to
 * disk in the background.
 */
package cn.draritro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Every key of this class shares this one file.
     */
    private static final String PREFS_NAME = "kkk_sdk_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean isNoticeShown(Context context, int uid) {
        // The key is built from the uid, e.g. uid 42 gives "notice_shown_42". An unset key reads
        // as true, so the notice is on until the user turns it off.
        return getPrefs(context).getBoolean("notice_shown_" + uid, true);
    }

    public static void setNoticeShown(Context context, int uid, boolean shown) {
        getPrefs(context).edit().putBoolean("notice_shown_" + uid, shown).apply();
    }
}
