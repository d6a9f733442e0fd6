/*
 * Static helpers for the account screens: whole-string regex checks for login names, registration
 * names, passwords, phone numbers and ID card numbers, a random lowercase string generator, and
 * two window helpers that hide the system bars or read the fullscreen flag. The checks are
 * independent except that isRegisterName builds on isLoginName, and no method keeps state between
 * calls.
 */
package cn.draritro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.Random;

public class ValidatorUtil {
    /**
     * The flags are combined once so callers OR a single mask into a view's existing visibility
     * bits. The sticky flag makes bars that were swiped into view hide again by themselves.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static boolean isLoginName(String name) {
        // String.matches must cover the whole input, so "player01" passes, while "abc1" (four
        // characters) and "ab_cd" (underscore) fail. Null gives false before any match is tried.
        return name != null && name.matches("[A-Za-z0-9]{5,20}");
    }

    public static boolean isRegisterName(String name) {
        // Adds the rule of at least one letter and at least one digit: "player01" passes, but
        // "player" and "12345" fail.
        return isLoginName(name) && name.matches(".*[A-Za-z].*") && name.matches(".*[0-9].*");
    }

    public static boolean isPassword(String pwd) {
        // The same character set as login names, but six to twenty long, so "pass12" is the
        // shortest length that passes.
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,20}");
    }

    public static boolean isPhone(String phone) {
        // Eleven digits in all with a leading 1, e.g. "13800000001"; spaces, dashes or a "+86"
        // prefix fail.
        return phone != null && phone.matches("1[0-9]{10}");
    }

    public static boolean isIdCard(String idCard) {
        // Seventeen digits, then a digit or an upper-case X; a trailing lower-case x fails.
        return idCard != null && idCard.matches("[0-9]{17}[0-9X]");
    }

    /**
     * 随机生成8位字母开头、数字结尾的小写串, 可作账号也可作密码
     */
    public static String generateRandomString() {
        String letters = "abcdefghijklmnopqrstuvwxyz";
        // The middle characters come from 36 symbols (26 letters plus 10 digits), while the first
        // is a letter only.
        String chars = letters + "0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        builder.append(letters.charAt(random.nextInt(letters.length())));
        for (int i = 0; i < 6; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        // append(int) writes the decimal text, which is one character because nextInt(10) is 0 to
        // 9. The result is therefore always eight characters, e.g. "k3x9ab27".
        builder.append(random.nextInt(10));
        return builder.toString();
    }

    public static void setupDecorView(View decorView) {
        if (decorView != null) {
            // OR keeps whatever visibility bits the view already had; a null view is ignored.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | IMMERSIVE_FLAGS);
        }
    }

    public static void adjustPopupContent(View contentView) {
        setupDecorView(contentView);
    }

    public static boolean needsDialogStyle(Context context, Context appContext) {
        // Only an Activity has a window whose flags can be read; any other context, including
        // null, gives false.
        if (context instanceof Activity) {
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }
        return false;
    }
}
