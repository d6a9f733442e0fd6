/*
 * Tests for the account centre that AccountTestBase opens after a real login. They cover the
 * account tab labels and counter, the three customer-service outcomes, the switch-account confirm
 * dialog, the hot tab's web page, and the notice bar. Each test logs in first, opens the activity
 * on page 3, then clicks views by resource name and checks texts, started intents, dialogs and
 * broadcasts.
 */
package cn.draritro.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.entry.InitResult;
import cn.draritro.sdk.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StandInServer;

/** The account tab, its notice bar, customer service, switching account and the hot tab. */
public class AccountCentreTest extends AccountTestBase {

    @Test
    public void accountPageShowsUserAndBindLabel() throws Exception {
        StandInServer.Account account = login("player11", "13800000011");
        // Page 3 opens the account tab, as the title check confirms.
        open(3);
        assertEquals("账号", text("kkk_account_title"));
        assertEquals("登录名称:player11", text("kkk_tv_3k_account"));
        assertEquals("账号ID:" + account.uid, text("kkk_tv_3k_id"));
        assertEquals("解绑手机", text("tv_bind_phone"));
        // Opening the tab counts one view under "log_account_my".
        assertEquals(1, PrefsUtil.getInt(app, "log_account_my"));
    }

    @Test
    public void customerServiceOpensPageOrDialog() throws Exception {
        login("player12", null);
        open(3);
        // With the init's customer-service URL set, the click opens that URL in the web page
        // activity.
        v("kkk_ll_go_gm").performClick();
        assertEquals(BASE + "page/customer_service", openedUrl());
        assertEquals(View.VISIBLE, v("kkk_account_bottom").getVisibility());

        // Emptying the URL and fetching init again makes the click open the gm page instead, which
        // is the session's gm URL.
        server.setInitValue("customer_service_url", "");
        init();
        v("kkk_ll_go_gm").performClick();
        assertEquals(BASE + "page/gm", openedUrl());
        assertEquals(View.VISIBLE, v("kkk_account_bottom").getVisibility());

        // Once a customer-service text is set, the click shows a dialog instead of opening a page.
        // The HTML tag is rendered away, so "<b>10000</b>" reads as plain "10000", and no activity
        // is started.
        server.setInitValue("customer_service_text", "客服QQ: <b>10000</b>");
        init();
        v("kkk_ll_go_gm").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("客服QQ: 10000", text(dialog.findViewById(id("tv_msg"))));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, v("kkk_account_bottom").getVisibility());
    }

    @Test
    public void switchAccountBroadcastsAndCloses() throws Exception {
        login("player13", null);
        open(3);
        v("kkk_ll_change_user").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("切换账号提示", text(dialog.findViewById(id("kkk_hint_title"))));
        // Cancel only closes the dialog and leaves the centre open.
        dialog.findViewById(id("kkk_hint_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        v("kkk_ll_change_user").performClick();
        // Confirm sends the change-user broadcast and finishes the centre.
        ShadowDialog.getLatestDialog().findViewById(id("kkk_hint_confirm")).performClick();
        assertEquals("cn.draritro.change.user", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hotTabShowsHotPage() throws Exception {
        login("player14", null);
        open(3);
        v("kkk_tab_hot").performClick();
        assertEquals("热点", text("kkk_account_title"));
        // The hot tab puts its WebView as the first child of the content container.
        WebView web = (WebView) ((ViewGroup) v("kkk_account_content")).getChildAt(0);
        assertEquals(BASE + "page/hot", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, PrefsUtil.getInt(app, "log_account_hot"));
    }

    @Test
    public void noticeBarTextAndTargets() throws Exception {
        login("player15", null);
        open(3);
        assertEquals(View.VISIBLE, v("rl_notice").getVisibility());
        assertEquals("绑定手机, 账号更安全", text("tv_notice"));

        InitResult init = KkkService.initResult;
        // Under the default action type, each notice target names a tab: clicking the bar switches
        // to it. Going back to the account tab each time brings the notice bar back for the next
        // click.
        String[] targets = {"hot", "package", "gonglue"};
        String[] titles = {"热点", "礼包", "攻略"};
        for (int i = 0; i < targets.length; i++) {
            init.noticeTarget = targets[i];
            v("tv_notice").performClick();
            assertEquals(titles[i], text("kkk_account_title"));
            v("kkk_tab_account").performClick();
        }

        // Action type 2 treats the target as a URL. It opens in the web page activity, or with a
        // plain ACTION_VIEW intent once noticeOpenType is 1.
        init.noticeActionType = 2;
        init.noticeTarget = BASE + "page/event";
        v("tv_notice").performClick();
        assertEquals(BASE + "page/event", openedUrl());
        init.noticeOpenType = 1;
        v("tv_notice").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BASE + "page/event", view.getDataString());
    }

    @Test
    public void closedNoticeBarStaysHiddenForThatUidOnly() throws Exception {
        login("player16", null);
        open(3);
        // Closing the bar hides it, and it stays hidden when the centre is opened again for the
        // same uid.
        v("iv_notice_close").performClick();
        assertEquals(View.GONE, v("rl_notice").getVisibility());
        open(3);
        assertEquals(View.GONE, v("rl_notice").getVisibility());

        // A different account gets a new uid, so its bar shows again.
        login("player17", null);
        open(3);
        assertEquals(View.VISIBLE, v("rl_notice").getVisibility());
    }
}
