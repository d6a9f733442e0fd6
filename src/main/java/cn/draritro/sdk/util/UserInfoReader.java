/*
 * Keeps saved accounts in a properties file at path. Every read loads the whole file again, and
 * every change rewrites the whole file, so nothing is cached between calls. saveAccount writes one
 * prefixed record, gives it an order one above the largest stored order, and marks it as
 * last_user. readAccounts returns every record, highest order first. The legacy reads treat the
 * same path as one StorageUtil-encrypted record without a prefix.
 */
package cn.draritro.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.sdk.entry.AccountInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

/**
 * 账号文件: 每个账号一组 "account.<用户名>.<字段>" 属性, last_user 为上次登录的用户名.
 * 老版 USER.DAT 为同样字段(无前缀)的单条记录, 以 StorageUtil 的加密格式保存.
 */
public class UserInfoReader {
    private static final String LAST_USER = "last_user";
    private static final String PREFIX = "account.";
    private static final String USER_NAME = "userName";
    /**
     * The same path serves the plain reads and writes as well as the encrypted legacy read.
     */
    private final String path;

    private UserInfoReader(String path) {
        this.path = path;
    }

    /**
     * Every call creates a new instance, and instances share nothing but the file at path.
     */
    public static UserInfoReader getInstance(String path) {
        return new UserInfoReader(path);
    }

    public static UserInfoReader fromFile(String path) {
        return getInstance(path);
    }

    /**
     * 本应用的账号文件 <应用私有目录>/kkk_user_info.properties
     */
    public static UserInfoReader getInstance(Context context) {
        // For example, the files directory followed by "/kkk_user_info.properties".
        return getInstance(context.getFilesDir() + File.separator + "kkk_user_info.properties");
    }

    public ArrayList<AccountInfo> readAccounts() {
        final Properties props = load();
        ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
        for (String key : props.stringPropertyNames()) {
            // A key such as "account.bob.userName" marks a record. Dropping "userName" leaves the
            // prefix "account.bob.", which still works for names that contain dots.
            if (key.startsWith(PREFIX) && key.endsWith("." + USER_NAME)) {
                accounts.add(readRecord(props, key.substring(0, key.length() - USER_NAME.length())));
            }
        }
        Collections.sort(accounts, new Comparator<AccountInfo>() {
            @Override
            public int compare(AccountInfo a, AccountInfo b) {
                // b is compared before a, giving descending order. A missing or non-numeric order
                // counts as 0 and sorts last.
                return Long.compare(getOrder(props, b.getUserName()), getOrder(props, a.getUserName()));
            }
        });
        return accounts;
    }

    public AccountInfo readUserInfo(Context context) {
        Properties props = load();
        // With no last_user, the name is null and the result is null.
        return readUserInfo(props, props.getProperty(LAST_USER));
    }

    public AccountInfo readUserInfo(Context context, String userName) {
        return readUserInfo(load(), userName);
    }

    public AccountInfo readLegacyUserInfo(Context context) {
        String data = StorageUtil.readEncryptedFile(path);
        // A missing or empty file gives null, and no parsing is attempted.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Properties props = new Properties();
        try {
            props.load(new StringReader(data.trim()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // An empty prefix reads the legacy file's plain keys, such as "userName". A file without
        // that key gives null.
        return props.getProperty(USER_NAME) == null ? null : readRecord(props, "");
    }

    public AccountInfo readLegacyUserInfo(Context context, String userName) {
        AccountInfo info = readLegacyUserInfo(context);
        // The name must match exactly, including case, or null is returned.
        return info != null && info.getUserName().equals(userName) ? info : null;
    }

    public void saveAccount(AccountInfo info) {
        Properties props = load();
        // The trailing dot keeps "bob" and "bobby" as separate records.
        String prefix = PREFIX + info.getUserName() + ".";
        props.setProperty(prefix + USER_NAME, info.getUserName());
        props.setProperty(prefix + "password", InputUtil.nullToEmpty(info.getPassword()));
        props.setProperty(prefix + "mobile", InputUtil.nullToEmpty(info.getMobile()));
        props.setProperty(prefix + "email", InputUtil.nullToEmpty(info.getEmail()));
        props.setProperty(prefix + "phoneReg", String.valueOf(info.isPhoneReg()));
        props.setProperty(prefix + "uid", String.valueOf(info.getUid()));
        props.setProperty(prefix + "rechargeLimitState", String.valueOf(info.getRechargeLimitState()));
        long order = 0;
        for (String key : props.stringPropertyNames()) {
            if (key.endsWith(".order")) {
                // Scans the order of every account, including this one. With stored orders 3 and
                // 5, the new order is 6, so saving an existing account again moves it to the front
                // of readAccounts.
                order = Math.max(order, Long.parseLong(props.getProperty(key)));
            }
        }
        props.setProperty(prefix + "order", String.valueOf(order + 1));
        // Records this account as the one readUserInfo(context) returns.
        props.setProperty(LAST_USER, info.getUserName());
        store(props);
    }

    public void removeAccount(String userName) {
        Properties props = load();
        String prefix = PREFIX + userName + ".";
        // stringPropertyNames returns a snapshot, so removing keys inside the loop does not
        // disturb the iteration.
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                props.remove(key);
            }
        }
        // last_user is cleared only when it names the removed account. Otherwise it keeps pointing
        // at its own record.
        if (userName.equals(props.getProperty(LAST_USER))) {
            props.remove(LAST_USER);
        }
        store(props);
    }

    private AccountInfo readUserInfo(Properties props, String userName) {
        // Whether the record exists depends only on its userName key.
        if (userName == null || props.getProperty(PREFIX + userName + "." + USER_NAME) == null) {
            return null;
        }
        return readRecord(props, PREFIX + userName + ".");
    }

    private AccountInfo readRecord(Properties props, String prefix) {
        AccountInfo info = new AccountInfo();
        info.setUserName(props.getProperty(prefix + USER_NAME));
        // Missing text fields read as "". A missing phoneReg reads as false, because parseBoolean
        // treats null as false.
        info.setPassword(props.getProperty(prefix + "password", ""));
        info.setMobile(props.getProperty(prefix + "mobile", ""));
        info.setEmail(props.getProperty(prefix + "email", ""));
        info.setPhoneReg(Boolean.parseBoolean(props.getProperty(prefix + "phoneReg")));
        info.setUid(parseInt(props.getProperty(prefix + "uid")));
        info.setRechargeLimitState(parseInt(props.getProperty(prefix + "rechargeLimitState")));
        return info;
    }

    private long getOrder(Properties props, String userName) {
        try {
            // A missing key passes null to parseLong, which throws NumberFormatException, so
            // absent orders become 0.
            return Long.parseLong(props.getProperty(PREFIX + userName + ".order"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int parseInt(String value) {
        try {
            // Both null and non-numeric text throw NumberFormatException here, so missing or
            // corrupt uid and state values read as 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Properties load() {
        Properties props = new Properties();
        File file = new File(path);
        // A missing file gives an empty set. A read error is only logged, and whatever was loaded
        // before the error is returned.
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                props.load(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return props;
    }

    private void store(Properties props) {
        try {
            File file = new File(path);
            // Creates the folder on first save, so the file can be written into a directory that
            // does not exist yet.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            props.store(out, null);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
