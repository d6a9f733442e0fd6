/*
 * Drives the account-login form of LoginActivity through the LoginTestBase helpers. Each test
 * seeds the server or the accounts file, then opens login through init and the game's login call.
 * It types into views found by resource name, clicks, waits for a toast and checks the values the
 * login callback stored in the base class. A success must fill code, uid, timestamp and sign and
 * finish the activity, while a refusal leaves code at -1 and the activity open. The saved-accounts
 * test works the popup list read from the app's files directory and deletes rows through each
 * row's delete icon.
 */
package cn.draritro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.util.UserInfoReader;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.server.StandInServer;

public class AccountLoginTest extends LoginTestBase {

    @Test
    public void registeredUserLogsIn() {
        StandInServer.Account account = server.addAccount("player01", "pass123", null);
        openLogin();
        type("kkk_login_account_username", "player01");
        type("kkk_login_account_password", "pass123");
        click("kkk_login_account_login");
        waitToast("账号登录成功");
        // code starts at -1 in LoginTestBase, so 0 here proves the login callback ran and reported
        // success.
        assertEquals(0, code);
        assertEquals(String.valueOf(account.uid), uid);
        assertEquals("登录成功", msg);
        // The test does not fix the values of timestamp and sign; it only requires both to be
        // non-empty.
        assertTrue(!timestamp.isEmpty() && !sign.isEmpty());
        assertTrue(login.isFinishing());
        // the saved account stays in the app's own files, not on shared storage, and no register is reported
        assertEquals("pass123", UserInfoReader.getInstance(login).readAccounts().get(0).getPassword());
        assertFalse(new File(Environment.getExternalStorageDirectory(), login.getPackageName() + "/kkk_user_info.properties").exists());
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").stream().noneMatch(l -> l.msg.startsWith("onEventRegister")));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        server.addAccount("player01", "pass123", null);
        openLogin();
        click("kkk_login_account_login");
        // With both fields empty the form is refused with this toast.
        waitToast("用户名密码不能为空");
        type("kkk_login_account_username", "player01");
        type("kkk_login_account_password", "wrong99");
        click("kkk_login_account_login");
        waitToast("账号登录失败, 密码错误");
        // After the wrong password code is still -1 and the activity is not finishing, so the user
        // can try again.
        assertEquals(-1, code);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void savedAccountsArePickedAndDeleted() {
        // This is the same file the login page reads, so accounts written here appear in its
        // selection list.
        String path = RuntimeEnvironment.getApplication().getFilesDir() + File.separator + "kkk_user_info.properties";
        saveAccount(path, "olduser1", "oldpw1");
        saveAccount(path, "newuser2", "newpw2");
        openLogin();
        // Leaves the auto-login view for the account form, where the select button lives.
        click("kkk_login_auto_change_account");
        click("kkk_login_account_select");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The list is newest first, so newuser2 sits at position 0 and olduser1, saved first, at
        // position 1.
        list.performItemClick(null, 1, 1);
        assertEquals("olduser1", ((EditText) view("kkk_login_account_username")).getText().toString());
        assertEquals("oldpw1", ((EditText) view("kkk_login_account_password")).getText().toString());

        // Deleting row 0 removes newuser2 from the file and leaves one account; the next row 0 is
        // then olduser1.
        deleteRow(list, 0);
        assertEquals(1, UserInfoReader.getInstance(path).readAccounts().size());
        deleteRow(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, UserInfoReader.getInstance(path).readAccounts().size());
        // With every saved account deleted, the username field is expected to be empty after
        // select is clicked again.
        click("kkk_login_account_select");
        assertEquals("", ((EditText) view("kkk_login_account_username")).getText().toString());
    }

    private void saveAccount(String path, String name, String password) {
        AccountInfo info = new AccountInfo();
        info.setUserName(name);
        info.setPassword(password);
        UserInfoReader.getInstance(path).saveAccount(info);
    }

    private void deleteRow(ListView list, int position) {
        // Gets the row view for this position from the adapter and clicks its delete icon; the
        // asserts after each call show that the account leaves both the file and the adapter.
        View row = list.getAdapter().getView(position, null, list);
        ((ImageView) row.findViewById(login.getResources().getIdentifier("kkk_login_select_item_delete", "id", login.getPackageName()))).performClick();
    }
}
