// Stand-in for the ad-tracking SDK (conversion tracker): records each call and does nothing else.
package com.qq.e.track;

import android.content.Context;
import android.util.Log;

/**
 * Every method only writes its call to the debug log; nothing is reported.
 */
public class GDTTracker {
    private static void record(String call) {
        Log.d("GDTTracker", call);
    }

    public static void activateApp(Context context) {
        record("activateApp");
    }

    public static void init(Context context, String appId) {
        record("init " + appId);
    }

    public static void onSessionStart(Context context) {
        record("onSessionStart");
    }

    public static void logEvent(Context context, String eventId) {
        record("logEvent " + eventId);
    }

    public static void onSessionEnd(Context context) {
        record("onSessionEnd");
    }
}
