/*
 * Wraps the SDK's HTTP API. post builds a URL-encoded body from alternating name and value
 * arguments, sends it synchronously, and returns the reply text or "". postAsync runs post on a
 * new thread and hands the text to the callback on the main looper. Endpoint methods choose a path
 * and field names. Session-bound calls read the id from KkkService.mSession, which
 * parseLoginResult sets after login. The report methods call post directly and clear local logs
 * only on a code-0 reply, so they must run off the main thread.
 */
package cn.draritro.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.entry.Session;
import cn.draritro.sdk.storage.SessionStore;
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.LogStatUtil;
import cn.draritro.sdk.util.LogUtil;
import cn.draritro.sdk.util.PrefsUtil;
import cn.draritro.sdk.util.StorageUtil;
import cn.draritro.sdk.util.UserInfoReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Requests to the SDK's server at the manifest's KKK_API_URL: form fields POSTed to base URL + path.
 * A failed request answers "". Asynchronous calls answer on the main looper.
 */
public class ApiClient {

    /**
     * One instance per application context; getInstance replaces it when a different application
     * context arrives.
     */
    private static ApiClient instance;
    private Context context;
    /**
     * Read once, at construction, from the application's manifest meta-data.
     */
    private String baseUrl;

    private ApiClient(Context context) {
        this.context = context;
        try {
            baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("KKK_API_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized ApiClient getInstance(Context context) {
        // Keying on the application context keeps the singleton from holding an Activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ApiClient(appContext);
        }
        return instance;
    }

    /**
     * Package-private; ApiClient2 calls it directly. It blocks the calling thread, and fields must
     * come in name, value pairs.
     */
    String post(String path, String... fields) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                if (i > 0) {
                    body.append('&');
                }
                // Only values are URL-encoded, and a null value is sent as empty. Example:
                // ("username", "a b", "password", null) gives username=a+b&password=.
                body.append(fields[i]).append('=').append(URLEncoder.encode(InputUtil.nullToEmpty(fields[i + 1]), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, answers "" without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            // Bytes are collected until end of stream and decoded once as UTF-8, so a multi-byte
            // character split across reads stays intact.
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.logObject("request " + path + " failed: " + e);
            return "";
        } finally {
            // disconnect runs on every path, including the early "" return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postAsync(final String path, final ApiCallback callback, final String... fields) {
        // Each call gets its own thread, so callbacks run on the main thread in completion order,
        // not request order.
        new Thread() {
            @Override
            public void run() {
                final String result = post(path, fields);
                // The callback is posted even for "", so each caller hears back exactly once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }.start();
    }

    /**
     * Anything that is not a JSON object with integer code 0, including "", counts as failure.
     */
    private boolean isSuccess(String result) {
        try {
            return new JSONObject(result).getInt("code") == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private String sessionId() {
        // Sends "0" when there is no session, so session-bound requests still go out.
        return KkkService.mSession == null ? "0" : String.valueOf(KkkService.mSession.sessionId);
    }

    public void requestInit(String user, String pwd, ApiCallback callback) {
        // The saved credentials are sent together with the package name and device model.
        postAsync("init", callback, "username", user, "password", pwd, "package", context.getPackageName(), "model", Build.MODEL);
    }

    public void login(String user, String pwd, ApiCallback callback) {
        postAsync("login", callback, "username", user, "password", pwd);
    }

    /**
     * Blocking variant for callers already running off the main thread.
     */
    public String loginSync(String user, String pwd) {
        return post("login", "username", user, "password", pwd);
    }

    public void register(String user, String pwd, ApiCallback callback) {
        postAsync("register", callback, "username", user, "password", pwd);
    }

    public void registerRealName(String user, String pwd, String realName, String idNumber, ApiCallback callback) {
        postAsync("register_real_name", callback, "username", user, "password", pwd, "real_name", realName, "id_number", idNumber);
    }

    public void requestSmsCode(int type, String phone, ApiCallback callback) {
        postAsync("sms_code", callback, "type", String.valueOf(type), "phone", phone, "session_id", sessionId());
    }

    public void loginByPhone(String phone, String code, String codeSign, String timeoutSeconds, ApiCallback callback) {
        postAsync("phone_login", callback, "phone", phone, "code", code, "code_sign", codeSign, "timeout", timeoutSeconds);
    }

    public void registerByPhone(String phone, String code, String codeSign, String timeoutSeconds, ApiCallback callback) {
        postAsync("phone_register", callback, "phone", phone, "code", code, "code_sign", codeSign, "timeout", timeoutSeconds);
    }

    public void registerByPhoneWithRealName(String phone, String code, String codeSign, String timeoutSeconds, String realName, String idNumber, ApiCallback callback) {
        postAsync("phone_register_real_name", callback, "phone", phone, "code", code, "code_sign", codeSign, "timeout", timeoutSeconds,
                "real_name", realName, "id_number", idNumber);
    }

    public void verifyRealName(int verifyType, int sessionId, String realName, String idNumber, ApiCallback callback) {
        postAsync("real_name", callback, "verify_type", String.valueOf(verifyType), "session_id", String.valueOf(sessionId),
                "real_name", realName, "id_number", idNumber);
    }

    public void bindPhone(String phone, String code, String codeSign, ApiCallback callback) {
        postAsync("bind_phone", callback, "session_id", sessionId(), "phone", phone, "code", code, "code_sign", codeSign);
    }

    public void unbindPhone(String phone, String code, String codeSign, ApiCallback callback) {
        postAsync("unbind_phone", callback, "session_id", sessionId(), "phone", phone, "code", code, "code_sign", codeSign);
    }

    public void changePassword(String oldPassword, String newPassword, ApiCallback callback) {
        postAsync("change_password", callback, "session_id", sessionId(), "old_password", oldPassword, "new_password", newPassword);
    }

    public void bindEmail(String email, ApiCallback callback) {
        postAsync("bind_email", callback, "session_id", sessionId(), "email", email);
    }

    /**
     * data is the decrypted login reply; zero bytes the AES padding leaves at its end are trimmed.
     */
    public void parseLoginResult(String loginName, int status, String data) throws JSONException {
        JSONObject jo = new JSONObject(data.trim());
        // The reply's username wins, and the name typed at login is the fallback. With neither,
        // the session is cleared and nothing is saved. status is only logged.
        String userName = jo.optString("username", loginName);
        if (TextUtils.isEmpty(userName)) {
            KkkService.mSession = null;
            return;
        }
        LogUtil.logObject("login result of " + userName + ", status " + status);
        // Missing fields default to "" or 0 through optString and optInt, so a partial reply still
        // yields a session.
        Session session = new Session();
        session.userName = userName;
        session.password = jo.optString("password");
        session.mobile = jo.optString("mobile");
        session.email = jo.optString("email");
        // The flag arrives as an int; only 1 counts as true.
        session.isPhoneReg = jo.optInt("phone_reg") == 1;
        session.oldId = jo.optInt("uid");
        session.sessionId = jo.optInt("session_id");
        session.timestamp = jo.optString("timestamp");
        session.sign = jo.optString("sign");
        session.phoneBindCfg = jo.optInt("phone_bind_cfg");
        session.phoneBindPromptTimes = jo.optInt("phone_bind_prompt_times");
        session.loginRealNameCfg = jo.optInt("login_real_name_cfg");
        session.realNameStatus = jo.optInt("real_name_status");
        session.age = jo.optInt("age");
        session.realNameUrl = jo.optString("real_name_url");
        session.gmUrl = jo.optString("gm_url");
        session.rechargeLimitState = jo.optInt("recharge_limit_state");
        // The session is set in memory first, then persisted, then added to the saved accounts
        // list.
        KkkService.mSession = session;
        SessionStore.getInstance(context).saveSession(session);

        UserInfoReader.getInstance(context).saveAccount(AccountInfo.fromSession(session));
        // Flags are stored under keys prefixed with the user name, for example "u1_tweet_show" for
        // user u1.
        PrefsUtil.putBoolean(context, userName + "_tweet_show", jo.optInt("tweet_show") == 1);
        PrefsUtil.putBoolean(context, userName + "_package_show", jo.optInt("package_show") == 1);
    }

    /**
     * Reply {"code":0,"data":{"mine":1,"coupon":0}}; the listener hears only a code-0 reply.
     */
    public void checkRedDot(Context context, final RedDotResponseListener listener) {
        postAsync("red_dot", new ApiCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // A "" or non-JSON reply throws JSONException, which is only printed; the
                    // listener is not called.
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        // Only the value 1 counts as on. The documented reply gives mine true and
                        // coupon false.
                        listener.onResponse(data.optInt("mine") == 1, data.optInt("coupon") == 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "session_id", sessionId());
    }

    public void reportNotice(final int action, final int noticeId, final int sessionId) {
        // Fire-and-forget: runs on its own thread and discards the reply.
        new Thread() {
            @Override
            public void run() {
                post("notice_report", "action", String.valueOf(action), "notice_id", String.valueOf(noticeId),
                        "session_id", String.valueOf(sessionId));
            }
        }.start();
    }

    public void reportNewUserInfo() {
        // Reports only while no device id is saved. The random UUID is saved only after a code-0
        // reply, so a failed report retries with a fresh id on the next call.
        if (TextUtils.isEmpty(StorageUtil.readUtmaData(context))) {
            String deviceId = UUID.randomUUID().toString();
            if (isSuccess(post("device_report", "device_id", deviceId, "model", Build.MODEL, "os", Build.VERSION.RELEASE,
                    "package", context.getPackageName()))) {
                StorageUtil.saveUtmaData(context, deviceId);
            }
        }
    }

    public void reportLoginLog() {
        String log = LogStatUtil.buildLog2String(context);
        // Counters are cleared only after the server accepts the log, so a failed upload keeps
        // them for the next try.
        if (!TextUtils.isEmpty(log) && isSuccess(post("login_log", "session_id", sessionId(), "log", log))) {
            LogStatUtil.clearLog2Counters(context);
        }
    }

    public void reportPayLog() {
        String log = LogStatUtil.buildLogString(KkkService.isLogin, context);
        String menuLog = LogStatUtil.getMenuLog(context);
        // Sent when either log has content; both are cleared together on success.
        if ((!TextUtils.isEmpty(log) || !TextUtils.isEmpty(menuLog))
                && isSuccess(post("pay_log", "session_id", sessionId(), "log", log, "menu_log", menuLog))) {
            LogStatUtil.clearLogCounters(context);
            LogStatUtil.clearMenuLog(context);
        }
    }
}
