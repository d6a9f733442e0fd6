package cn.draritro.sdk;

import android.app.Activity;
import android.content.Intent;

import cn.draritro.sdk.api.InitCallBack;
import cn.draritro.sdk.api.LoginCallBack;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.ui.floatview.FloatViewManager;
import cn.draritro.sdk.util.StorageUtil;

/**
 * The entry a game calls: init, login and the real-name page.
 */
public class SdkCenterManger {

    private static SdkCenterManger instance;

    public static SdkCenterManger getInstance() {
        if (instance == null) {
            instance = new SdkCenterManger();
        }
        return instance;
    }

    /**
     * Init is sent with the last saved account, or with empty fields when none is saved. The
     * callback hears 0 or 1 once the server answers.
     */
    public void init(Activity activity, boolean landscape, InitCallBack callback) {
        KkkService.isLand = landscape;
        activity.startService(new Intent(activity, KkkService.class));
        AccountInfo lastUser = StorageUtil.readUserInfo(activity);
        String userName = lastUser != null ? lastUser.getUserName() : "";
        String password = lastUser != null ? lastUser.getPassword() : "";
        KkkService.getInitData(activity, true, activity, userName, password, callback);
        KkkService.startLoggerTask(activity.getApplicationContext());
        KkkService.startRedDotTask(activity.getApplicationContext());
    }

    /**
     * A code-0 result shows the float ball on the game's activity before the game hears it.
     */
    public void login(final Activity activity, final LoginCallBack callback) {
        KkkService.loginCallBack = new LoginCallBack() {
            @Override
            public void callback(int code, String uid, String timestamp, String sign, String msg) {
                if (code == 0) {
                    FloatViewManager.getInstance().show(activity);
                }
                callback.callback(code, uid, timestamp, sign, msg);
            }
        };
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * type "2" opens the real-name page; its result code reaches activity's onActivityResult.
     */
    public void showRealNameViewForResult(Activity activity, String type) {
        AccountActivity.startAccountActivity(activity, 3, 3, type);
    }
}
