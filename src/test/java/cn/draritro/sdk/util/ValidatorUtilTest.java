/*
 * Checks the input rules in ValidatorUtil at their length and character limits, and checks that
 * generated strings pass both the register-name and password rules. It also checks the window
 * helpers on a real Robolectric activity: needsDialogStyle depends on the context being the
 * activity and on FLAG_FULLSCREEN, and setupDecorView sets the immersive system UI flags.
 */
package cn.draritro.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorUtilTest {

    @Test
    public void inputRulesAcceptOnlyWhatTheToastsDescribe() {
        // login name: 5-20 letters or digits
        assertTrue(ValidatorUtil.isLoginName("abcde"));
        // Twenty characters is the longest name accepted.
        assertTrue(ValidatorUtil.isLoginName("12345678901234567890"));
        assertFalse(ValidatorUtil.isLoginName("abcd"));
        // Twenty-one characters is one over the limit.
        assertFalse(ValidatorUtil.isLoginName("123456789012345678901"));
        // An underscore is outside letters and digits.
        assertFalse(ValidatorUtil.isLoginName("abc_de"));
        // register name: 5-20, letters and digits both present
        assertTrue(ValidatorUtil.isRegisterName("abc12"));
        // Letters only fail, even at a valid length.
        assertFalse(ValidatorUtil.isRegisterName("abcdef"));
        assertFalse(ValidatorUtil.isRegisterName("123456"));
        // Both kinds are present, but four characters is below the minimum of five.
        assertFalse(ValidatorUtil.isRegisterName("a1b2"));
        // password: 6-20 letters or digits
        assertTrue(ValidatorUtil.isPassword("abc123"));
        // Five characters is one short of the password minimum.
        assertFalse(ValidatorUtil.isPassword("abc12"));
        assertFalse(ValidatorUtil.isPassword("abc 123"));
        // Twenty-one characters is one over the maximum.
        assertFalse(ValidatorUtil.isPassword("a23456789012345678901"));
        // phone: 11 digits starting with 1
        assertTrue(ValidatorUtil.isPhone("13800138000"));
        assertFalse(ValidatorUtil.isPhone("23800138000"));
        // Only ten digits.
        assertFalse(ValidatorUtil.isPhone("1380013800"));
        assertFalse(ValidatorUtil.isPhone("1380013800a"));
        // id card: 17 digits then a digit or X
        assertTrue(ValidatorUtil.isIdCard("110101199003071234"));
        // An uppercase X is accepted as the final character.
        assertTrue(ValidatorUtil.isIdCard("11010119900307123X"));
        assertFalse(ValidatorUtil.isIdCard("11010119900307123"));
        // X is allowed only in the last position.
        assertFalse(ValidatorUtil.isIdCard("1101011990030712X4"));
        // generated names are usable both as register name and as password
        for (int i = 0; i < 200; i++) {
            // Two hundred draws make it likely that a string of only letters or only digits would
            // be caught.
            String s = ValidatorUtil.generateRandomString();
            assertTrue(s, ValidatorUtil.isRegisterName(s) && ValidatorUtil.isPassword(s));
        }
        assertNotEquals(ValidatorUtil.generateRandomString(), ValidatorUtil.generateRandomString());
    }

    @Test
    public void fullScreenWindowsGetTheDialogStyleAndImmersiveFlags() {
        // setup() takes the activity through create, start and resume, so it has a window and a
        // decor view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app theme is full screen
        assertTrue(ValidatorUtil.needsDialogStyle(activity, activity));
        // The application context gives false even when the window is full screen, so the context
        // must be the activity itself.
        assertFalse(ValidatorUtil.needsDialogStyle(activity.getApplicationContext(), activity));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With the flag cleared, the same pair gives false, so the check reads the window's
        // current flags.
        assertFalse(ValidatorUtil.needsDialogStyle(activity, activity));

        View decor = activity.getWindow().getDecorView();
        ValidatorUtil.setupDecorView(decor);
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking checks only these three bits, so other visibility bits already set do not affect
        // the test.
        assertEquals(flags, decor.getSystemUiVisibility() & flags);
    }
}
