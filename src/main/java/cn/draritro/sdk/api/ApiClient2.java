/*
 * Keeps one instance per application context, as ApiClient does, and sends its requests through
 * ApiClient.post. Every call therefore blocks and must run off the main thread. Gift calls read
 * the session id from KkkService.mSession; the guide list sends none. Replies come back as raw
 * text, "" on failure.
 */
package cn.draritro.sdk.api;

import android.content.Context;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.ui.account.LoginHelper;

import org.json.JSONException;

/**
 * Gift and guide requests of the account centre, sent through ApiClient's request code.
 */
public class ApiClient2 {

    private static ApiClient2 instance;
    private Context context;

    private ApiClient2(Context context) {
        this.context = context;
    }

    public static synchronized ApiClient2 getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ApiClient2(appContext);
        }
        return instance;
    }

    public String getGiftList() {
        return ApiClient.getInstance(context).post("gift_list", "session_id", String.valueOf(KkkService.mSession.sessionId));
    }

    public String receiveGift(int id) {
        return ApiClient.getInstance(context).post("gift_receive", "session_id", String.valueOf(KkkService.mSession.sessionId),
                "gift_id", String.valueOf(id));
    }

    /**
     * The decrypted data of a code-0 claim reply: {"status":0,"code":...}, status 1 for a gift already claimed.
     */
    public String parseGiftResult(String result) throws JSONException {
        // The decrypted text is trimmed, which drops trailing zero bytes as in parseLoginResult.
        return new LoginHelper(context).decryptData(result).trim();
    }

    public String getGuideList(int page, int type) {
        // page and type are sent as decimal strings.
        return ApiClient.getInstance(context).post("guide_list", "page", String.valueOf(page), "type", String.valueOf(type));
    }
}
