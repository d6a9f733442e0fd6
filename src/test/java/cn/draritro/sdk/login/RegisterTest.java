/*
 * Account registration from the login page's fast-register button. The plain form pre-fills a name
 * that passes ValidatorUtil.isRegisterName and will not submit until the agreement box is ticked.
 * After a successful register it logs a register event under the TeaAgent tag and logs in as the
 * new account. Without fast_register_switch 0 the real-name form appears and checks the ID number
 * first. With register mode 2, a real-name page follows registration before the login callback
 * fires.
 */
package cn.draritro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.util.ValidatorUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RegisterTest extends LoginTestBase {

    @Test
    public void accountRegisterWithAgreement() {
        // fast_register_switch 0 selects the plain form with kkk_register_account_* views; the
        // real-name test leaves it unset and gets the real-name form.
        server.setInitValue("fast_register_switch", 0);
        openLogin();
        click("kkk_login_account_fast_register");
        String name = ((TextView) view("kkk_register_account_username")).getText().toString();
        assertTrue(ValidatorUtil.isRegisterName(name));
        click("kkk_register_account_register");
        // The agreement is not ticked yet, so registration is refused with this toast.
        waitToast("请勾选<同意3k游戏网络服务协议>");

        openAgreement("kkk_register_account_agreement");

        ((CheckBox) view("kkk_register_acceptAgreement")).setChecked(true);
        click("kkk_register_account_register");
        waitToast("账号注册成功");
        assertEquals(0, code);
        // The exact message shows the event type is account registration and its flag is true.
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").stream().anyMatch(l -> l.msg.equals("onEventRegister account register true")));
        // The uid reported to the game is the one the server gave the pre-filled name.
        assertEquals(String.valueOf(server.account(name).uid), uid);
    }

    @Test
    public void realNameAccountRegisterChecksIdNumber() {
        openLogin();
        click("kkk_login_account_fast_register");
        type("kkk_register_real_name", "张三");
        // A five-digit ID number makes the submit fail with the ID-format toast; the full-length
        // number then succeeds.
        type("kkk_register_real_name_id_number", "12345");
        openAgreement("kkk_register_real_name_agreement");
        ((CheckBox) view("kkk_register_acceptAgreement")).setChecked(true);
        click("kkk_register_real_name_account_register");
        waitToast("身份证格式错误");
        type("kkk_register_real_name_id_number", "11010519491231002X");
        click("kkk_register_real_name_account_register");
        waitToast("账户实名注册成功");
        assertEquals(0, code);
        // The generated user name is read from the form after registration to look the account up
        // on the server.
        String name = ((TextView) view("kkk_register_real_account_name_username")).getText().toString();
        assertEquals(1, server.account(name).realNameStatus);
    }

    @Test
    public void registerModeTwoAsksForRealNameAfterRegister() {
        server.setInitValue("fast_register_switch", 0);
        server.setRegisterMode(2);
        openLogin();
        click("kkk_login_account_fast_register");
        String name = ((TextView) view("kkk_register_account_username")).getText().toString();
        ((CheckBox) view("kkk_register_acceptAgreement")).setChecked(true);
        click("kkk_register_account_register");
        // The real-name page appears only after the register reply, and the login callback has not
        // fired yet, so code is still -1.
        TestSupport.waitFor(() -> view("kkk_real_name_add_name") != null);
        assertEquals(-1, code);
        type("kkk_real_name_add_name", "李四");
        type("kkk_real_name_add_id_number", "11010519491231002X");
        click("kkk_real_name_add_commit");
        waitToast("实名验证成功");
        assertEquals(0, code);
        // Verification happens after registration in this mode, and the server marks the account
        // as verified.
        assertEquals(1, server.account(name).realNameStatus);
    }
}
