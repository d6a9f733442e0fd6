/*
 * Holds the SDK's process-wide state in static fields (init result, current session, role data,
 * callbacks, orientation flag) and the steps that fill them. Init data comes either from the
 * cached response, through the synchronized getInitData, or from a network request through the
 * callback overload. On success both paths set isInit, start float-image and icon downloads, show
 * the init notice and restore the last user into mSession. Two daemon timers periodically upload
 * logs and poll red-dot state; static methods start them and onDestroy cancels them.
 */
package cn.draritro.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.api.Common3KCallBack;
import cn.draritro.sdk.api.InitCallBack;
import cn.draritro.sdk.api.LoginCallBack;
import cn.draritro.sdk.api.RedDotResponseListener;
import cn.draritro.sdk.storage.SessionStore;
import cn.draritro.sdk.download.FileDownloader;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.entry.InitResult;
import cn.draritro.sdk.entry.NoticeInfo;
import cn.draritro.sdk.entry.RoleData;
import cn.draritro.sdk.entry.Session;
import cn.draritro.sdk.entry.TouTiaoConfig;
import cn.draritro.sdk.ui.TipsDialog;
import cn.draritro.sdk.ui.floatview.FloatViewManager;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.LogUtil;
import cn.draritro.sdk.util.MetaDataUtil;
import cn.draritro.sdk.util.StorageUtil;

