/*
 * Drives the SDK's init and login from a bare game activity under Robolectric and prints what each
 * step produces. A local server is started on port 18730 before anything else. init is called, and
 * the main looper is pumped until the init callback writes its result. login is then called; it
 * only starts LoginActivity, so the test builds that screen from the recorded intent and prints
 * its visible text. The server is stopped in the finally block even when a step throws.
 */
package cn.draritro.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.SdkCenterManger;
import cn.draritro.sdk.api.InitCallBack;
import cn.draritro.sdk.api.LoginCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/**
 * The game's part, run under Robolectric: a plain game activity starts the SDK and opens its login
 * screen against the stand-in server, printing what it gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Empty body: it only gives init and login a real Activity to start the service and the login
     * screen from.
     */
    public static class GameActivity extends Activity {
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(18730);
        try {
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // A one-element array lets the anonymous callback store a result that run can read,
            // since captured locals must be effectively final.
            final String[] init = new String[1];
            SdkCenterManger.getInstance().init(game, false, new InitCallBack() {
                @Override
                public void callback(int code, String msg) {
                    init[0] = code + ", " + msg;
                }
            });
            // Answers posted to the main looper run only when it is idled here. Up to 250 rounds
            // of 20 ms allow about 5 seconds; after that init[0] may still be null and prints as
            // "null".
            for (int i = 0; i < 250 && init[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("init callback: " + init[0]);

            SdkCenterManger.getInstance().login(game, new LoginCallBack() {
                @Override
                public void callback(int code, String uid, String timestamp, String sign, String msg) {
                    System.out.println("login callback: " + code + ", uid " + uid + ", " + msg);
                }
            });
            // Under Robolectric, startActivity launches nothing; the shadow records the intent,
            // and the test builds LoginActivity from it by hand.
            Intent next = shadowOf(game).getNextStartedActivity();
            System.out.println("screen opened: " + next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            printTexts(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first and prints each visible TextView's text, or its hint in brackets
     * when the text is empty. A view that is not VISIBLE returns before the ViewGroup step, so its
     * whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
