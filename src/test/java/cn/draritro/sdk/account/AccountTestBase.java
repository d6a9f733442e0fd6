/*
 * Base for the account-centre tests. Each test gets a fresh StandInServer and cleared SDK state.
 * login registers an account on the server, fetches init data, then logs in through ApiClient and
 * parses the reply into the SDK session. open launches AccountActivity on a chosen page, and the
 * remaining helpers find views by resource name, read their text and check which web page was
 * opened. Because the centre reads KkkService.initResult and the session, login (or init) must run
 * before open.
 */
package cn.draritro.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.WebviewPageActivity;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.entry.InitResult;
import cn.draritro.sdk.ui.account.LoginHelper;
import cn.draritro.sdk.ui.floatview.FloatViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

/** Init and a real login against the stand-in server, then the account centre on one tab. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    protected static final String BASE = "http://localhost:18730/";
    protected StandInServer server;
    protected Application app;
    protected AccountActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        FloatViewManager.getInstance().setItemsVisible(true, true);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    protected void init() {
        // Clearing the field first makes the wait below block until the new response arrives,
        // rather than returning at once on an older result.
        KkkService.initResult = null;
        ApiClient.getInstance(app).requestInit("", "", r -> KkkService.initResult = InitResult.parse(r));
        TestSupport.waitFor(() -> KkkService.initResult != null);
    }

    protected StandInServer.Account login(String user, String mobile) throws Exception {
        // Every account uses the password "abc123". Init runs before login so the centre has init
        // data when it opens.
        StandInServer.Account account = server.addAccount(user, "abc123", mobile);
        init();
        String reply = ApiClient.getInstance(app).loginSync(user, "abc123");
        // The server reply is decrypted by LoginHelper before parseLoginResult fills the session.
        ApiClient.getInstance(app).parseLoginResult(user, 0, new LoginHelper(app).decryptData(reply));
        return account;
    }

    protected AccountActivity open(int page) {
        // The "page" extra picks the starting tab: the tests show 1 for gifts, 2 for guides and 3
        // for the account tab.
        Intent intent = new Intent(app, AccountActivity.class).putExtra("page", page);
        activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        return activity;
    }

    protected int id(String name) {
        // Ids are looked up by name at run time, so tests do not depend on the generated R class.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T v(String name) {
        // The cast is unchecked, so a wrong target type fails with a ClassCastException at the
        // caller's assignment.
        return (T) activity.findViewById(id(name));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected String text(String name) {
        return text(v(name));
    }

    /** The URL of the web page the centre just opened. */
    protected String openedUrl() {
        // Each call consumes one started intent, so two calls check two separate launches. The
        // component must be WebviewPageActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("webview_url");
    }
}