import com.ss.android.common.applog.TeaAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class KkkService extends Service {

    /**
     * Set to true only after a response parses with code 0, and never reset in this class.
     */
    public static boolean isInit = false;
    public static boolean isLogin = false;
    /**
     * Read by LoginActivity to choose landscape or portrait; nothing in this class assigns it.
     */
    public static boolean isLand = false;

    /**
     * Current user session; LoginActivity opens the auto-login screen whenever this is non-null.
     */
    public static Session mSession = null;

    /**
     * Receives whatever InitResult.parse returns, including a response with a non-zero code, so a
     * non-null value alone does not mean init succeeded.
     */
    public static InitResult initResult;
    public static RoleData roleData;
    public static LoginCallBack loginCallBack;
    public static Common3KCallBack commonCallBack;

    /**
     * Null means the task is not running; the null checks in the start methods make repeated
     * starts no-ops.
     */
    private static Timer loggerTimer;
    private static Timer redDotTimer;

    /**
     * Fills mSession only when it is still null. It prefers the session saved in SessionStore and
     * only falls back to the stored account info when no session was saved. In the fallback it
     * builds a Session from that account and saves it, so the next call finds it in the store.
     */
    public static void autoLoadUser(Context mContext) {
        SessionStore sessionStore = SessionStore.getInstance(mContext);
        if (mSession == null) {
            Session lastSession = sessionStore.loadSession();
            if (lastSession != null) {
                AccountInfo accountInfo = StorageUtil.readUserInfoWithKey(mContext, lastSession.userName);
                // The phone-registration flag is merged from the account record keyed by the
                // session's user name; it is only ever raised to true here, never cleared.
                if (accountInfo != null && accountInfo.isPhoneReg()) {
                    lastSession.isPhoneReg = true;
                }
                mSession = lastSession;
            } else {
                AccountInfo lastUser = StorageUtil.readUserInfo(mContext);
                if (lastUser != null) {
                    mSession = new Session();
                    mSession.userName = lastUser.getUserName();
                    mSession.password = lastUser.getPassword();
                    mSession.isPhoneReg = lastUser.isPhoneReg();
                    mSession.mobile = lastUser.getMobile();
                    sessionStore.saveSession(mSession);
                }
            }
        } else {
            LogUtil.logObject("init no user");
        }
    }

    /**
     * Cache slot 0 belongs to the app icon, so float images use slots starting at 1. Each image
     * has an open and a closed picture, and both are cached under the same slot. For example, two
     * images use slots 1 and 2, giving up to four downloads plus the icon. A file that already
     * exists is not fetched again.
     */
    protected static void downloadFloatImages(Context mContext) {
        if ((KkkService.initResult != null) && (KkkService.initResult.getFloatImages() != null)) {
            for (int n = 1; n <= KkkService.initResult.getFloatImages().size(); ++n) {
                // 获取浮标图片
                String url = KkkService.initResult.getFloatImages().get(n - 1).getUrl();
                String closedUrl = KkkService.initResult.getFloatImages().get(n - 1).getClosedUrl();

                File cacheBodyFile = StorageUtil.getCacheFile(n, url);
                // getCacheFile may return null, in which case that picture is skipped.
                if (cacheBodyFile!= null && !cacheBodyFile.exists()) {
                    FileDownloader downloader = new FileDownloader(mContext, url, cacheBodyFile, 0);
                    downloader.start();
                }

                File cacheClosedBodyFile = StorageUtil.getCacheFile(n, closedUrl);
                if (cacheClosedBodyFile!= null && !cacheClosedBodyFile.exists()) {
                    FileDownloader downloader = new FileDownloader(mContext, closedUrl, cacheClosedBodyFile, 0);
                    downloader.start();
                }

            }
        }

        // 获取icon图片
        if (KkkService.initResult.getIcon() != null) {
            // The icon always goes to slot 0, which the float-image loop never uses.
            String url = KkkService.initResult.getIcon().getUrl();
            File cacheBodyFile = StorageUtil.getCacheFile(0, url);
            if (cacheBodyFile != null && !cacheBodyFile.exists()) {
                FileDownloader downloader = new FileDownloader(mContext, url, cacheBodyFile, 0);
                downloader.start();
            }
        }
    }

    /**
     * Serves the in-memory result if present; otherwise it parses the response cached by the
     * network path. Downloads, the notice and user restore run only for code 0. A cache miss or a
     * non-zero code returns null, but a parsed failure stays in initResult, so a later call
     * returns it through the else branch.
     */
    public static synchronized InitResult getInitData(final Activity activity, final Context context) {
        InitResult result = null;
        if (KkkService.initResult == null) {
            KkkService.initResult = InitResult.parse(StorageUtil.readInitData(context));
            if ((KkkService.initResult != null) && (KkkService.initResult.getCode() == 0)) {
                isInit = true;
                downloadFloatImages(context);
                // Shows the notice on the calling thread; the network path posts the same call to
                // the main looper instead.
                showInitNotice(activity, context, KkkService.initResult.getNotice());
                autoLoadUser(context);
                result = KkkService.initResult;
            }
        } else {
            result = KkkService.initResult;
        }
        return result;
    }

    /**
     * Sends the init request; the anonymous ApiCallback parses the response and runs the same
     * success steps as the cached path. When showToast is true, the callback receives the real
     * outcome (0 or 1) from the response. When it is false, the callback gets 0 at once after the
     * request is issued, and the response never calls it.
     */
    protected static void getInitData(final Activity activity, final boolean showToast, final Context context, String username, String password, final InitCallBack callback) {
        ApiClient.getInstance(context).requestInit(username, password, new ApiCallback() {
            @Override
            public void onResult(final String result) {
                KkkService.initResult = InitResult.parse(result);

                if ((KkkService.initResult != null) && (KkkService.initResult.getCode() == 0)) {
                    isInit = true;
                    if (showToast) {
                        callback.callback(0, "初始化成功");
                    }
                    // TeaAgent.onResume is called only when the activity's meta-data carries the
                    // flag and the config status is 1.
                    TouTiaoConfig touTiaoConfig = getTouTiaoConfig();
                    if (touTiaoConfig != null) {
                        if ((MetaDataUtil.hasTouTiaoFlag(activity))
                                && (touTiaoConfig.getStatus() == 1)) {
                            TeaAgent.onResume(activity);
                            LogUtil.logObjectWithTag("AppLog.onResume()", "kkk_sdk");
                        }
                    }

                    downloadFloatImages(context);
                    // Posted to the main looper so the notice dialog is built on the UI thread,
                    // whatever thread delivers onResult.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            KkkService.showInitNotice(activity, context, KkkService.initResult.getNotice());
                        }
                    });

                    autoLoadUser(context);
                    // Only successful responses are written to storage, which is what the
                    // synchronized getInitData later reads back.
                    StorageUtil.saveInitData(context, result);
                    return;
                }

                // A null initResult here means the response could not be parsed at all; otherwise
                // the server's message is logged.
                if (showToast) {
                    if (KkkService.initResult == null) {
                        LogUtil.logObject("网络异常, 初始化失败");
                    } else {
                        LogUtil.logObject("初始化失败, " + KkkService.initResult.getMessage());
                    }
                    callback.callback(1, "初始化失败");
                }

            }

        });

        if (!showToast) {
            callback.callback(0, "初始化成功");
        }
    }

    public static TouTiaoConfig getTouTiaoConfig() {
        TouTiaoConfig touTiaoConfig = null;
        if (initResult != null) {
            touTiaoConfig = initResult.getTouTiaoConfig();
        }
        return touTiaoConfig;
    }

    /**
     * Does nothing without a session. The float view is updated only when at least one flag is
     * set, so a response with both flags false never clears dots through this path.
     */
    public static void redDotUpdate(Context mContext) {
        if (mSession != null) {
            ApiClient apiClient = ApiClient.getInstance(mContext);

            apiClient.checkRedDot(mContext, new RedDotResponseListener() {
                @Override
                public void onResponse(boolean mineFlag, boolean couponFlag) {
                    if ((mineFlag) || (couponFlag)) {
                        LogUtil.logObject("检测到红点需要更新");
                        FloatViewManager.getInstance().updateRedDot(mineFlag, couponFlag);
                    } else {
                        LogUtil.logObject("红点无需更新");
                    }
                }
            });
        }
    }

    /**
     * Reports the display (first argument 0) before showing anything. An image URL for the current
     * orientation gets the custom image dialog. Otherwise a text dialog is shown, whose confirm
     * button opens the detail page only when a detail URL exists.
     */
    private static void showInitNotice(final Activity activity, final Context context, final NoticeInfo notice) {

        if (notice != null) {
            ApiClient.getInstance(context).reportNotice(0, notice.getNoticeId(), 0);
            String url;
            // The orientation comes from the passed context's configuration, not from isLand.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                url = notice.getPortraitImageUrl();
            } else {
                url = notice.getLandscapeImageUrl();
            }

            if (!TextUtils.isEmpty(url)) {
                DialogUtil.showCustomDialog(activity, context, url, notice.getDetailUrl(), notice.getTitle());
            } else {
                boolean isDetail = !TextUtils.isEmpty(notice.getDetailUrl());
                String buttonText = isDetail ? "查看详情": "好的, 我知道了";
                DialogUtil.showTipsDialog(activity, context, notice.getTitle(), notice.getContent(), buttonText).setOnConfirmListener(new TipsDialog.TipsActionListener() {
                    @Override
                    public void onConfirm() {
                        if (isDetail) {
                            // A confirm click is reported with first argument 1, unlike the
                            // display report above.
                            ApiClient.getInstance(context).reportNotice(1, notice.getNoticeId(), 0);
                            // Open type "1" hands the URL to an external viewer through
                            // ACTION_VIEW; any other value, including null, opens it in
                            // WebviewPageActivity.
                            if ("1".equals(notice.getOpenType())) {
                                Uri uri = Uri.parse(notice.getDetailUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, WebviewPageActivity.class);
                                intent.putExtra("webview_url", notice.getDetailUrl());
                                intent.putExtra("flag", 1);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs once at once and then every 180000 ms (3 minutes) on a daemon timer thread.
     */
    public static void startLoggerTask(Context context) {
        if (loggerTimer == null) {
            TimerTask loggerTask = new LoggerTask(context);
            loggerTimer = new Timer(true);
            loggerTimer.schedule(loggerTask, 0, 180000);
        }
    }

    /**
     * Runs at once and then every 600000 ms (10 minutes).
     */
    public static void startRedDotTask(Context context) {
        if (redDotTimer == null) {
            TimerTask redDotTask = new RedDotTask(context);
            redDotTimer = new Timer(true);
            redDotTimer.schedule(redDotTask, 0, 600000);
        }
    }

    /**
     * Runs on the Timer thread, not the UI thread, and sends the three log reports in a fixed
     * order.
     */
    private static class LoggerTask extends TimerTask {

        private Context context;

        public LoggerTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            ApiClient.getInstance(context).reportNewUserInfo();
            ApiClient.getInstance(context).reportPayLog();
            ApiClient.getInstance(context).reportLoginLog();
        }
    }

    /**
     * Delegates to redDotUpdate, which skips the request when no session exists.
     */
    private static class RedDotTask extends TimerTask {

        private Context context;

        public RedDotTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            KkkService.redDotUpdate(context);
        }
    }


    /**
     * The field is cleared after cancel because a cancelled Timer cannot be scheduled again;
     * clearing it lets startLoggerTask create a new one.
     */
    public void stopLoggerTask() {
        if (loggerTimer != null) {
            loggerTimer.cancel();
            loggerTimer = null;
        }
    }

    public void stopRedDotTask() {
        if (redDotTimer != null) {
            redDotTimer.cancel();
            redDotTimer = null;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Passing false leaves any foreground notification in place; both timers are then
        // cancelled so their threads stop calling the API.
        stopForeground(false);
        LogUtil.logObject("KKKService onDestroy");
        stopRedDotTask();
        stopLoggerTask();
        super.onDestroy();
    }

}
