/*
 * Forwards app activation, initialisation, session start and end, and custom events to the
 * GDTTracker library. A call is forwarded only when MetaDataUtil.hasTencentGdtFlag finds
 * TENCENT_GDT true in the app's manifest meta-data; otherwise it does nothing. The flag is re-read
 * on every call, and each forwarded call is also written to the debug log.
 */
package cn.draritro.sdk.util;

import android.content.Context;

import com.qq.e.track.GDTTracker;

public class GdtTrackerUtil {
    public static void activateApp(Context context) {
        if(MetaDataUtil.hasTencentGdtFlag(context)){
            GDTTracker.activateApp(context);
            LogUtil.logObject("GDTTracker.activateApp(context)");
        }
    }

    public static void initTracker(Context context, String appId) {
        if(MetaDataUtil.hasTencentGdtFlag(context)){
            GDTTracker.init(context, appId);
            LogUtil.logObject("GDTTracker.init(context,ANDROID)");
        }
    }

    public static void sessionStart(Context context) {
        if(MetaDataUtil.hasTencentGdtFlag(context)){
            GDTTracker.onSessionStart(context);
            LogUtil.logObject("GDTTracker.onSessionStart(mContext)");
        }
    }

    public static void logEvent(Context context, String eventId) {
        if(MetaDataUtil.hasTencentGdtFlag(context)){
            GDTTracker.logEvent(context,eventId);
            // The logged text is fixed and does not contain the eventId actually passed.
            LogUtil.logObject("GDTTracker.logEvent(context, TrackConstants.CONVERSION_TYPE.REGISTER)");
        }
    }

    public static void sessionEnd(Context context) {
        if(MetaDataUtil.hasTencentGdtFlag(context)){
            GDTTracker.onSessionEnd(context);
            LogUtil.logObject("GDTTracker.onSessionEnd(mContext)");
        }
    }
}
