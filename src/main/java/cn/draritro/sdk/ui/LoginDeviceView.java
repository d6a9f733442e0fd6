/*
 * Inflates tk_login_device into this view and fills its two labels once, at construction, with
 * Build.MODEL and the current session's login time. Nothing updates them afterwards.
 */
package cn.draritro.sdk.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This device's model and the time of the current session's login.
 */
public class LoginDeviceView extends BaseAccountView {

    public LoginDeviceView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_login_device"), this);
        TextView modelText = (TextView) findViewById(ResourceUtil.getId(context, "id", "kkk_login_device_model"));
        TextView timeText = (TextView) findViewById(ResourceUtil.getId(context, "id", "kkk_login_device_time"));
        modelText.setText("设备型号: " + Build.MODEL);
        // The session timestamp is a string of seconds, and multiplying by 1000 gives the
        // milliseconds Date expects, e.g. "60" becomes 60000. A null or non-numeric value makes
        // parseLong throw here.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(KkkService.mSession.timestamp) * 1000));
        timeText.setText("登录时间: " + time);
    }
}
