/*
 * Checks where LoginActivity's help and forget-password buttons lead, and how WebviewPageActivity
 * behaves. With gm_url set as shown, help and forget-password open WebviewPageActivity on
 * page/help and page/forget_password. When the server also returns GM detail text, help shows a
 * dialog with that text and starts no page. The last test builds WebviewPageActivity directly and
 * reaches its views by child position.
 */
package cn.draritro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.draritro.sdk.WebviewPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends LoginTestBase {

    private void assertPage(String button, String url) {
        click(button);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webview_url").endsWith(url));
        // Pages opened from the login form carry flag 1; the default of 0 in getIntExtra makes a
        // missing extra fail the check.
        assertEquals(1, page.getIntExtra("flag", 0));
    }

    @Test
    public void helpAndForgetPasswordOpenInitUrls() {
        server.setInitValue("gm_url", "");
        openLogin();
        assertPage("kkk_login_account_help", "page/help");
        assertPage("kkk_login_account_forget_password", "page/forget_password");
    }

    @Test
    public void gmDetailOpensDialogInstead() {
        server.setInitValue("gm_url", "");
        server.setGmDetail("客服QQ: 10000");
        openLogin();
        click("kkk_login_account_help");
        // Help starts no activity in this case.
        assertNull(shadowOf(login).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        int msgId = login.getResources().getIdentifier("tv_msg", "id", login.getPackageName());
        assertEquals("客服QQ: 10000", ((TextView) dialog.findViewById(msgId)).getText().toString());
        // Clicking btn_ok must dismiss the dialog.
        dialog.findViewById(login.getResources().getIdentifier("btn_ok", "id", login.getPackageName())).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void webPageLoadsUrlAndCloses() {
        Intent intent = new Intent(game, WebviewPageActivity.class).putExtra("webview_url", "http://localhost/page/x").putExtra("flag", 1);
        WebviewPageActivity page = Robolectric.buildActivity(WebviewPageActivity.class, intent).setup().get();
        // The first child of the content frame is the page layout: child 1 is the WebView, and the
        // first child of child 0 closes the page.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView must load exactly the url passed in webview_url.
        assertEquals("http://localhost/page/x", shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl());
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }
}
