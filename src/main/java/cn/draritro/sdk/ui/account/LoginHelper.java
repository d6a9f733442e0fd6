/*
 * Runs the steps that follow a login, registration or SMS-code request. It checks the user's
 * input, decrypts the server reply, lets ApiClient parse it into the shared KkkService.mSession,
 * and then picks the next step: a bind-phone prompt, a real-name prompt, the login notice or the
 * success callback. Each next step is sent by building a throwaway View tagged with a
 * LoginActivity operation constant and calling performClick with the caller's listener, so that
 * listener decides what runs. The int status codes map 0 to 6 onto account login, account
 * register, phone login, phone register, account real-name register, phone real-name register and
 * auto login. KkkService.mSession is only filled after submitRequest has parsed a reply, and later
 * steps read it.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.entry.NoticeInfo;
import cn.draritro.sdk.entry.TouTiaoConfig;
import cn.draritro.sdk.ui.TipsDialog;
import cn.draritro.sdk.ui.TipsDialogNew;
import cn.draritro.sdk.ui.floatview.FloatViewManager;
import cn.draritro.sdk.util.AesHexUtil;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.EncoderUtil;
import cn.draritro.sdk.util.GdtTrackerUtil;
import cn.draritro.sdk.util.IvGenerator;
import cn.draritro.sdk.util.LogUtil;
import cn.draritro.sdk.util.PrefsUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ToastUtil;
import cn.draritro.sdk.util.TrackingUtil;
import cn.draritro.sdk.util.ValidatorUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

    /**
     * Either the inflated layout or, when built from a Context alone, an empty View.
     */
    public View rootView;
    /**
     * Cleared only by dismissDialog, and only if it is showing at that moment.
     */
    protected Dialog dialog;

    /**
     * Seconds left on the SMS countdown. Every runnable posted by startCountdown shares this
     * field, and a tick resets it to 60 only when it reaches zero.
     */
    private int time = 60;
    /**
     * Filled from the decrypted SMS reply in handleSmsCodeResult, together with timeoutSeconds.
     */
    protected String codeSign;
    protected String timeoutSeconds;
    protected boolean busy;

    /**
     * Looks up the layout by resource name in the activity's own package and inflates it into
     * rootView.
     */
    public LoginHelper(Activity mActivity, String layoutName) {
        inflateLayout(mActivity, layoutName);
    }

    public LoginHelper(Context mContext) {
        rootView = new View(mContext);
    }

    /**
     * Builds the failure toast from three parts: a network prefix when result is empty, the text
     * for the status, then ", msg" from the reply. For example, status 1 with result {"msg":"x"}
     * gives "账号注册失败, x". An empty result fails to parse, so status 0 gives "网络异常, 账号登录失败". A
     * status outside 0 to 6 adds no status text.
     */
    private void showErrorTip(int status, Activity mActivity, String result) {
        StringBuilder msgBuilder = new StringBuilder();
        if (TextUtils.isEmpty(result)) {
            msgBuilder.append("网络异常, ");
        }
        String reason = "";
        try {
            JSONObject infoJo = new JSONObject(result);
            // getString throws when "msg" is missing, which leaves reason empty.
            reason = ", " + infoJo.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (status) {
            case 0:
                msgBuilder.append("账号登录失败");
                break;
            case 1:
                msgBuilder.append("账号注册失败");
                break;
            case 2:
                msgBuilder.append("手机登录失败");
                break;
            case 3:
                msgBuilder.append("手机注册失败");
                break;
            case 4:
                msgBuilder.append("账户实名注册失败");
                break;
            case 5:
                msgBuilder.append("手机实名注册失败");
                break;
            case 6:
                msgBuilder.append("自动登录失败");
                break;
        }
        ToastUtil.show(mActivity, msgBuilder.append(reason).toString());
    }

    /**
     * Reads per-user float-menu flags whose keys start with the user name. For user "abc" the keys
     * are "abc_tweet_show" and "abc_package_show". mSession must be non-null here; submitRequest
     * checks it before calling.
     */
    private void applyFloatConfig(Activity activity) {
        String prefixStr = KkkService.mSession.userName + "_";
        boolean tweetShow = PrefsUtil.getBoolean(activity, prefixStr + "tweet_show");
        boolean packageShow = PrefsUtil.getBoolean(activity, prefixStr + "package_show");
        FloatViewManager.getInstance().setItemsVisible(tweetShow, packageShow);
    }

    /**
     * Sends a register event only when the TouTiao config exists, its status is 1 and its event
     * list contains "register". Statuses 0, 2 and 6 are filtered out, so 4 and 5 still pass, with
     * the name "undefined". Any exception is caught, so tracking failures never interrupt login.
     */
    private void reportRegister(Context context, int status, boolean success) {
        try {
            TouTiaoConfig touTiaoConfig = KkkService.getTouTiaoConfig();
            if (touTiaoConfig != null) {
                List<String> actions = touTiaoConfig.getEvents();
                if (touTiaoConfig.getStatus() == 1) {
                    String actionName = "undefined";
                    switch (status) {
                        case 1:
                            actionName = "account register";
                            break;
                        case 3:
                            actionName = "cell phone register";
                            break;
                    }
                    // 账号登录、手机登录、自动登录不是注册
                    if (actions != null && actions.contains("register") && status != 0 && status != 2 && status != 6) {
                        TrackingUtil.onRegister(context, actionName, success);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inflateLayout(Activity mActivity, String layoutName) {
        // getIdentifier returns 0 for an unknown name, and inflating id 0 throws
        // Resources.NotFoundException.
        int layoutId = mActivity.getResources().getIdentifier(layoutName, "layout", mActivity.getPackageName());
        rootView = LayoutInflater.from(mActivity).inflate(layoutId, null);
    }

    /**
     * When phoneBindPromptTimes is 0, the prompt is limited to once per 24 hours (86,400,000 ms)
     * since the stored "show_time". Any other value always allows it.
     */
    private boolean shouldShowPrompt(Activity mActivity) {
        if (KkkService.mSession.phoneBindPromptTimes == 0) {
            long lastShowTime = PrefsUtil.getLong(mActivity, "show_time");
            long currentTime = System.currentTimeMillis();
            // Example: shown 10 hours ago gives 36,000,000 ms, which is under 86,400,000, so this
            // returns false.
            if (currentTime - lastShowTime < 24 * 60 * 60 * 1000) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the status-specific success toast and runs the tracking hooks, then hands off to
     * notifyLoginSuccess. Any status outside 0 to 6 gives an empty toast.
     */
    private void showSuccess(int status, Activity mActivity, View.OnClickListener listener) {
        String msg = "";
        switch (status) {
            case 0:
                msg = "账号登录成功";
                break;
            case 1:
                msg = "账号注册成功";
                break;
            case 2:
                msg = "手机登录成功";
                break;
            case 3:
                msg = "手机注册成功";
                break;
            case 4:
                msg = "账户实名注册成功";
                break;
            case 5:
                msg = "手机实名注册成功";
                break;
            case 6:
                msg = "自动登录成功";
                break;
        }
        try {
            TouTiaoConfig touTiaoConfig = KkkService.getTouTiaoConfig();
            if (touTiaoConfig != null && touTiaoConfig.getStatus() == 1) {
                TrackingUtil.setUserId(mActivity, KkkService.mSession.oldId);
            }
            // Only the four register statuses (1, 3, 4, 5) log the register conversion. Logins do
            // not.
            if (status == 1 || status == 3 || status == 4 || status == 5) {
                GdtTrackerUtil.logEvent(mActivity, "MOBILEAPP_REGISTER");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.show(mActivity, msg);
        notifyLoginSuccess(mActivity, listener);
    }

    /**
     * Stores the current time before dispatching, so the next shouldShowPrompt check counts from
     * this prompt.
     */
    private void triggerBindPhonePrompt(int tag, Activity mActivity, View.OnClickListener listener) {
        PrefsUtil.putLong(mActivity, "show_time", System.currentTimeMillis());
        View btn = new View(mActivity);
        btn.setTag(tag);
        btn.setOnClickListener(listener);
        // performClick calls the listener synchronously with this tagged View, so the listener's
        // tag switch chooses the screen.
        btn.performClick();
    }

    private void triggerLoginNotice(Activity mActivity, View.OnClickListener listener) {
        View btn = new View(mActivity);
        btn.setTag(LoginActivity.OPERATE_SHOW_LOGIN_NOTICE);
        btn.setOnClickListener(listener);
        btn.performClick();
    }

    private void triggerRegisterBindPhone(Activity mActivity, View.OnClickListener listener) {
        triggerBindPhonePrompt(LoginActivity.OPERATE_SHOW_REGISTER_BIND_PHONE, mActivity, listener);
    }

    private void triggerLoginBindPhone(Activity mActivity, View.OnClickListener listener) {
        triggerBindPhonePrompt(LoginActivity.OPERATE_SHOW_LOGIN_BIND_PHONE, mActivity, listener);
    }

    /**
     * Expects {"data":{"d":..., "ts":...}}. The key material is the MD5 of "ts" written twice,
     * passed through IvGenerator. A missing field throws JSONException, and callers handle that as
     * a failed request.
     */
    public String decryptData(String raw) throws JSONException {
        JSONObject jo = new JSONObject(raw);
        JSONObject data = jo.getJSONObject("data");
        String res = data.getString("d");
        String timestamp = data.getString("ts");
        String md5 = EncoderUtil.encodeByMD5(timestamp);
        String keySource = md5 + md5;
        String dec = AesHexUtil.decryptAes(res, IvGenerator.generate(keySource));
        LogUtil.logObject("decrypt result: " + dec);
        return dec;
    }

    /**
     * mode 2 shows a dialog, with third argument false, that only handles confirm. mode 1 passes
     * true and also handles cancel and close, which continue the flow through proceedAfterLogin.
     * Any other mode, or a null session, shows nothing.
     */
    public void promptPhoneBind(final int status, final Activity mActivity, final View.OnClickListener listener) {
        if (KkkService.mSession != null) {
            int mode = KkkService.mSession.phoneBindCfg;
            if (mode == 2) {
                DialogUtil.showTipsDialogNew(mActivity, "根据国家相关规定，为了保护您的合法权益，网络游戏需要进行实名注册，请补充完善您的个人信息，感谢您的配合！",
                        "立即绑定手机", false).setOnConfirmListener(new TipsDialogNew.TipsActionListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm leaves the flow here and jumps to the bind-phone screen for this
                        // status.
                        triggerJumpBindPhone(status, mActivity, listener);
                    }
                });
            } else if (mode == 1) {
                TipsDialogNew dialogNew = DialogUtil.showTipsDialogNew(mActivity, "根据国家相关规定，为了保护您的合法权益，网络游戏需要进行实名注册，请补充完善您的个人信息，感谢您的配合！",
                        "立即绑定手机", true);
                dialogNew.setOnConfirmListener(new TipsDialogNew.TipsActionListener() {
                    @Override
                    public void onConfirm() {
                        triggerJumpBindPhone(status, mActivity, listener);
                    }
                });
                dialogNew.setOnCancelListener(new TipsDialogNew.TipsCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancel and close both skip binding and go on with the remaining
                        // real-name or success steps for this status.
                        proceedAfterLogin(status, mActivity, listener);
                    }
                });
                dialogNew.setOnCloseListener(new TipsDialogNew.TipsCloseListener() {
                    @Override
                    public void onClose() {
                        proceedAfterLogin(status, mActivity, listener);
                    }
                });
            }
        }
    }

    /**
     * Reports result code 0 to the game with oldId as a string. isLogin is set only when a login
     * callback is registered. The activity is then finished directly, unless an init notice
     * exists, in which case the notice step runs instead.
     */
    public void notifyLoginSuccess(Activity mActivity, View.OnClickListener listener) {
        if (KkkService.mSession != null && KkkService.loginCallBack != null) {
            KkkService.loginCallBack.callback(0, KkkService.mSession.oldId + "",
                    KkkService.mSession.timestamp, KkkService.mSession.sign, "登录成功");
            KkkService.isLogin = true;
        }
        // The real-name callback fires only when realNameStatus is 1, and passes the session's
        // age.
        if (KkkService.mSession != null && KkkService.mSession.realNameStatus == 1
                && KkkService.commonCallBack != null) {
            KkkService.commonCallBack.realNameOnFinish(KkkService.mSession.age);
        }
        if (KkkService.initResult == null || KkkService.initResult.getNotice() == null) {
            mActivity.finish();
        } else {
            triggerLoginNotice(mActivity, listener);
        }
    }

    /**
     * Decryption and field parsing share one try block. If decryptData throws, result still holds
     * the raw reply, so the error path reads "msg" from the server's own JSON. If only a field is
     * missing, it reads the decrypted text instead.
     */
    protected void handleSmsCodeResult(Activity mActivity, String result, TextView btnSms) {
        try {
            result = decryptData(result);
            JSONObject jo = new JSONObject(result);
            codeSign = jo.getString("code_sign");
            timeoutSeconds = jo.getString("timeout");
            // Reached only when both code_sign and timeout were present, so a failed send never
            // locks the button.
            startCountdown(btnSms);
        } catch (JSONException e) {
            e.printStackTrace();
            String reason = "";
            try {
                JSONObject jo = new JSONObject(result);
                reason = ", " + jo.getString("msg");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // An empty reply is treated as a network failure. Otherwise the toast adds the server
            // reason when one was found.
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show(mActivity, "网络异常, 短信发送失败");
            } else {
                ToastUtil.show(mActivity, "发送验证码失败" + reason);
            }
        }
    }

    /**
     * Greys out and disables the button, then ticks once per 1000 ms using postDelayed on the
     * button itself. For example, with time at 60 the text reads "等待60s", one second later
     * "等待59s", and after 60 ticks the button is restored and clickable again.
     */
    public void startCountdown(TextView btnSms) {
        btnSms.setTextColor(Color.parseColor("#a9aba9"));
        btnSms.setBackgroundResource(ResourceUtil.getId(btnSms.getContext(), "drawable", "kkk_gray_shape"));
        btnSms.setClickable(false);
        btnSms.setText("等待" + time + "s");
        btnSms.postDelayed(new Runnable() {

            @Override
            public void run() {
                time--;
                if (time <= 0) {
                    time = 60;
                    btnSms.setText("获取验证码");
                    btnSms.setClickable(true);
                    btnSms.setTextColor(btnSms.getResources().getColorStateList(
                            ResourceUtil.getId(btnSms.getContext(), "drawable", "kkk_text_color_5_selector")));
                    btnSms.setBackgroundResource(ResourceUtil.getId(btnSms.getContext(), "drawable", "kkk_org_gray_shape"));
                } else {
                    btnSms.setText("等待" + time + "s");
                    // The runnable posts itself again until time reaches zero, so only one delayed
                    // callback per countdown is pending at a time.
                    btnSms.postDelayed(this, 1000);
                }
            }
        }, 1000);
        // Shown right away, when the countdown starts, not when it ends.
        ToastUtil.show(btnSms.getContext(), "验证码发送成功, 请注意查收");
    }

    /**
     * The same as submitRequest with no login name.
     */
    protected boolean submitLogin(int status, Activity mActivity, String result, View.OnClickListener listener) {
        return submitRequest(null, status, mActivity, result, listener);
    }

    /**
     * Checks run in order and the first failure toasts and returns false: empty fields, then a
     * leading underscore, then the name rule, then the password rule. Status 0 uses the login-name
     * rule. Every other status uses the register-name rule.
     */
    protected boolean validateAccount(int status, Activity mActivity, String user, String pwd) {
        boolean res;
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            res = false;
            ToastUtil.show(mActivity, "用户名密码不能为空");
        } else if ("_".equals(String.valueOf(user.charAt(0)))) {
            res = false;
            ToastUtil.show(mActivity, "用户名不能以_开头");
        } else {
            if (status == 0) {
                res = ValidatorUtil.isLoginName(user);
                if (!res) {
                    ToastUtil.show(mActivity, "用户名需为5-20位字母或数字");
                    return res;
                }
            } else {
                res = ValidatorUtil.isRegisterName(user);
                if (!res) {
                    ToastUtil.show(mActivity, "用户名需为5-20位字母与数字组合");
                    return res;
                }
            }
            res = ValidatorUtil.isPassword(pwd);
            if (!res) {
                ToastUtil.show(mActivity, "登录密码需为6-20位字母或数字");
            }
        }
        return res;
    }

    /**
     * Returns false and toasts when the agreement box is not ticked.
     */
    protected boolean checkAgreement(Activity mActivity, CheckBox checkAgreement) {
        boolean res = true;
        if (!checkAgreement.isChecked()) {
            res = false;
            ToastUtil.show(mActivity, "请勾选<同意3k游戏网络服务协议>");
        }
        return res;
    }

    /**
     * An empty phone is reported before the format check, so each case shows only one toast.
     */
    protected boolean validatePhone(Activity mActivity, String phone) {
        boolean res = true;
        if (TextUtils.isEmpty(phone)) {
            res = false;
            ToastUtil.show(mActivity, "手机号不能为空");
        } else if (!ValidatorUtil.isPhone(phone)) {
            res = false;
            ToastUtil.show(mActivity, "手机号格式错误");
        }
        return res;
    }

    /**
     * Order: empty phone, empty code, then phone format. The code is only checked for being empty.
     */
    protected boolean validatePhoneCode(Activity mActivity, String phone, String code) {
        boolean res = true;
        if (TextUtils.isEmpty(phone)) {
            res = false;
            ToastUtil.show(mActivity, "手机号不能为空");
        } else if (TextUtils.isEmpty(code)) {
            res = false;
            ToastUtil.show(mActivity, "验证码不能为空");
        } else if (!ValidatorUtil.isPhone(phone)) {
            res = false;
            ToastUtil.show(mActivity, "手机号格式错误");
        }
        return res;
    }

    /**
     * Returns true once a session exists and a next step has been dispatched. It returns false for
     * an empty result, a JSON failure, or a parse that leaves mSession null. Of these, only the
     * null-session case skips the error toast.
     */
    protected boolean submitRequest(String loginName, int status, Activity mActivity, String result, View.OnClickListener listener) {
        boolean res = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                String data = decryptData(result);
                ApiClient.getInstance(mActivity).parseLoginResult(loginName, status, data);
                // parseLoginResult is expected to fill mSession. If it is still null, the register
                // report is sent as failed and false is returned with no toast.
                if (KkkService.mSession == null) {
                    reportRegister(mActivity, status, false);
                    return res;
                }
                if (status == 0 || status == 2 || status == 6) { // 账号登录、手机登录、自动登录
                    applyFloatConfig(mActivity); // 应用悬浮窗开关配置
                    KkkService.redDotUpdate(mActivity); // 更新红点
                    reportRegister(mActivity, status, true);
                    // Only account login and auto login check the bind-phone prompt. Phone login
                    // goes straight to the real-name check.
                    if (status == 0 || status == 6) {
                        if (KkkService.mSession.phoneBindCfg != 0 && shouldShowPrompt(mActivity)) {
                            triggerLoginBindPhone(mActivity, listener);
                            return true;
                        }
                    }
                    // A non-zero loginRealNameCfg sends the flow to the real-name prompt, and that
                    // path reaches success later.
                    if (KkkService.mSession.loginRealNameCfg != 0) {
                        triggerLoginRealName(mActivity, listener);
                        return true;
                    }
                } else if (status == 1 || status == 3) { // 账号注册、手机注册
                    KkkService.redDotUpdate(mActivity); // 更新红点
                    reportRegister(mActivity, status, true);
                    if (status == 1) {
                        // The bind-phone prompt applies only to account registration. Phone
                        // registration skips it.
                        if (KkkService.mSession.phoneBindCfg != 0 && shouldShowPrompt(mActivity)) {
                            triggerRegisterBindPhone(mActivity, listener);
                            return true;
                        }
                    }
                    // Register mode 2 counts each time in "log2_8" and jumps to real-name entry as
                    // a registration. This comes before the loginRealNameCfg check.
                    if (KkkService.initResult != null && KkkService.initResult.getRegisterMode() == 2) {
                        int showTimes = PrefsUtil.getInt(mActivity, "log2_8");
                        PrefsUtil.putInt(mActivity, "log2_8", showTimes + 1);
                        triggerJumpRealNameAdd(1, mActivity, listener);
                        return true;
                    }
                    if (KkkService.mSession.loginRealNameCfg != 0) {
                        triggerLoginRealName(mActivity, listener);
                        return true;
                    }
                }
                // Reached when no prompt was dispatched above.
                showSuccess(status, mActivity, listener);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty result or a JSONException during decryption or parsing.
        showErrorTip(status, mActivity, result);
        reportRegister(mActivity, status, false);
        return res;
    }

    /**
     * The field is cleared only when the dialog is showing. A dialog that is not showing stays
     * referenced.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Status 0 tags the login bind screen and 1 the register bind screen. Any other status leaves
     * the tag null, but the listener is still clicked.
     */
    protected void triggerJumpBindPhone(int status, Activity mActivity, View.OnClickListener listener) {
        View btn = new View(mActivity);
        if (status == 0) {
            btn.setTag(LoginActivity.OPERATE_JUMP_BIND_PHONE_LOGIN);
        } else if (status == 1) {
            btn.setTag(LoginActivity.OPERATE_JUMP_BIND_PHONE_REGISTER);
        }
        btn.setOnClickListener(listener);
        btn.performClick();
    }

    /**
     * Status 0 picks the login bind screen and the login branch of proceedAfterLogin.
     */
    public void promptLoginBindPhone(Activity mActivity, View.OnClickListener listener) {
        promptPhoneBind(0, mActivity, listener);
    }

    /**
     * setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is turned
     * back on afterwards.
     */
    public void underlineText(TextView textView) {
        if (textView != null) {
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
        }
    }

    /**
     * Checks in order: empty name, empty ID number, then ID format, with one toast for the first
     * failure.
     */
    protected boolean validateRealName(Activity mActivity, String realName, String userCard) {
        boolean res = true;
        if (TextUtils.isEmpty(realName)) {
            res = false;
            ToastUtil.show(mActivity, "姓名不能为空");
        } else if (TextUtils.isEmpty(userCard)) {
            res = false;
            ToastUtil.show(mActivity, "身份证号不能为空");
        } else if (!ValidatorUtil.isIdCard(userCard)) {
            res = false;
            ToastUtil.show(mActivity, "身份证格式错误");
        }
        return res;
    }

    /**
     * 1 selects the register tag. Any other value, such as the 2 passed by promptRealName, selects
     * the login tag.
     */
    protected void triggerJumpRealNameAdd(int status, Activity mActivity, View.OnClickListener listener) {
        View btn = new View(mActivity);
        if (status == 1) {
            btn.setTag(LoginActivity.OPERATE_JUMP_REAL_NAME_ADD_REGISTER);
        } else {
            btn.setTag(LoginActivity.OPERATE_JUMP_REAL_NAME_ADD_LOGIN);
        }
        btn.setOnClickListener(listener);
        btn.performClick();
    }

    /**
     * Reports the notice as shown with type 0 and the session id, or 0 when there is no session.
     * Confirm and close both finish the activity. Without a notice nothing happens and the
     * activity stays open.
     */
    public void showLoginNotice(Activity mActivity) {
        if (KkkService.initResult != null && KkkService.initResult.getNotice() != null) {
            ApiClient.getInstance(mActivity).reportNotice(0, KkkService.initResult.getNotice().getNoticeId(),
                    KkkService.mSession != null ? KkkService.mSession.sessionId : 0);
            NoticeInfo info = KkkService.initResult.getNotice();
            TipsDialog dialog = DialogUtil.showContextTipsDialog(mActivity, info.getTitle(), info.getContent(), "好的, 我知道了");
            dialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {

                @Override
                public void onConfirm() {
                    mActivity.finish();
                }
            });
            dialog.setOnCloseListener(new TipsDialog.TipsCloseListener() {

                @Override
                public void onClose() {
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Status 1 picks the register bind screen and the register branch of proceedAfterLogin.
     */
    public void promptRegisterBindPhone(Activity mActivity, View.OnClickListener listener) {
        promptPhoneBind(1, mActivity, listener);
    }

    /**
     * Repeats the steps submitRequest runs after the bind-phone check, for when that prompt is
     * dismissed. mSession is read without a null check, so a session must exist. Statuses other
     * than 0 and 1 go straight to notifyLoginSuccess.
     */
    public void proceedAfterLogin(int status, Activity mActivity, View.OnClickListener listener) {
        if (status == 0) {
            if (KkkService.mSession.loginRealNameCfg != 0) {
                triggerLoginRealName(mActivity, listener);
                return;
            }
        } else if (status == 1) {
            if (KkkService.initResult != null && KkkService.initResult.getRegisterMode() == 2) {
                // The same "log2_8" counter and register-mode check as in submitRequest, so both
                // paths count the same way.
                int showTimes = PrefsUtil.getInt(mActivity, "log2_8");
                PrefsUtil.putInt(mActivity, "log2_8", showTimes + 1);
                triggerJumpRealNameAdd(1, mActivity, listener);
                return;
            }
            if (KkkService.mSession.loginRealNameCfg != 0) {
                triggerLoginRealName(mActivity, listener);
                return;
            }
        }
        notifyLoginSuccess(mActivity, listener);
    }

    /**
     * The mode values are the reverse of promptPhoneBind. Here mode 1 is the confirm-only dialog,
     * and mode 2 adds cancel and close, which finish the login without real-name entry. Any other
     * mode, or a null session, shows nothing.
     */
    public void promptRealName(Activity mActivity, View.OnClickListener listener) {
        if (KkkService.mSession != null) {
            int mode = KkkService.mSession.loginRealNameCfg;
            if (mode == 1) {
                DialogUtil.showTipsDialogNew(mActivity, "根据国家相关规定，为了保护您的合法权益，网络游戏需要进行实名注册，请补充完善您的个人信息，感谢您的配合！",
                        "立即填写", false).setOnConfirmListener(new TipsDialogNew.TipsActionListener() {

                    @Override
                    public void onConfirm() {
                        // 2 is not 1, so triggerJumpRealNameAdd uses the login variant of the
                        // real-name screen.
                        triggerJumpRealNameAdd(2, mActivity, listener);
                    }
                });
            } else if (mode == 2) {
                TipsDialogNew dialogNew = DialogUtil.showTipsDialogNew(mActivity, "根据国家相关规定，为了保护您的合法权益，网络游戏需要进行实名注册，请补充完善您的个人信息，感谢您的配合！",
                        "立即填写", true);
                dialogNew.setOnConfirmListener(new TipsDialogNew.TipsActionListener() {

                    @Override
                    public void onConfirm() {
                        triggerJumpRealNameAdd(2, mActivity, listener);
                    }
                });
                dialogNew.setOnCancelListener(new TipsDialogNew.TipsCancelListener() {

                    @Override
                    public void onCancel() {
                        notifyLoginSuccess(mActivity, listener);
                    }
                });
                dialogNew.setOnCloseListener(new TipsDialogNew.TipsCloseListener() {

                    @Override
                    public void onClose() {
                        notifyLoginSuccess(mActivity, listener);
                    }
                });
            }
        }
    }

    /**
     * Sends the real-name prompt step to the listener, which is expected to call promptRealName in
     * turn.
     */
    protected void triggerLoginRealName(Activity mActivity, View.OnClickListener listener) {
        View btn = new View(mActivity);
        btn.setTag(LoginActivity.OPERATE_SHOW_LOGIN_REAL_NAME);
        btn.setOnClickListener(listener);
        btn.performClick();
    }
}
