/*
 * Test of the float ball after a login through the login screen. It waits for the init icon
 * download, logs in and checks the ball's bitmap and hidden red dot. Then it turns a server flag
 * on and checks that the dot appears after a red-dot update. Finally it clicks the ball, checks
 * the click counter and the started AccountActivity, and opens that activity to check which tabs
 * it shows. State flows from the server config through login into the float view and the centre.
 */
package cn.draritro.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.login.LoginTestBase;
import cn.draritro.sdk.ui.floatview.FloatViewManager;
import cn.draritro.sdk.util.PrefsUtil;
import cn.draritro.sdk.util.StorageUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The float ball the game gets after logging in through SdkCenterManger. */
public class FloatBallTest extends LoginTestBase {

    private View gameView(String name) {
        // Views of the ball live in the game's activity, not in an SDK activity, so they are
        // looked up there by name.
        return game.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    @Test
    public void ballShowsRedDotAndOpensCentreWithItsTabs() throws Exception {
        server.addAccount("player31", "pass123", null);
        // With tweet_show 0 in the login config, the centre opened at the end shows the hot tab
        // hidden and the gift tab visible.
        server.loginConfig.put("tweet_show", 0);
        // Both red-dot flags start off, so the dot is hidden after login.
        FloatViewManager.getInstance().updateRedDot(false, false);
        openLogin();
        File iconFile = StorageUtil.getCacheFile(0, KkkService.initResult.getIcon().getUrl());
        // The icon must be cached before login, so the ball is built from the downloaded bitmap,
        // which the BitmapDrawable check confirms.
        TestSupport.waitFor(() -> iconFile.exists());
        type("kkk_login_account_username", "player31");
        type("kkk_login_account_password", "pass123");
        click("kkk_login_account_login");
        TestSupport.waitFor(() -> code == 0);
        View icon = gameView("kkk_float_icon");
        View dot = gameView("kkk_float_red_dot");
        assertTrue(((ImageView) icon).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, dot.getVisibility());

        // Only the second flag is turned on. The dot is set on a later callback, hence the wait.
        server.setRedDot(false, true);
        KkkService.redDotUpdate(game);
        TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        ((View) icon.getParent()).performClick();
        assertEquals(1, PrefsUtil.getInt(game, "log_0_0"));
        Intent intent = nextStarted(game);
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        View hot = centre.findViewById(centre.getResources().getIdentifier("kkk_tab_hot", "id", centre.getPackageName()));
        View gift = centre.findViewById(centre.getResources().getIdentifier("kkk_tab_gift", "id", centre.getPackageName()));
        assertEquals(View.GONE, hot.getVisibility());
        assertEquals(View.VISIBLE, gift.getVisibility());
    }
}
