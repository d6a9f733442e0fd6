/*
 * Exercises the AccountActivity pages against the server without going through the login UI.
 * login() parses the server's init data into KkkService.initResult and runs a synchronous
 * ApiClient login so that KkkService.mSession holds the account. open() then builds
 * AccountActivity with an optional "type" extra. submit clears the recorded toasts, clicks and
 * waits for the next toast, so each form step is judged by the exact toast it produces. The tests
 * cover password change, phone bind and unbind, real-name verification, the notice-bar targets,
 * and the result codes set when the page is opened with a type.
 */
package cn.draritro.sdk.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.api.Common3KCallBack;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.entry.InitResult;
import cn.draritro.sdk.ui.account.LoginHelper;
import cn.draritro.sdk.util.UserInfoReader;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** The account centre's own pages against the stand-in server, after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private StandInServer server;
    private Application app;
    private AccountActivity activity;
    /**
     * -1 until realNameOnFinish is called with an age.
     */
    private int realNameAge = -1;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private void login(String user) throws Exception {
        // Sets the static KkkService.initResult from the server's init JSON before logging in; the
        // notice-bar test later changes its noticeTarget field directly.
        KkkService.initResult = InitResult.parse(server.init.toString());
        // Every test account uses password abc123; loginSync returns the raw reply, decryptData
        // turns it into the data parseLoginResult reads, and parsing stores the session.
        String reply = ApiClient.getInstance(app).loginSync(user, "abc123");
        ApiClient.getInstance(app).parseLoginResult(user, 0, new LoginHelper(app).decryptData(reply));
    }

    private AccountActivity open(String type) {
        Intent intent = new Intent(app, AccountActivity.class);
        // Without a type the plain account centre opens; types "0", "1" and "2" open the flows
        // checked in forResultFlowsEndWithTheirCodes.
        if (type != null) {
            intent.putExtra("type", type);
        }
        activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        return activity;
    }

    private AccountInfo saved() {
        return UserInfoReader.getInstance(app.getFilesDir() + File.separator + "kkk_user_info.properties").readUserInfo(app);
    }

    private View v(String name) {
        return activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private void type(String name, String text) {
        ((EditText) v(name)).setText(text);
    }

    private String text(String name) {
        return ((TextView) v(name)).getText().toString();
    }

    /** Submits and waits for the toast that answers it. */
    private String submit(String button) {
        // Resetting first means the wait for a count above zero can only be met by a toast from
        // this click, not by an earlier one.
        ShadowToast.reset();
        v(button).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private String bindPhone(String phone) {
        type("kkk_bind_phone_number", phone);
        // The countdown asserted next starts only after a successful send.
        assertEquals("验证码发送成功, 请注意查收", submit("kkk_bind_phone_get_code"));
        assertTrue(text("kkk_bind_phone_get_code").startsWith("等待"));
        type("kkk_bind_phone_code", server.lastSmsCode(phone));
        return submit("kkk_bind_phone_commit");
    }

    private String realName() {
        type("kkk_user_info_name", "张三");
        type("kkk_user_info_id_number", "11010120100101123X");
        return submit("kkk_user_info_commit");
    }

    @Test
    public void changePasswordThenLoginWithNewOne() throws Exception {
        server.addAccount("player01", "abc123", null);
        login("player01");
        open(null);
        v("kkk_ll_update_pwd").performClick();
        type("kkk_pwd_old", "abc123");
        type("kkk_pwd_new", "new456");
        type("kkk_pwd_confirm", "new457");
        // The confirmation differs from the new password, so the change is refused with the
        // mismatch toast.
        assertEquals("两次输入的新密码不一致", submit("kkk_pwd_commit"));
        type("kkk_pwd_old", "wrong1");
        type("kkk_pwd_confirm", "new456");
        // A wrong old password is refused with its own toast.
        assertEquals("修改密码失败, 原密码错误", submit("kkk_pwd_commit"));
        type("kkk_pwd_old", "abc123");
        assertEquals("密码修改成功", submit("kkk_pwd_commit"));
        // A successful change updates both the in-memory session and the saved account record, and
        // returns to the page titled "账号".
        assertEquals("new456", KkkService.mSession.password);
        assertEquals("new456", saved().getPassword());
        assertEquals("账号", activity.getTitle().toString());
        // Against the server the new password now logs in with code 0, and the old one gets code
        // 2.
        assertEquals(0, new JSONObject(ApiClient.getInstance(app).loginSync("player01", "new456")).getInt("code"));
        assertEquals(2, new JSONObject(ApiClient.getInstance(app).loginSync("player01", "abc123")).getInt("code"));

        v("kkk_ll_update_pwd").performClick();
        // The form reopens empty, and an empty submit is refused with the empty-password toast.
        assertEquals("密码不能为空", submit("kkk_pwd_commit"));
        type("kkk_pwd_old", "new456");
        type("kkk_pwd_new", "new789");
        type("kkk_pwd_confirm", "new789");
        // With the server stopped, the submit fails with the network-error toast instead of a
        // server answer.
        TestSupport.stopServer();
        assertEquals("网络异常, 修改密码失败", submit("kkk_pwd_commit"));
    }

    @Test
    public void bindThenUnbindPhoneBySmsCode() throws Exception {
        server.addAccount("player02", "abc123", null);
        login("player02");
        open(null);
        assertEquals("绑定手机", text("tv_bind_phone"));
        v("kkk_ll_bind_phone").performClick();
        type("kkk_bind_phone_number", "1380000");
        // A seven-digit number is refused with the phone-format toast before any code is sent.
        assertEquals("手机号格式错误", submit("kkk_bind_phone_get_code"));
        assertEquals("绑定成功", bindPhone("13800000002"));
        assertEquals("解绑手机", text("tv_bind_phone"));
        // Binding updates the server account and the saved account record.
        assertEquals("13800000002", server.account("player02").mobile);
        assertEquals("13800000002", saved().getMobile());

        v("kkk_ll_bind_phone").performClick();
        // Idling 60 s of main-looper time runs out the countdown left by binding, so the button
        // shows "获取验证码" again and can send a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text("kkk_bind_phone_get_code"));
        // With a phone bound, the same page's commit button reads as unbind.
        assertEquals("解绑手机", text("kkk_bind_phone_commit"));
        assertEquals("解绑成功", bindPhone("13800000002"));
        assertEquals("绑定手机", text("tv_bind_phone"));
        // Unbinding leaves an empty mobile in the session and on the server.
        assertEquals("", KkkService.mSession.mobile);
        assertEquals("", server.account("player02").mobile);
    }

    @Test
    public void realNameThroughUserInfoPage() throws Exception {
        server.addAccount("player03", "abc123", null);
        login("player03");
        // Replaces the static callback so the age passed when verification finishes can be
        // checked.
        KkkService.commonCallBack = new Common3KCallBack() {
            @Override
            public void realNameOnFinish(int age) {
                realNameAge = age;
            }
        };
        open(null);
        v("kkk_user_info_update").performClick();
        type("kkk_user_info_name", "张三");
        type("kkk_user_info_id_number", "1101012010");
        // A ten-digit ID number is refused with the ID-format toast.
        assertEquals("身份证格式错误", submit("kkk_user_info_commit"));
        assertEquals("实名验证成功", realName());
        assertEquals(1, KkkService.mSession.realNameStatus);
        assertEquals(server.account("player03").age, KkkService.mSession.age);
        assertEquals(KkkService.mSession.age, realNameAge);
        // The age comes from the server; the test requires server, session and callback to agree
        // and the value to be at least 14.
        assertTrue(realNameAge >= 14);
    }

    @Test
    public void noticeBarOpensBindEmailAndRechargeLimit() throws Exception {
        StandInServer.Account account = server.addAccount("player04", "abc123", null);
        // The account is already verified with age 15 before login, so the recharge-limit page
        // shows its text for minors.
        account.realNameStatus = 1;
        account.age = 15;
        login("player04");
        open(null);
        // noticeTarget is read when the notice bar is clicked, so changing it after open chooses
        // the page.
        KkkService.initResult.noticeTarget = "bindemail";
        v("tv_notice").performClick();
        assertEquals("绑定邮箱", activity.getTitle().toString());
        // An address without a dot in its domain is refused; adding ".com" lets it through.
        type("kkk_bind_email_address", "player04@example");
        assertEquals("邮箱格式错误", submit("kkk_bind_email_commit"));
        type("kkk_bind_email_address", "player04@example.com");
        assertEquals("邮箱绑定成功", submit("kkk_bind_email_commit"));
        assertEquals("player04@example.com", server.account("player04").email);
        assertEquals("player04@example.com", saved().getEmail());

        KkkService.initResult.noticeTarget = "chargelimit";
        v("tv_notice").performClick();
        assertEquals("充值限额", activity.getTitle().toString());
        assertTrue(text("kkk_recharge_limit_text").contains("未成年人账号"));
    }

    @Test
    public void forResultFlowsEndWithTheirCodes() throws Exception {
        server.addAccount("player05", "abc123", null);
        login("player05");
        // Type "1" backed out of ends with result code 4 and finishes the activity.
        open("1").onBackPressed();
        assertEquals(4, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Type "0" opens phone binding; a successful bind ends it with result 0.
        open("0");
        assertEquals("绑定成功", bindPhone("13800000005"));
        assertEquals(0, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Type "2" opens real-name verification; backing out gives 5, while a successful
        // verification below gives 2.
        open("2").onBackPressed();
        assertEquals(5, shadowOf(activity).getResultCode());
        open("2");
        assertEquals("实名验证成功", realName());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
