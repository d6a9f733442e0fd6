/*
 * Hosts every login and registration screen in one FrameLayout, swapping LoginHelper-based views
 * in as the user navigates. Each clickable view carries an Integer tag from the OPERATE_
 * constants, and onClick dispatches on it. OPERATE_JUMP_ tags lazily create and show a screen;
 * others run an action on a screen already built, or open web pages, the help dialog or other
 * activities. Results from the bind-phone and real-name activities come back through
 * onActivityResult, which shows the empty helper and continues the post-login flow. Configuration
 * is read from KkkService.initResult and mSession.
 */
package cn.draritro.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.draritro.sdk.ui.account.AutoLoginView;
import cn.draritro.sdk.ui.account.LoginAccountView;
import cn.draritro.sdk.ui.account.LoginHelper;
import cn.draritro.sdk.ui.account.PhoneLoginView;
import cn.draritro.sdk.ui.account.PhoneRegisterView;
import cn.draritro.sdk.ui.account.RealNameAddView;
import cn.draritro.sdk.ui.account.RealNameRegisterPhoneView;
import cn.draritro.sdk.ui.account.RealNameRegisterView;
import cn.draritro.sdk.ui.account.RegisterAccountView;
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.LogUtil;
import cn.draritro.sdk.util.PrefsUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ValidatorUtil;

public class LoginActivity extends Activity implements OnClickListener {

	public static final int OPERATE_SWITCH_ACCOUNT = 1;					// 自动登录界面切换账号
	public static final int OPERATE_JUMP_PHONE_LOGIN = 2;				// 手机号登录
	public static final int OPERATE_SELECT_ACCOUNT = 3;					// 帐号登陆选择账号
	public static final int OPERATE_JUMP_FORGET_PASSWORD = 4;			// 忘记密码
	public static final int OPERATE_ACCOUNT_LOGIN = 5;					// 帐号登陆
	public static final int OPERATE_JUMP_ACCOUNT_REGISTER = 6;			// 帐号登陆: 注册新账号
	public static final int OPERATE_HELP = 7;							// 跳转帮助
	public static final int OPERATE_JUMP_PHONE_REGISTER = 8;			// 帐号登陆: 注册页手机号注册
	public static final int OPERATE_DECLARE_REGISTER_AGREEMENT = 9;		// 注册声明
	public static final int OPERATE_ACCOUNT_REGISTER = 10;				// 帐号注册
	public static final int OPERATE_JUMP_ACCOUNT_LOGIN = 11;			// 注册页跳转登录页
	public static final int OPERATE_GET_CODE = 12;						// 获取验证码
	public static final int OPERATE_PHONE_LOGIN = 13;					// 手机登录
	public static final int OPERATE_PHONE_REGISTER = 14;				// 手机注册
	public static final int OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER = 15;// 跳转实名认证页面
	public static final int OPERATE_JUMP_PHONE_REAL_NAME_REGISTER = 16;// 跳转手机实名注册页面
	public static final int OPERATE_ACCOUNT_REAL_NAME_REGISTER = 17;	// 帐号登陆实名认证
	public static final int OPERATE_PHONE_REAL_NAME_REGISTER = 18;		// 手机登陆实名认证
	public static final int OPERATE_JUMP_REAL_NAME_ADD_REGISTER = 19;	// 注册页跳转实名认证注册
	public static final int OPERATE_JUMP_REAL_NAME_ADD_LOGIN = 20;		// 登录页跳转实名认证补充
	public static final int OPERATE_REAL_NAME_ADD = 21;					// 开始实名认证补充
	public static final int OPERATE_SHOW_LOGIN_NOTICE = 22;				// 登录时显示公告
	public static final int OPERATE_SHOW_LOGIN_REAL_NAME = 23;			// 登录时显示实名认证提示
	public static final int OPERATE_SHOW_LOGIN_BIND_PHONE = 24;			// 登录时显示绑定手机提示
	public static final int OPERATE_SHOW_REGISTER_BIND_PHONE = 25;		// 注册时显示绑定手机提示
	public static final int OPERATE_JUMP_BIND_PHONE_REGISTER = 26;		// 绑定手机提示页面点击注册绑定
	public static final int OPERATE_JUMP_BIND_PHONE_LOGIN = 27;			// 绑定手机提示页面点击登录绑定
	public static final int OPERATE_CLEAR_USER_NAME = 28;				// 点击账号登录时清除上次登录的用户名

