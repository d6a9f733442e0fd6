/*
 * Tests for ApiClient against a StandInServer that has one account with a phone number. login runs
 * a synchronous login by phone number, decrypts the reply and parses it, which sets the session
 * the other tests need. The first test checks every session field, the saved last account, the
 * stored session and its restore by autoLoadUser. The second checks the red-dot callback and the
 * session id it sends. The third fills the preference counters, runs the report calls and checks
 * the logs the server received and the counters cleared afterwards.
 */
package cn.draritro.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.entry.InitResult;
import cn.draritro.sdk.entry.Session;
import cn.draritro.sdk.storage.SessionStore;
import cn.draritro.sdk.ui.account.LoginHelper;
import cn.draritro.sdk.util.PrefsUtil;
import cn.draritro.sdk.util.StorageUtil;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StandInServer;

/** ApiClient against the stand-in server: the login result, the red-dot check and the timer reports. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private StandInServer server;
    private Context context;
    private ApiClient client;
    private boolean[] dots;

    @Before
    public void setUp() {
        TestSupport.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
        client = ApiClient.getInstance(context);
        // The phone number registered here is what login uses as its login name.
        server.addAccount("player01", "pass123", "13800000001");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private void login() throws Exception {
        String reply = client.loginSync("13800000001", "pass123");
        // No user name is passed, so the session's name must come from the server's data.
        client.parseLoginResult(null, 0, new LoginHelper(context).decryptData(reply));
    }

    @Test
    public void parseLoginResultSetsSessionSavesAccountAndStoresSession() throws Exception {
        // Both config values come back unchanged into the session fields checked below.
        server.setPhoneBindCfg(1);
        server.setLoginRealNameCfg(2);

        login();

        Session session = KkkService.mSession;
        StandInServer.Account account = server.account("player01");
        assertEquals("player01", session.userName);
        assertEquals("pass123", session.password);
        assertEquals(account.uid, session.oldId);
        assertTrue(session.sessionId > 0);
        assertFalse(session.sign.isEmpty());
        assertFalse(session.timestamp.isEmpty());
        assertEquals(1, session.phoneBindCfg);
        assertEquals(2, session.loginRealNameCfg);
        assertEquals("http://localhost:18730/page/gm", session.gmUrl);
        // The tweet_show preference is keyed by the user name.
        assertTrue(PrefsUtil.getBoolean(context, "player01_tweet_show"));
        AccountInfo last = StorageUtil.readUserInfo(context);
        assertEquals("player01", last.getUserName());
        assertEquals("13800000001", last.getMobile());
        assertEquals(account.uid, last.getUid());
        // The session is also stored, so autoLoadUser below can restore it after the static field
        // is cleared.
        assertEquals(session.sessionId, SessionStore.getInstance(context).loadSession().sessionId);

        KkkService.mSession = null;
        KkkService.autoLoadUser(context);
        assertEquals(session.sessionId, KkkService.mSession.sessionId);

        // data that names no user leaves no session
        client.parseLoginResult(null, 0, "{\"uid\":1}");
        assertNull(KkkService.mSession);
    }

    @Test
    public void redDotCheckReportsTheServersFlags() throws Exception {
        login();
        // The flags are set after login, and the check sends the session id, as asserted below.
        server.setRedDot(true, false);

        client.checkRedDot(context, new RedDotResponseListener() {
            @Override
            public void onResponse(boolean mine, boolean coupon) {
                dots = new boolean[] {mine, coupon};
            }
        });

        TestSupport.waitFor(() -> dots != null);
        assertTrue(dots[0]);
        assertFalse(dots[1]);
        // The session id goes to the server as its decimal string.
        assertEquals(String.valueOf(KkkService.mSession.sessionId), server.received("red_dot").get(0).get("session_id"));
    }

    @Test
    public void timerReportsReachTheServerAndClearTheirCounters() throws Exception {
        login();
        client.requestInit("", "", r -> KkkService.initResult = InitResult.parse(r));
        TestSupport.waitFor(() -> KkkService.initResult != null);
        PrefsUtil.putInt(context, "log_0_0", 3);
        // a counter for a menu slot past the two float images, and both ad counters
        PrefsUtil.putInt(context, "log_5_0", 1);
        PrefsUtil.putInt(context, "log_9_0", 1);
        PrefsUtil.putInt(context, "log_9_1", 2);
        PrefsUtil.putInt(context, "log_account_gift", 2);
        PrefsUtil.putInt(context, "log2_8", 1);

        // The results are asserted right after the calls with no waitFor, so each report call
        // finishes its request before it returns.
        client.reportNewUserInfo();
        client.reportPayLog();
        client.reportLoginLog();
        // A second new-user report sends nothing, so the server records one device report.
        client.reportNewUserInfo();

        List<Map<String, String>> devices = server.received("device_report");
        assertEquals(1, devices.size());
        // The reported device id is the stored utma data, trimmed.
        assertEquals(devices.get(0).get("device_id"), StorageUtil.readUtmaData(context).trim());
        Map<String, String> pay = server.received("pay_log").get(0);
        // The float counter and both ad counters are joined by "|" with their counts, while
        // "log_5_0" is not in the log. The account-gift counter goes into menu_log, and "log2_8"
        // goes into the login log as "8:1".
        assertEquals("浮标-0-0:3|广告-9-0:1|广告-9-1:2", pay.get("log"));
        assertEquals("礼包:2", pay.get("menu_log"));
        assertEquals("8:1", server.received("login_log").get(0).get("log"));
        // Counters that were sent are set back to 0.
        assertEquals(0, PrefsUtil.getInt(context, "log_0_0"));
        assertEquals(0, PrefsUtil.getInt(context, "log_account_gift"));
        assertEquals(0, PrefsUtil.getInt(context, "log2_8"));

        // without the server the counters stay for the next run
        TestSupport.stopServer();
        PrefsUtil.putInt(context, "log2_8", 1);
        client.reportLoginLog();
        // The failed report left the counter at 1.
        assertEquals(1, PrefsUtil.getInt(context, "log2_8"));
    }
}
