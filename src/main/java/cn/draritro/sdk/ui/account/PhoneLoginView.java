/*
 * Builds the phone-number login screen from the tk_login_phone layout and connects its controls to
 * one click listener supplied by the caller. Each clickable view carries a LoginActivity operation
 * constant as its tag, so that single listener can tell the views apart. getCode and login read
 * the two text fields and check them with the inherited validators. They then show a dialog and
 * call ApiClient, and their callbacks close the shared dialog and pass the response to LoginHelper
 * methods. The constructor must finish first, because both methods read fields that initViews
 * fills.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.ResourceUtil;

public class PhoneLoginView extends LoginHelper {
    /**
     * Kept so that the login callback, which runs after the constructor has returned, can pass it
     * to submitLogin.
     */
    private View.OnClickListener listener;
    private TextView getCodeView;
    private EditText phoneNumber;
    private EditText phoneCode;

    public PhoneLoginView(Activity activity, View.OnClickListener listener) {
        super(activity, "tk_login_phone");
        // Assigned before initViews runs, so the listener is in place for the later callbacks
        // that pass it to submitLogin.
        this.listener = listener;
        initViews(activity, listener);
    }


    /**
     * 绑定控件并设置点击标记
     */
    private void initViews(final Activity activity, final View.OnClickListener onClickListener) {
        // Ids are resolved by name at run time through ResourceUtil, not through generated R
        // constants, so each name must match an id in the tk_login_phone layout.
        phoneNumber = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_phone_number"));
        InputUtil.setupKeyboardHiding(activity, (RelativeLayout) rootView.findViewById(ResourceUtil.getResId(activity, "id", "layout_main")));
        phoneCode = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_phone_code"));
        TextView accountForgetView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_account_forget_password"));
        underlineText(accountForgetView);
        accountForgetView.setTag(LoginActivity.OPERATE_JUMP_FORGET_PASSWORD);
        accountForgetView.setOnClickListener(onClickListener);

        TextView phoneRegisterView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_phone_phone_register"));
        // The link is made visible only when registerSwitch is 1; in every other case nothing here
        // changes it, so the layout's own visibility stands.
        if (KkkService.initResult != null && KkkService.initResult.getRegisterSwitch() == 1) {
            phoneRegisterView.setVisibility(View.VISIBLE);
        }

        TextView phoneHelp = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_phone_help"));

        // Stored in a field because getCode passes it to handleSmsCodeResult when the response
        // arrives.
        getCodeView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_phone_get_code"));
        underlineText(getCodeView);

        Button gameLoginBtn = (Button) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_phone_game_login"));
        TextView accountLoginView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_login_phone_account_login"));
        underlineText(accountLoginView);
        // A null initResult falls to the else branch, so OPERATE_JUMP_PHONE_REGISTER is the default.
        if (KkkService.initResult != null && KkkService.initResult.getRegisterType() == 1) {
            phoneRegisterView.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
        } else {
            phoneRegisterView.setTag(LoginActivity.OPERATE_JUMP_PHONE_REGISTER);
        }
        phoneRegisterView.setOnClickListener(onClickListener);
        phoneHelp.setTag(LoginActivity.OPERATE_HELP);
        phoneHelp.setOnClickListener(onClickListener);
        getCodeView.setTag(LoginActivity.OPERATE_GET_CODE);
        getCodeView.setOnClickListener(onClickListener);
        gameLoginBtn.setTag(LoginActivity.OPERATE_PHONE_LOGIN);
        gameLoginBtn.setOnClickListener(onClickListener);
        accountLoginView.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        accountLoginView.setOnClickListener(onClickListener);

    }

    public void getCode(final Activity activity) {
        // Only the phone number is validated here, and unlike login this method does not check
        // busy.
        if (validatePhone(activity, phoneNumber.getText().toString())) {
            dialog = DialogUtil.showDialog(activity, "", false);
            // This view passes 1 as the first argument, while both register views pass 2 for the
            // same request.
            ApiClient.getInstance(activity).requestSmsCode(1, phoneNumber.getText().toString(), new ApiCallback() {
                @Override
                public void onResult(String s) {
                    // The dialog field is shared with login and may already be closed,
                    // so it is checked before dismissing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    handleSmsCodeResult(activity, s, getCodeView);
                }
            });
        }
    }

    public void login(final Activity activity) {
        // busy blocks a second login while one is in flight; it is set only after validation
        // passes, so a failed check leaves it false.
        if (!busy && validatePhoneCode(activity, phoneNumber.getText().toString(), phoneCode.getText().toString())) {
            dialog = DialogUtil.showDialog(activity, "账号登录中", false);
            busy = true;
            // codeSign and timeoutSeconds are inherited LoginHelper fields, sent along with the
            // typed number and code.
            ApiClient.getInstance(activity).loginByPhone(phoneNumber.getText().toString(), phoneCode.getText().toString(), codeSign, timeoutSeconds, new ApiCallback() {
                @Override
                public void onResult(String s) {
                    // Cleared first, so taps are accepted again whatever submitLogin then does
                    // with the response.
                    busy = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // This view passes 2 to submitLogin; the phone register views pass 3 and 5.
                    submitLogin(2, activity, s, listener);
                }
            });
        }
    }

}
