/*
 * Forwards registration events and the user id to TeaAgent and logs every forwarded call.
 */
package cn.draritro.sdk.util;

import android.content.Context;

import com.ss.android.common.applog.TeaAgent;

public class TrackingUtil {

    public static void onRegister(Context context, String method, boolean success) {
        TeaAgent.onEventRegister(method, success);
        LogUtil.logObject("TeaAgent.onEventRegister " + method + " " + success);
    }

    public static void setUserId(Context context, int userId) {
        // TeaAgent takes the id as a decimal string, e.g. 42 becomes "42".
        TeaAgent.setUserUniqueID(String.valueOf(userId));
        LogUtil.logObject("TeaAgent.setUserUniqueID " + userId);
    }
}
