/*
 * Normalises empty strings and hides the soft keyboard, either at once or by wiring a whole view
 * tree. In the wired tree, touching any view that is not an EditText takes focus and hides the
 * keyboard.
 */
package cn.draritro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtil {
    public static String nullToEmpty(String str) {
        // Both null and "" come back as "".
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, there is no window token to use and nothing is hidden.
            View view = activity.getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setupKeyboardHiding(final Activity activity, final View target) {
        // EditText views get no listener, so touching them leaves focus and the keyboard alone.
        if (!(target instanceof EditText)) {
            target.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Moving focus to the touched view takes it away from any EditText.
                    target.requestFocus();
                    target.setFocusableInTouchMode(true);
                    InputUtil.hideKeyboard(activity);
                    // Returning false lets the view's own touch handling, such as clicks and
                    // scrolling, still run.
                    return false;
                }
            });
        }

        // Groups get a listener themselves and then each child is visited recursively, so the
        // whole subtree is covered.
        if (target instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) target).getChildCount(); ++i) {
                View innerView = ((ViewGroup) target).getChildAt(i);
                setupKeyboardHiding(activity, innerView);
            }
        }

    }
}
