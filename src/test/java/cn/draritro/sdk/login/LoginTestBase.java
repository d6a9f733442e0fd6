/*
 * Shared setup and helpers for the login tests. Before each test it resets TestSupport, takes the
 * server, turns notices off and builds a plain Activity that acts as the game. init and openLogin
 * call SdkCenterManger. openLogin stores the five values from the login callback in fields and
 * builds LoginActivity from the intent the game started. The view helpers search that
 * LoginActivity, so openLogin must run before view, type, click or openAgreement.
 */
package cn.draritro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.SdkCenterManger;
import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.WebviewPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** A game activity, SdkCenterManger init/login against the stand-in server, and view helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    protected StandInServer server;
    protected Activity game;
    protected LoginActivity login;
    /**
     * -1 means no login result has arrived yet; tests read 0 as success.
     */
    protected int code = -1;
    /**
     * Set by the login callback registered in openLogin, and null until it runs.
     */
    protected String uid, timestamp, sign, msg;

    @Before
    public void startServer() {
        TestSupport.reset();
        server = TestSupport.server();
        // Notices are off by default so that init shows no dialog; the notice tests turn them back
        // on.
        server.setNotice(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    protected void init() {
        // A one-element array lets the lambda store the init result code; it stays at -1 until the
        // init callback runs.
        final int[] result = {-1};
        SdkCenterManger.getInstance().init(game, false, (c, m) -> result[0] = c);
        // Waits for any code of 0 or more, so this returns on a failed init as well as a
        // successful one.
        TestSupport.waitFor(() -> result[0] >= 0);
    }

    /** Init, then the game's login call; the started LoginActivity is built and returned. */
    protected LoginActivity openLogin() {
        init();
        SdkCenterManger.getInstance().login(game, (c, u, t, s, m) -> {
            code = c;
            uid = u;
            timestamp = t;
            sign = s;
            msg = m;
        });
        // The login call only starts LoginActivity from the game; Robolectric records the intent
        // without creating the activity, so the test builds it from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return login;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String name) {
        // Views are found by resource entry name through getIdentifier, so tests name ids as plain
        // strings.
        return (T) login.findViewById(login.getResources().getIdentifier(name, "id", login.getPackageName()));
    }

    protected void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    protected void click(String name) {
        view(name).performClick();
    }

    protected void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on the agreement link opens the agreement; a later tap elsewhere on the text opens nothing. */
    protected void openAgreement(String name) {
        TextView text = view(name);
        ((Spanned) text.getText()).getSpans(9, 15, ClickableSpan.class)[0].onClick(text);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webview_url").endsWith("page/agreement"));
        // A click on the TextView outside the span must start no activity, which the null check
        // below proves.
        text.performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    protected Intent nextStarted(Activity activity) {
        // Polls with peek so the intent is not consumed while waiting, then takes it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
