/*
 * Tests the SDK's storage on the device: the UserInfoReader accounts file in the app files
 * directory, and StorageUtil's encrypted files with their fallback to the legacy USER.DAT. It also
 * covers how KkkService.autoLoadUser works with SessionStore, and FileDownloader against the
 * server. setUp marks external storage as mounted because the legacy user file and INIT.DAT
 * checked here are under the external storage directory.
 */
package cn.draritro.sdk.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.TestSupport;
import cn.draritro.sdk.download.FileDownloader;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.entry.Session;
import cn.draritro.sdk.util.StorageUtil;
import cn.draritro.sdk.util.UserInfoReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StorageFilesTest {
    private Context context;
    /**
     * Reader for the same accounts file the login page uses.
     */
    private UserInfoReader accounts;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Confirms that the shadow state took effect before any test depends on it.
        assertEquals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
        accounts = UserInfoReader.getInstance(context.getFilesDir() + File.separator + "kkk_user_info.properties");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static AccountInfo account(String name, String password, String mobile, boolean phoneReg) {
        AccountInfo info = new AccountInfo();
        info.setUserName(name);
        info.setPassword(password);
        info.setMobile(mobile);
        info.setPhoneReg(phoneReg);
        // uid is set to the name length so each uid is predictable; "u13800138000" has 12
        // characters and is later read back with uid 12.
        info.setUid(name.length());
        return info;
    }

    @Test
    public void savedAccountsAreListedNewestFirstAndRemovable() {
        // The starting state has no saved accounts, and readUserInfo returns null.
        assertTrue(accounts.readAccounts().isEmpty());
        assertNull(StorageUtil.readUserInfo(context));
        accounts.saveAccount(account("alpha01", "pw0001", "", false));
        accounts.saveAccount(account("u13800138000", "pw0002", "13800138000", true));
        // Saving alpha01 again replaces its first entry and moves it to the front: the list then
        // has two entries, with alpha01 first and holding pw0003.
        accounts.saveAccount(account("alpha01", "pw0003", "", false));

        ArrayList<AccountInfo> list = accounts.readAccounts();
        assertEquals(2, list.size());
        assertEquals("alpha01", list.get(0).getUserName());
        assertEquals("pw0003", list.get(0).getPassword());
        // readUserInfo gives the first, newest account.
        assertEquals("alpha01", StorageUtil.readUserInfo(context).getUserName());
        AccountInfo phone = StorageUtil.readUserInfoWithKey(context, "u13800138000");
        assertTrue(phone.isPhoneReg());
        assertEquals("13800138000", phone.getMobile());
        assertEquals(12, phone.getUid());

        accounts.removeAccount("alpha01");
        assertEquals(1, accounts.readAccounts().size());
        // Once the newest entry is removed, readUserInfo returns null rather than the phone
        // account that remains.
        assertNull(StorageUtil.readUserInfo(context));
        assertNull(StorageUtil.readUserInfoWithKey(context, "alpha01"));
    }

    @Test
    public void legacyUserFileIsReadWhenThereIsNoAccountsFile() {
        String legacy = Environment.getExternalStorageDirectory() + "/Android/data/3kwan/USER.DAT";
        // The legacy content is written as key=value lines; writeEncryptedFile returns true when
        // the write succeeds.
        assertTrue(StorageUtil.writeEncryptedFile("userName=olduser9\npassword=oldpw9\nmobile=13900001111\nphoneReg=true\nuid=77\n", legacy));
        // The raw bytes must not contain the user name in plain text.
        assertFalse(new String(readBytes(new File(legacy))).contains("olduser9"));

        AccountInfo info = StorageUtil.readUserInfo(context);
        assertEquals("olduser9", info.getUserName());
        assertEquals("oldpw9", info.getPassword());
        // The phoneReg and uid lines are parsed into their typed fields.
        assertTrue(info.isPhoneReg());
        assertEquals(77, info.getUid());
        assertEquals("olduser9", StorageUtil.readUserInfoWithKey(context, "olduser9").getUserName());
        // Looking up a name that is not in the legacy file gives null.
        assertNull(StorageUtil.readUserInfoWithKey(context, "someone"));

        // once the new accounts file exists it is the only source
        accounts.saveAccount(account("newuser1", "pw0001", "", false));
        assertEquals("newuser1", StorageUtil.readUserInfo(context).getUserName());
        // The legacy user is no longer found by name once the accounts file exists.
        assertNull(StorageUtil.readUserInfoWithKey(context, "olduser9"));
    }

    @Test
    public void initAndUtmaDataAreStoredEncrypted() throws Exception {
        // a cache file lies in the cache folder that is made for it
        assertTrue(StorageUtil.getCacheFile(1, "http://localhost/img/float1.png").getParentFile().isDirectory());
        // Before anything is saved, readInitData returns an empty string and readUtmaData returns
        // null.
        assertEquals("", StorageUtil.readInitData(context));
        assertNull(StorageUtil.readUtmaData(context));
        String init = "{\"code\":0,\"msg\":\"初始化成功\",\"data\":{\"phone_switch\":1}}";
        StorageUtil.saveInitData(context, init);
        StorageUtil.saveUtmaData(context, "device-1234");

        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/3kwan");
        // The raw INIT.DAT must not contain a key from the JSON, yet readInitData returns the JSON
        // unchanged.
        assertFalse(new String(readBytes(new File(dir, "INIT.DAT")), "UTF-8").contains("phone_switch"));
        assertEquals(init, StorageUtil.readInitData(context));
        assertEquals("device-1234", StorageUtil.readUtmaData(context));
    }

    @Test
    public void autoLoadUserPrefersTheStoredSessionElseRebuildsFromTheLastAccount() {
        accounts.saveAccount(account("phone01", "pw0001", "13700001111", true));
        // With no stored session, autoLoadUser builds mSession from the newest saved account.
        KkkService.autoLoadUser(context);
        assertEquals("phone01", KkkService.mSession.userName);
        assertEquals("13700001111", KkkService.mSession.mobile);
        // the rebuilt session was stored
        assertEquals("phone01", SessionStore.getInstance(context).loadSession().userName);

        Session session = new Session();
        session.userName = "phone01";
        session.password = "pw0009";
        session.sessionId = 555;
        session.oldId = 42;
        session.realNameStatus = 1;
        session.age = 20;
        session.gmUrl = "http://localhost/gm";
        SessionStore.getInstance(context).saveSession(session);
        // Clearing the static session makes the second call read from SessionStore instead of
        // keeping the old object.
        KkkService.mSession = null;
        KkkService.autoLoadUser(context);
        Session loaded = KkkService.mSession;
        assertEquals("pw0009", loaded.password);
        assertEquals(555, loaded.sessionId);
        assertEquals(42, loaded.oldId);
        assertEquals(1, loaded.realNameStatus);
        assertEquals(20, loaded.age);
        assertEquals("http://localhost/gm", loaded.gmUrl);
        // mobile stays null because the stored session had none; it is not filled in from the
        // account record's mobile.
        assertNull(loaded.mobile);
        // the phone-registration flag is raised from the saved account record
        assertTrue(loaded.isPhoneReg);
    }

    @Test
    public void downloaderFetchesIntoTheTargetAndRetriesOnFailure() throws Exception {
        StandInServer server = TestSupport.server();
        File target = new File(context.getCacheDir(), "img/icon.png");
        // The last argument is the retry count: 0 here and 2 for the failing download below.
        FileDownloader ok = new FileDownloader(context, "http://localhost:" + TestSupport.PORT + "/img/icon.png", target, 0);
        ok.start();
        // Waits up to 5 seconds for the downloader thread to end.
        ok.join(5000);
        byte[] png = readBytes(target);
        // The first four bytes must match the start of the PNG signature served for this path.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        // No .tmp file is left beside the target after a successful download.
        assertFalse(new File(target.getPath() + ".tmp").exists());

        File missing = new File(context.getCacheDir(), "missing.png");
        FileDownloader failing = new FileDownloader(context, "http://localhost:" + TestSupport.PORT + "/missing", missing, 2);
        failing.start();
        failing.join(5000);
        // The retry count of 2 gives 3 requests in all: the first try plus two retries.
        assertEquals(3, server.received("missing").size());
        // A failed download leaves no target file.
        assertFalse(missing.exists());
    }

    /**
     * Wraps the checked exception from Files.readAllBytes so the helper can be used inside
     * assertion expressions.
     */
    private static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