	/**
	 * Each screen is null until it is first shown and is then reused, so its entered state
	 * survives navigating away and back.
	 */
	private LoginAccountView accountLoginView;
	private RegisterAccountView accountRegisterView;
	private RealNameRegisterView accountRealNameRegisterView;
	private PhoneLoginView phoneLoginView;
	private PhoneRegisterView phoneRegisterView;
	private RealNameRegisterPhoneView phoneRealNameRegisterView;
	private AutoLoginView autoLoginView;

	private FrameLayout containerView;
	/**
	 * The screen now in the container; onBackPressed and onDestroy act on it.
	 */
	private LoginHelper currentView;
	private RealNameAddView realNameView;

	/**
	 * A LoginHelper with no screen of its own, used as a transparent backdrop while post-login
	 * prompts run.
	 */
	private LoginHelper emptyView;

	/**
	 * Unlike the help and forgot-password paths, this opens the GM page without the "flag" extra
	 * or FLAG_ACTIVITY_NEW_TASK.
	 */
	private void jumpGMUrl() {
		Intent intent = new Intent(this, WebviewPageActivity.class);
		intent.putExtra("webview_url", KkkService.initResult.getGmUrl());
		startActivity(intent);
	}

	/**
	 * The layout and ids are looked up by name at runtime. The GM detail text is rendered as HTML,
	 * with null turned into an empty string. The custom view is set after show(), so it replaces
	 * the content the AlertDialog installs when shown.
	 */
	private void openGMDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
		.create();
		View view = LayoutInflater.from(this).inflate(
				getResources().getIdentifier("tk_customer_dialog", "layout", getPackageName()), null);
		TextView msgView = (TextView) view.findViewById(getResources().getIdentifier("tv_msg", "id", getPackageName()));
		msgView.setText(Html.fromHtml(InputUtil.nullToEmpty(KkkService.initResult.getGmDetail())));
		Button okButton = (Button) view.findViewById(getResources().getIdentifier("btn_ok", "id", getPackageName()));
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		Window window = dialog.getWindow();
		if (window != null) {
			window.setContentView(view);
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}
	}

	/**
	 * Keeps one counter per event type in preferences under "log2_" plus the type, and adds one to
	 * it on each call. The types used here are: 1 account login screen, 2 account registration, 3
	 * phone login, 4 phone registration, 5 forgot password, 6 help, 7 agreement.
	 */
	private void recordLog(Context context, int type) {
		int lastCount = PrefsUtil.getInt(context, "log2_" + type);
		PrefsUtil.putInt(context, "log2_" + type, lastCount + 1);
	}

	/**
	 * Does nothing when the target or its rootView is null. The container is detached from its
	 * current parent before setContentView, because a view that already has a parent cannot be
	 * added again. The three listed screens get a transparent background, and nothing here
	 * restores another colour for screens shown later.
	 */
	private void replaceView(LoginHelper targetView) {
		if ((targetView != null) && (targetView.rootView != null)) {
			this.containerView.removeAllViews();

			this.containerView.addView(targetView.rootView);
			ViewGroup parent = ((ViewGroup)this.containerView.getParent());
			if (parent != null)
				parent.removeView(this.containerView);

			setContentView(this.containerView);
			this.containerView.requestFocus();
			this.currentView = targetView;

			if ((this.currentView == this.autoLoginView) || (this.currentView == this.realNameView) || (this.currentView == this.emptyView)) {
				this.containerView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Acts only when exactly one of the detail text and the URL is set: detail alone opens the
	 * dialog, and URL alone opens the page. When both or neither are set, nothing happens. Callers
	 * reach this only when the detail is non-empty, so with both set the click has no effect.
	 */
	private void showGM() {
		String detail = KkkService.initResult.getGmDetail();
		String url = KkkService.initResult.getGmUrl();
		if ((!TextUtils.isEmpty(detail)) && (TextUtils.isEmpty(url))) {
			openGMDialog();
		}
		if ((!TextUtils.isEmpty(url)) && (TextUtils.isEmpty(detail))) {
			jumpGMUrl();
		}
	}

	/**
	 * requestCode is ignored; the empty helper is always shown first, then resultCode picks the
	 * next step. Codes 0 and 1 continue after a successful phone binding from login or
	 * registration. Codes 3 and 4 re-prompt binding. Code 2 reports login success after real-name
	 * verification, and code 5 re-prompts it. Any other code leaves only the empty view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.emptyView == null) {
			this.emptyView = new LoginHelper(this);
		}
		replaceView(this.emptyView);

		switch (resultCode) {
		case 0:
			LogUtil.logObject("登录后绑定手机成功");
			emptyView.proceedAfterLogin(0, this, this);
			break;
		case 1:
			LogUtil.logObject("注册后绑定手机成功");
			emptyView.proceedAfterLogin(1, this, this);
			break;
		case 3:
			LogUtil.logObject("登录后绑定手机失败");
			emptyView.promptLoginBindPhone(this, this);
			break;
		case 4:
			LogUtil.logObject("注册后绑定手机失败");
			emptyView.promptRegisterBindPhone(this, this);
			break;
		case 2:
			LogUtil.logObject("实名验证成功");
			emptyView.notifyLoginSuccess(this, this);
			break;
		case 5:
			LogUtil.logObject("实名验证失败");
			emptyView.promptRealName(this, this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first and normally finishes the activity; an auto-login still in progress is
		// then cancelled.
		super.onBackPressed();
		if ((this.currentView != null) && (this.autoLoginView != null) && (this.currentView == this.autoLoginView))
			this.autoLoginView.cancelLogin();
	}

	@Override
	public void onClick(View view) {
		// Each view wired to this listener needs an Integer tag; a missing tag unboxes null and
		// throws a NullPointerException.
		int type = (Integer) view.getTag();
		Intent intent = null;
		switch (type) {
		case OPERATE_ACCOUNT_LOGIN:
			if (this.accountLoginView != null) {
				this.accountLoginView.login(this);
			}
			break;
		case OPERATE_ACCOUNT_REGISTER:
			if (this.accountRegisterView != null) {
				this.accountRegisterView.register(this);
			}
			break;
		case OPERATE_ACCOUNT_REAL_NAME_REGISTER:
			if (this.accountRealNameRegisterView != null) {
				this.accountRealNameRegisterView.register(this);
			}
			break;
		case OPERATE_PHONE_LOGIN:
			if (this.phoneLoginView != null) {
				this.phoneLoginView.login(this);
			}
			break;
		case OPERATE_PHONE_REGISTER:
			if (this.phoneRegisterView != null) {
				this.phoneRegisterView.register(this);
			}
			break;
		case OPERATE_PHONE_REAL_NAME_REGISTER:
			if (this.phoneRealNameRegisterView != null) {
				this.phoneRealNameRegisterView.register(this);
			}
			break;
		case OPERATE_GET_CODE:
			// Three screens share the get-code tag, so the clicked view's id decides which screen
			// requests the code.
			int resourceId = view.getId();
			if(resourceId == ResourceUtil.getIdentifier(this, "id", "kkk_login_phone_get_code")) {
				this.phoneLoginView.getCode(this);
			}else if(resourceId == ResourceUtil.getIdentifier(this, "id", "kkk_register_phone_get_code")) {
				this.phoneRegisterView.getCode(this);
			}else if(resourceId == ResourceUtil.getIdentifier(this, "id", "kkk_register_real_name_phone_get_code")) {
				this.phoneRealNameRegisterView.getCode(this);
			}
			break;
		case OPERATE_DECLARE_REGISTER_AGREEMENT:
			recordLog(this, 7);
			intent = new Intent(this, WebviewPageActivity.class);
			// Without init data the web page is opened with no URL extra.
			if (KkkService.initResult != null) {
				intent.putExtra("webview_url", KkkService.initResult.getRegisterAgreementUrl());
				intent.putExtra("flag", 1);
			}
			startActivity(intent);
			break;
		case OPERATE_HELP:
			recordLog(this, 6);

			// With no GM detail, the web page shows the GM URL if one is set, otherwise the help
			// URL. With a detail, showGM decides between the dialog and nothing.
			String detail = KkkService.initResult.getGmDetail();
			if(TextUtils.isEmpty(detail)) {
				intent = new Intent(this, WebviewPageActivity.class);
				if (!TextUtils.isEmpty(KkkService.initResult.getGmUrl())) {
					intent.putExtra("webview_url", KkkService.initResult.getGmUrl());
				} else {
					intent.putExtra("webview_url", KkkService.initResult.getHelpUrl());
				}
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else {
				showGM();
			}
			break;
		case OPERATE_JUMP_ACCOUNT_LOGIN:
			recordLog(this, 1);
			if (this.accountLoginView == null) {
				this.accountLoginView = new LoginAccountView(this,
						this);
			}
			replaceView(this.accountLoginView);
			break;
		case OPERATE_JUMP_ACCOUNT_REGISTER:
			recordLog(this, 2);
			if (this.accountRegisterView == null) {
				this.accountRegisterView = new RegisterAccountView(this, this);
			}
			replaceView(this.accountRegisterView);
			break;
		case OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER:
			// Shares log type 2 with plain account registration, as the phone real-name screen
			// shares type 4 with phone registration.
			recordLog(this, 2);
			if (this.accountRealNameRegisterView == null) {
				this.accountRealNameRegisterView = new RealNameRegisterView(this, this);
			}
			replaceView(this.accountRealNameRegisterView);
			break;

		case OPERATE_JUMP_PHONE_LOGIN:
			recordLog(this, 3);
			if (this.phoneLoginView == null) {
				this.phoneLoginView = new PhoneLoginView(this,
						this);
			}
			replaceView(this.phoneLoginView);
			break;
		case OPERATE_JUMP_PHONE_REGISTER:
			recordLog(this, 4);
			if (this.phoneRegisterView == null) {
				this.phoneRegisterView = new PhoneRegisterView(this, this);
			}
			replaceView(this.phoneRegisterView);
			break;
		case OPERATE_JUMP_PHONE_REAL_NAME_REGISTER:
			recordLog(this, 4);
			if (this.phoneRealNameRegisterView == null) {
				this.phoneRealNameRegisterView = new RealNameRegisterPhoneView(this, this);
			}
			replaceView(this.phoneRealNameRegisterView);
			break;
		case OPERATE_SELECT_ACCOUNT:
			if (this.accountLoginView != null) {
				this.accountLoginView.toggleAccountList(this);
			}
			break;
		case OPERATE_JUMP_FORGET_PASSWORD:
			recordLog(this, 5);
			if(TextUtils.isEmpty(KkkService.initResult.getGmDetail())) {
				intent = new Intent(this, WebviewPageActivity.class);
				if (!TextUtils.isEmpty(KkkService.initResult.getGmUrl())) {
					intent.putExtra("webview_url", KkkService.initResult.getGmUrl());
				} else {
					intent.putExtra("webview_url", KkkService.initResult.getForgetPasswordUrl());
				}
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				showGM();
			}
			break;
		case OPERATE_SWITCH_ACCOUNT:
			if (this.autoLoginView != null) {
				this.autoLoginView.switchAccount(this);
			}
			break;
		case OPERATE_JUMP_REAL_NAME_ADD_REGISTER:
			if (this.realNameView == null) {
				this.realNameView = new RealNameAddView(this, this);
			}
			// 注册页跳转实名认证
			realNameView.verifyType = 1;
			// verifyType is set before every show, so a reused view always enters register mode.
			replaceView(this.realNameView);
			break;
		case OPERATE_JUMP_REAL_NAME_ADD_LOGIN:
			// Verification runs in another screen, and its outcome returns through
			// onActivityResult as code 2 or 5.
			SdkCenterManger.getInstance().showRealNameViewForResult(this, "2");
			break;
		case OPERATE_JUMP_BIND_PHONE_LOGIN:
			// The last argument is "0" from the login flow and "1" from the registration flow;
			// both use 3, 3 for the other two.
			AccountActivity.startAccountActivity(this, 3, 3, "0");
			break;
		case OPERATE_JUMP_BIND_PHONE_REGISTER:
			AccountActivity.startAccountActivity(this, 3, 3, "1");
			break;
		case OPERATE_REAL_NAME_ADD:
			if (this.realNameView != null) {
				this.realNameView.verify(this);
			}
			break;
		case OPERATE_SHOW_LOGIN_NOTICE:
			// Each of the four prompt cases puts the empty helper on screen first, so its prompts
			// have a live, transparent backdrop.
			if (this.emptyView == null) {
				this.emptyView = new LoginHelper(this);
			}
			replaceView(this.emptyView);
			this.emptyView.showLoginNotice(this);
			break;
		case OPERATE_SHOW_LOGIN_REAL_NAME:
			if (this.emptyView == null) {
				this.emptyView = new LoginHelper(this);
			}
			replaceView(this.emptyView);
			this.emptyView.promptRealName(this, this);
			break;
		case OPERATE_SHOW_LOGIN_BIND_PHONE:
			if (this.emptyView == null) {
				this.emptyView = new LoginHelper(this);
			}
			replaceView(this.emptyView);
			this.emptyView.promptLoginBindPhone(this,this);
			break;
		case OPERATE_SHOW_REGISTER_BIND_PHONE:
			if (this.emptyView == null) {
				this.emptyView = new LoginHelper(this);
			}
			replaceView(this.emptyView);
			this.emptyView.promptRegisterBindPhone(this,this);
			break;
		case OPERATE_CLEAR_USER_NAME:
			if(this.accountLoginView != null) {
				// Does nothing if the account login screen was never created.
				this.accountLoginView.clearUsername();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.containerView = new FrameLayout(this);
		// Only on API 26 with targetSdkVersion 27 or higher, the orientation follows the activity
		// behind this one instead of being fixed. Everywhere else isLand picks sensor landscape or
		// portrait.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O_MR1) {
			// 8.0系统bug
			LogUtil.logObject("fix android 8.0 orientation bug");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		}else {
			if (KkkService.isLand){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// Failures are ignored so the login screens still open.
		try {
			// setupDecorView may throw; any exception is discarded so the screen still opens.
			ValidatorUtil.setupDecorView(getWindow().getDecorView());
		} catch (Exception e) {
		}

		// An existing session opens auto-login, unless the "type" extra is 1 (default 0), which
		// forces the account login screen.
		if ((KkkService.mSession != null) && (getIntent().getIntExtra("type", 0) != 1)) {
			this.autoLoginView = new AutoLoginView(this, this);
			replaceView(this.autoLoginView);
			return;
		}

		// The initial account screen is counted under type 1, like a manual jump to it.
		recordLog(this, 1);
		this.accountLoginView = new LoginAccountView(this, this);
		replaceView(this.accountLoginView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog the current screen still shows, so no window outlives the activity.
		if (this.currentView != null) {
			this.currentView.dismissDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
