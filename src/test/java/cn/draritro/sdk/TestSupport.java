/*
 * Shared helpers for the Robolectric tests. They manage one StandInServer on a fixed port, reset
 * the static SDK and storage state between tests, and poll for asynchronous results. Tests call
 * reset and server in their setup and stopServer in teardown. waitFor is how each test waits for
 * network callbacks.
 */
package cn.draritro.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.draritro.sdk.util.StorageUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StandInServer;

/** Shared test plumbing: the stand-in server on the manifest's port, SDK state reset, waiting on async work. */
public class TestSupport {
    public static final int PORT = 18730;
    private static StandInServer server;

    public static StandInServer server() {
        // Any earlier server is stopped first, so only one server holds the port at a time.
        stopServer();
        server = StandInServer.start(PORT);
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static void reset() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KkkService.mSession = null;
        KkkService.initResult = null;
        KkkService.isInit = false;
        KkkService.isLogin = false;
        KkkService.loginCallBack = null;
        KkkService.commonCallBack = null;
        // Clears StorageUtil's cached directory through reflection, so the next storage call works
        // out its path again.
        ReflectionHelpers.setStaticField(StorageUtil.class, "appDir", null);
    }

    public static void waitFor(BooleanSupplier cond) {
        // The deadline is five seconds from now. Each round idles the main looper so posted
        // callbacks run, then checks the condition, and fails once the deadline has passed.
        // Otherwise it sleeps 20 ms and tries again.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 5 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
