/*
 * Robolectric tests for KkkService.getInitData, run against a StandInServer that TestSupport
 * starts fresh for each test. The network tests pass a callback that records code and msg, then
 * poll until it fires. From there they check the static KkkService fields, the saved init file,
 * the downloaded image caches and the requests the server recorded. The cached test runs one
 * network init, then stops the server and resets state, so the second call can only succeed from
 * the saved file.
 */
package cn.draritro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import cn.draritro.sdk.api.InitCallBack;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.entry.FloatImage;
import cn.draritro.sdk.entry.InitResult;
import cn.draritro.sdk.util.StorageUtil;
import cn.draritro.sdk.util.UserInfoReader;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StandInServer;

/** Network init through KkkService.getInitData against the stand-in server, and the cached init. */
@RunWith(RobolectricTestRunner.class)
public class InitDataTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Null until the init callback fires, which is how init() knows the asynchronous request has
     * finished.
     */
    private Integer code;
    private String msg;

    @Before
    public void setUp() {
        // KkkService keeps its state in static fields, so they are cleared before every test to
        // keep one test's init or session from leaking into the next.
        TestSupport.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestSupport.server();
        // setup() drives the activity through create, start and resume, so getInitData gets a
        // fully started activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Frees port 18730 so the next test's server can bind it.
        TestSupport.stopServer();
    }

    private File initFile() {
        // The file a successful init writes to external storage; the failure test checks that it
        // is absent.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/3kwan/INIT.DAT");
    }

    private void init() {
        // The user name and password sent here are the ones the first test expects the server to
        // have received.
        KkkService.getInitData(activity, true, activity, "player01", "pass123", new InitCallBack() {
            @Override
            public void callback(int c, String m) {
                code = c;
                msg = m;
            }
        });
        // The callback arrives on another thread or on a later main-looper turn, so waitFor idles
        // the looper until code is set.
        TestSupport.waitFor(() -> code != null);
    }

    @Test
    public void networkInitSavesResultDownloadsImagesAndRestoresLastAccount() {
        // Saves a last account before init, so the test can check that init copies it into
        // KkkService.mSession.
        AccountInfo last = new AccountInfo();
        last.setUserName("player01");
        last.setPassword("pass123");
        last.setMobile("13800000001");
        UserInfoReader.getInstance(activity.getFilesDir() + File.separator + "kkk_user_info.properties").saveAccount(last);

        init();

        assertEquals(0, (int) code);
        assertEquals("初始化成功", msg);
        assertTrue(KkkService.isInit);
        assertEquals("player01", server.received("init").get(0).get("username"));
        // The saved init data is read back from storage and parsed, which proves the file holds a
        // success response.
        assertEquals(0, InitResult.parse(StorageUtil.readInitData(activity)).getCode());
        // Float image n-1 is cached under slot n (1 and 2) for both its open and closed URLs,
        // while the icon uses slot 0. The downloads can finish after the callback, so each file is
        // polled until it is non-empty.
        for (int n = 1; n <= 2; n++) {
            FloatImage image = KkkService.initResult.getFloatImages().get(n - 1);
            File open = StorageUtil.getCacheFile(n, image.getUrl());
            File closed = StorageUtil.getCacheFile(n, image.getClosedUrl());
            TestSupport.waitFor(() -> open.length() > 0 && closed.length() > 0);
        }
        File icon = StorageUtil.getCacheFile(0, KkkService.initResult.getIcon().getUrl());
        TestSupport.waitFor(() -> icon.length() > 0);
        assertEquals("player01", KkkService.mSession.userName);
        assertEquals("pass123", KkkService.mSession.password);
        assertEquals("13800000001", KkkService.mSession.mobile);
        // the notice is reported (action 0) when it is shown
        TestSupport.waitFor(() -> server.received("notice_report").size() == 1);
        assertEquals("0", server.received("notice_report").get(0).get("action"));
        assertEquals("7", server.received("notice_report").get(0).get("notice_id"));
    }

    @Test
    public void cachedInitReturnsTheSavedResult() {
        // The notice is turned off here, so this test checks only the init result and the saved
        // file.
        server.setNotice(false);
        init();
        // With the server gone and the static state cleared, only the file saved by the init above
        // can supply the result.
        TestSupport.stopServer();
        TestSupport.reset();

        InitResult cached = KkkService.getInitData(activity, activity);

        assertNotNull(cached);
        assertEquals(0, cached.getCode());
        assertTrue(KkkService.isInit);
        assertEquals("http://localhost:18730/page/hot", cached.getHotUrl());
        assertEquals(2, cached.getFloatImages().size());
        // A second call must give an equal result, so reading the cache twice returns the same
        // data.
        assertEquals(cached, KkkService.getInitData(activity, activity));
    }

    @Test
    public void nonZeroCodeFailsInitAndSavesNothing() {
        // Code 1 makes init fail: nothing is saved and isInit stays false, yet initResult is still
        // parsed, so the server's message remains readable.
        server.setInitCode(1, "服务器维护中");

        init();

        assertEquals(1, (int) code);
        assertEquals("初始化失败", msg);
        assertFalse(KkkService.isInit);
        assertFalse(initFile().exists());
        assertEquals("服务器维护中", KkkService.initResult.getMessage());
    }

    @Test
    public void noServerFailsInit() {
        // With no server at all, no response is parsed, so initResult stays null, unlike the
        // non-zero-code case.
        TestSupport.stopServer();

        init();

        assertEquals(1, (int) code);
        assertEquals("初始化失败", msg);
        assertFalse(KkkService.isInit);
        assertEquals(null, KkkService.initResult);
    }
}
