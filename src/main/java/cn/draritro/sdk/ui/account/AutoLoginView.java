/*
 * Shows the saved account name with a spinning loader and, two seconds after construction, logs
 * that account in again in the background. The constructor builds the views and posts login().
 * login() starts a LoginTask, which sends the username on screen and the session password on a
 * worker thread and hands the result to the inherited submitLogin. A rejected result,
 * cancelLogin() or switchAccount() sets the cancelled flag, so a delayed start that has not yet
 * run does nothing.
 */
package cn.draritro.sdk.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.ResourceUtil;

import java.util.concurrent.Executors;

/**
 * 自动登录
 */
public class AutoLoginView extends LoginHelper {

    private TextView usernameView;
    /**
     * Kept so cancelLogin() and switchAccount() can cancel a request already in flight; it stays
     * null until the delayed login() runs.
     */
    private AsyncTask<Integer, Void, String> loginTask;
    private Activity activity;
    private View.OnClickListener clickListener;
    /**
     * Set by cancelLogin() and switchAccount() and never cleared, so after either call login()
     * returns at once for the life of this view.
     */
    private boolean cancelled;

    public AutoLoginView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "tk_login_auto");
        this.clickListener = clickListener;
        this.activity = activity;
        initViews(activity, clickListener);
        // The 2 * 1000 ms delay keeps the loading screen up for two seconds before any request; a
        // cancel inside that window stops the request from ever starting.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                login(activity);
            }
        }, 2 * 1000);
    }

    private void initViews(final Activity activity, View.OnClickListener clickListener) {
        usernameView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_auto_username"));
        if (KkkService.mSession != null) {
            // Phone-registered sessions show the mobile number, and requestLogin later reads this
            // same text back as the login username.
            if (KkkService.mSession.isPhoneReg) {
                usernameView.setText(KkkService.mSession.mobile);
            } else {
                usernameView.setText(KkkService.mSession.userName);
            }
        }
        ImageView loadingImage = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_loading_img"));
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnim.start();
        TextView changeAccountView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_auto_change_account"));
        underlineText(changeAccountView);
        changeAccountView.setTag(LoginActivity.OPERATE_SWITCH_ACCOUNT);
        changeAccountView.setOnClickListener(clickListener);
    }

    public void cancelLogin() {
        cancelled = true;
        if (loginTask != null) {
            // With true the worker thread may be interrupted; under AsyncTask rules a cancelled
            // task gets onCancelled instead of onPostExecute, so handleLoginResult is skipped.
            loginTask.cancel(true);
        }
    }

    @SuppressLint("NewApi")
    public void login(Activity activity) {
        if (cancelled) {
            return;
        }
        loginTask = new LoginTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // executeOnExecutor exists only from API 11, so this path runs the task on a new
            // cached thread pool instead of the default executor.
            loginTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            loginTask.execute();
        }
    }

    public void switchAccount(Activity activity) {
        cancelled = true;
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        // The login flag and session are cleared before reloading, so after this any requestLogin
        // returns an empty result.
        KkkService.isLogin = false;
        KkkService.mSession = null;
        KkkService.autoLoadUser(activity);
        // A throwaway View tagged with the jump-to-account-login operation is clicked, so the
        // shared listener handles the change as it would a real button.
        View btn = new View(activity);
        btn.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        btn.setOnClickListener(clickListener);
        btn.performClick();
    }

    class LoginTask extends AsyncTask<Integer, Void, String> {

        protected String requestLogin(Integer... params) {
            if (KkkService.mSession == null) {
                // With no session there is nothing to send; the empty string still reaches
                // handleLoginResult.
                return "";
            }
            String username = usernameView.getText().toString();
            // The password comes from the session, not the screen, while the username is the text
            // set in initViews.
            String password = KkkService.mSession.password;
            return ApiClient.getInstance(activity).loginSync(username, password);
        }

        protected void handleLoginResult(String result) {
            // A false result from submitLogin falls back to switchAccount, which stops further
            // attempts and opens the manual account login screen.
            if (!submitLogin(6, activity, result, clickListener)) {
                switchAccount(activity);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleLoginResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
