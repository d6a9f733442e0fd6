/*
 * Persists one Session under a single preference key. saveSession writes all seventeen Session
 * fields as one JSON object, and loadSession builds a new Session from that object, so a save
 * followed by a load brings back every field. getInstance holds no cached session, and each load
 * reads the stored text through PrefsUtil.
 */
package cn.draritro.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.sdk.entry.Session;
import cn.draritro.sdk.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以JSON形式把当前会话保存在SharedPreferences中
 */
public class SessionStore {
    private static final String KEY_SESSION = "kkk_session";
    private Context context;

    private SessionStore(Context context) {
        // Keeps the application context instead of the caller's, so a store created from an
        // activity does not hold on to that activity.
        this.context = context.getApplicationContext();
    }

    public static SessionStore getInstance(Context context) {
        // Each call allocates a new store, which is cheap because the context is its only state.
        return new SessionStore(context);
    }

    public Session loadSession() {
        String json = PrefsUtil.getString(context, KEY_SESSION);
        // A null or empty stored value is reported as no session.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            Session session = new Session();
            // String fields fall back to null, and the int and boolean fields fall back to 0 and
            // false.
            session.userName = jo.optString("userName", null);
            session.password = jo.optString("password", null);
            session.mobile = jo.optString("mobile", null);
            session.timestamp = jo.optString("timestamp", null);
            session.sign = jo.optString("sign", null);
            session.realNameUrl = jo.optString("realNameUrl", null);
            session.gmUrl = jo.optString("gmUrl", null);
            session.email = jo.optString("email", null);
            session.isPhoneReg = jo.optBoolean("isPhoneReg");
            session.oldId = jo.optInt("oldId");
            session.sessionId = jo.optInt("sessionId");
            session.phoneBindCfg = jo.optInt("phoneBindCfg");
            session.phoneBindPromptTimes = jo.optInt("phoneBindPromptTimes");
            session.loginRealNameCfg = jo.optInt("loginRealNameCfg");
            session.realNameStatus = jo.optInt("realNameStatus");
            session.age = jo.optInt("age");
            session.rechargeLimitState = jo.optInt("rechargeLimitState");
            return session;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * session must be non-null, because every field is read directly.
     */
    public void saveSession(Session session) {
        JSONObject jo = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null strings are stored as
            // absent keys, and loadSession's null fallbacks restore them.
            jo.put("userName", session.userName);
            jo.put("password", session.password);
            jo.put("mobile", session.mobile);
            jo.put("timestamp", session.timestamp);
            jo.put("sign", session.sign);
            jo.put("realNameUrl", session.realNameUrl);
            jo.put("gmUrl", session.gmUrl);
            jo.put("email", session.email);
            jo.put("isPhoneReg", session.isPhoneReg);
            jo.put("oldId", session.oldId);
            jo.put("sessionId", session.sessionId);
            jo.put("phoneBindCfg", session.phoneBindCfg);
            jo.put("phoneBindPromptTimes", session.phoneBindPromptTimes);
            jo.put("loginRealNameCfg", session.loginRealNameCfg);
            jo.put("realNameStatus", session.realNameStatus);
            jo.put("age", session.age);
            jo.put("rechargeLimitState", session.rechargeLimitState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The write sits outside the try, so it runs even if a put fails.
        PrefsUtil.putString(context, KEY_SESSION, jo.toString());
    }
}
