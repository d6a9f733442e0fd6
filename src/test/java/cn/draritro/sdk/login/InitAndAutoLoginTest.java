/*
 * Covers the notice shown after init and the timed auto-login. With notices on, init shows a
 * TipsDialog when the notice has no image and a ConfirmDialog with an image otherwise, and both
 * open the notice-detail WebviewPageActivity from the game activity. The auto-login tests save a
 * last user to the app files, open login and step the main looper. This shows the login firing
 * between 1.9 and 2.1 seconds, and shows that switching account stops it.
 */
package cn.draritro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.WebviewPageActivity;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.ui.TipsDialog;
import cn.draritro.sdk.util.ConfirmDialog;
import cn.draritro.sdk.util.UserInfoReader;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InitAndAutoLoginTest extends LoginTestBase {

    @SuppressWarnings("unchecked")
    private <T> T dialogView(Dialog dialog, String name) {
        // Looks the view up through the game activity's resources, because these dialogs appear
        // after init, before any LoginActivity is built.
        return (T) dialog.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    private void assertDetailPage() {
        Intent page = nextStarted(game);
        assertEquals(WebviewPageActivity.class.getName(), page.getComponent().getClassName());
        // The detail page is a WebviewPageActivity whose url ends in page/notice_detail.
        assertTrue(page.getStringExtra("webview_url").endsWith("page/notice_detail"));
    }

    @Test
    public void initShowsTipsNoticeWithoutImage() {
        server.setNotice(true);
        server.setNoticeImage(false);
        init();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("开服公告", ((TextView) dialogView(dialog, "kkk_dialog_title")).getText().toString());
        assertEquals("查看详情", ((TextView) dialogView(dialog, "kkk_dialog_action")).getText().toString());
        ((TextView) dialogView(dialog, "kkk_dialog_action")).performClick();
        assertDetailPage();
        // Two notice_report requests must reach the server by the end of this flow; polling covers
        // their arrival after the click.
        TestSupport.waitFor(() -> server.received("notice_report").size() == 2);
    }

    @Test
    public void initShowsImageNoticeThatOpensDetail() {
        server.setNotice(true);
        init();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialogView(dialog, "kkk_notice_image");
        // The notice image is filled in later, so the test clicks it only once a drawable is set.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        image.performClick();
        assertDetailPage();
        // Opening the detail from the image also dismisses the notice dialog.
        assertTrue(!dialog.isShowing());
    }

    private void saveLastUser() {
        server.addAccount("player01", "pass123", null);
        AccountInfo info = new AccountInfo();
        info.setUserName("player01");
        info.setPassword("pass123");
        // Writes to the same accounts file the login page reads its last user from, so the
        // auto-login view shows player01.
        UserInfoReader.getInstance(game.getFilesDir() + File.separator + "kkk_user_info.properties").saveAccount(info);
    }

    @Test
    public void autoLoginAfterTwoSeconds() {
        saveLastUser();
        openLogin();
        assertEquals("player01", ((TextView) view("kkk_login_auto_username")).getText().toString());
        // After 1.9 s of main-looper time the auto-login has not fired and code is still -1;
        // another 0.2 s, 2.1 s in all, lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(-1, code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitToast("自动登录成功");
        assertEquals(0, code);
    }

    @Test
    public void switchAccountCancelsAutoLogin() {
        saveLastUser();
        openLogin();
        click("kkk_login_auto_change_account");
        assertEquals("player01", ((TextView) view("kkk_login_account_username")).getText().toString());
        // Idling 3 s, well past the 2 s point, brings no toast and leaves code at -1, so the
        // change-account click cancelled the pending auto-login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(-1, code);
    }
}
