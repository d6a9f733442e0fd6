/*
 * Phone login and phone registration in LoginActivity. getCode asks for an SMS code and checks
 * that the button turns into a countdown and stops being clickable. The code typed next is read
 * back from the server for that number. The registration tests also open the agreement link and
 * tick acceptance. They check the account's server-side flags: phoneReg for a plain phone
 * registration, and realNameStatus 1 for the real-name form shown when register_type is 1.
 */
package cn.draritro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import stub.server.StandInServer;

public class PhoneTest extends LoginTestBase {

    private void getCode(String button) {
        click(button);
        waitToast("验证码发送成功, 请注意查收");
        // While counting down, the button text begins with "等待" and the button cannot be clicked
        // again.
        assertTrue(((TextView) view(button)).getText().toString().startsWith("等待"));
        assertTrue(!view(button).isClickable());
    }

    @Test
    public void phoneLoginWithSmsCode() {
        StandInServer.Account account = server.addAccount("phoneuser1", "pass123", "13800000001");
        openLogin();
        click("kkk_login_account_phone_login");
        // A five-digit number is refused with the phone-format toast before any code is sent.
        type("kkk_login_phone_number", "12345");
        click("kkk_login_phone_get_code");
        waitToast("手机号格式错误");
        type("kkk_login_phone_number", "13800000001");
        getCode("kkk_login_phone_get_code");
        // lastSmsCode returns the code the server issued for that number, so the login uses a real
        // code.
        type("kkk_login_phone_code", server.lastSmsCode("13800000001"));
        click("kkk_login_phone_game_login");
        waitToast("手机登录成功");
        assertEquals(0, code);
        assertEquals(String.valueOf(account.uid), uid);
    }

    @Test
    public void phoneRegisterWithSmsCode() {
        openLogin();
        click("kkk_login_account_phone_login");
        click("kkk_login_phone_phone_register");
        type("kkk_register_phone_number", "13900000002");
        getCode("kkk_register_phone_get_code");
        type("kkk_register_phone_code", server.lastSmsCode("13900000002"));
        openAgreement("kkk_register_phone_agreement");
        ((CheckBox) view("kkk_register_acceptAgreement")).setChecked(true);
        click("kkk_register_phone_register");
        waitToast("手机注册成功");
        assertEquals(0, code);
        // The account is stored on the server under the phone number and marked as
        // phone-registered.
        assertTrue(server.account("13900000002").phoneReg);
    }

    @Test
    public void realNamePhoneRegister() {
        // register_type 1 makes the phone register page show its real-name variant, whose views
        // all carry the kkk_register_real_name prefix.
        server.setInitValue("register_type", 1);
        openLogin();
        click("kkk_login_account_phone_login");
        click("kkk_login_phone_phone_register");
        type("kkk_register_real_name_phone_number", "13900000003");
        getCode("kkk_register_real_name_phone_get_code");
        type("kkk_register_real_name_phone_code", server.lastSmsCode("13900000003"));
        type("kkk_register_real_name", "王五");
        type("kkk_register_real_name_id_number", "11010519491231002X");
        openAgreement("kkk_register_real_name_agreement");
        ((CheckBox) view("kkk_register_acceptAgreement")).setChecked(true);
        click("kkk_register_real_name_phone_register");
        waitToast("手机实名注册成功");
        assertEquals(0, code);
        // The server records the submitted name and ID, shown by realNameStatus 1 on the new
        // account.
        assertEquals(1, server.account("13900000003").realNameStatus);
    }
}
