// Stand-in for the ad-tracking SDK (app log): records each call and does nothing else.
package com.ss.android.common.applog;

import android.app.Activity;
import android.util.Log;

public class TeaAgent {
    private static void record(String call) {
        Log.d("TeaAgent", call);
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onEventRegister(String method, boolean success) {
        record("onEventRegister " + method + " " + success);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID " + id);
    }
}
