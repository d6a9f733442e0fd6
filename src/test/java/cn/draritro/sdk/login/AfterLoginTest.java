/*
 * Checks the prompts shown after a successful account login when the server asks for phone binding
 * or real-name verification. confirmPrompt logs in, waits for the TipsDialogNew and clicks its
 * action, expects AccountActivity to start with code still -1, and then hands a result code back
 * to LoginActivity. Each test checks the "type" extra chosen for its prompt and that the login
 * callback reports 0 once that result arrives.
 */
package cn.draritro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.ui.TipsDialogNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AfterLoginTest extends LoginTestBase {

    /** Logs in, confirms the prompt and answers the opened account page with resultCode. */
    private Intent confirmPrompt(int resultCode) {
        server.addAccount("player01", "pass123", null);
        openLogin();
        type("kkk_login_account_username", "player01");
        type("kkk_login_account_password", "pass123");
        click("kkk_login_account_login");
        // The prompt appears only after the login reply, so the test polls until the latest dialog
        // is a TipsDialogNew.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialogNew);
        ShadowDialog.getLatestDialog().findViewById(login.getResources().getIdentifier("kkk_dialog_action", "id", login.getPackageName())).performClick();
        Intent page = nextStarted(login);
        assertEquals(AccountActivity.class.getName(), page.getComponent().getClassName());
        // No login result is reported while the account page is open; code is still the initial
        // -1.
        assertEquals(-1, code);
        // receiveResult delivers resultCode to LoginActivity's onActivityResult for this page, and
        // that result is what lets the login complete.
        shadowOf(login).receiveResult(page, resultCode, null);
        return page;
    }

    @Test
    public void bindPhonePromptContinuesOnResultZero() {
        server.setPhoneBindCfg(1);
        // Phone-binding config 1 opens the page with type "0"; answering 0 ends the login with
        // code 0.
        assertEquals("0", confirmPrompt(0).getStringExtra("type"));
        assertEquals(0, code);
    }

    @Test
    public void realNamePromptEndsInLoginOnResultTwo() {
        server.setLoginRealNameCfg(1);
        // Real-name config 1 opens the page with type "2"; answering 2 also ends the login with
        // code 0.
        assertEquals("2", confirmPrompt(2).getStringExtra("type"));
        assertEquals(0, code);
    }
}
