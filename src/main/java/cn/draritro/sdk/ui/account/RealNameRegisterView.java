/*
 * Builds the real-name registration form: a random account name, an optional random password,
 * fields for the name and ID number, and an agreement checkbox with clickable links. Navigation
 * and the register button are tagged with operation codes and delegate to the shared click
 * listener. The agreement text has two clickable spans: one goes through that listener, the other
 * opens a web page activity directly. register() checks the account, the real name and the
 * agreement in that order, then sends all four fields and hands the response to the inherited
 * submitLogin.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.WebviewPageActivity;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.InputTransformationMethod;
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ValidatorUtil;

/**
 * 实名注册
 */
public class RealNameRegisterView extends LoginHelper {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText nameInput;
    private EditText idNumberInput;
    private View.OnClickListener clickListener;
    private CheckBox agreementCheck;

    public RealNameRegisterView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "tk_register_real_name_account");
        this.clickListener = clickListener;
        initViews(activity , clickListener);
    }

    /**
     * The agreement text comes from a string resource that must be at least 15 characters long, or
     * the first setSpan throws.
     */
    private void setupAgreement(final Activity activity, final TextView textView) {
        String registerAgreement = activity.getString(ResourceUtil.getResourceId(activity, "string", "kkk_register_agreement"));
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(registerAgreement);
        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The tag is set at click time, so the shared listener sees the agreement
                // operation whatever tag the view held before.
                textView.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
                clickListener.onClick(textView);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link look with the blue colour resource and an underline.
                ds.setColor(activity.getResources().getColor(ResourceUtil.getResourceId(activity, "color", "kkk_material_blue_500")));
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan insiClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the web page activity with a fixed URL extra and flag 1;
                // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
                Intent intent = new Intent(activity, WebviewPageActivity.class);
                intent.putExtra("webview_url", "https://api.vendor.example/myinsi.html");
                intent.putExtra("flag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(activity.getResources().getColor(ResourceUtil.getResourceId(activity, "color", "kkk_material_blue_500")));
                ds.setUnderlineText(true);
            }
        };
        // The offsets index into the resource string: 9 to 15 covers six characters (9 through
        // 14), and length() - 4 to length() covers the last four, for example 16 to 20 in a
        // 20-character string.
        spannableBuilder.setSpan(agreementClickSpan, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(insiClickSpan, spannableBuilder.length() - 4, spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableBuilder);
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the spans only
        // change how the text is drawn.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initViews(final Activity activity, View.OnClickListener clickListener)
    {
        usernameInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_account_name_username"));
        // The root layout must be a RelativeLayout, or this cast throws.
        InputUtil.setupKeyboardHiding(activity, (RelativeLayout) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "layout_main")));
        usernameInput.setTransformationMethod(new InputTransformationMethod());
        passwordInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_name_account_password"));
        nameInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_name"));
        idNumberInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_name_id_number"));
        agreementCheck = (CheckBox) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_acceptAgreement"));
        // The account name is always prefilled with a random string; the password is filled only
        // when the auto-password switch is exactly 1 and otherwise stays as the layout has it.
        String accountName = ValidatorUtil.generateRandomString();
        usernameInput.setText(accountName);
        if (KkkService.initResult != null && KkkService.initResult.getAutoPasswordSwitch() == 1) {
            String password = ValidatorUtil.generateRandomString();
            passwordInput.setText(password);
        }
        TextView phoneRegisterView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_name_account_phone_register"));
        underlineText(phoneRegisterView);
        // When the phone switch is 1, the link is shown and routed to phone real-name registration
        // in either orientation; otherwise its visibility and tag stay as the layout defines them.
        if (KkkService.initResult != null && KkkService.initResult.getPhoneSwitch() == 1) {
            if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                phoneRegisterView.setVisibility(View.VISIBLE);
                phoneRegisterView.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
                phoneRegisterView.setOnClickListener(clickListener);
            }else {
                phoneRegisterView.setVisibility(View.VISIBLE);
                phoneRegisterView.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
                phoneRegisterView.setOnClickListener(clickListener);
            }

        }
        TextView agreementView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_name_agreement"));
        Button registerButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_name_account_register"));
        Button accountLoginButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_register_real_name_account_login"));
        setupAgreement(activity, agreementView);
        registerButton.setTag(LoginActivity.OPERATE_ACCOUNT_REAL_NAME_REGISTER);
        registerButton.setOnClickListener(clickListener);
        accountLoginButton.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        accountLoginButton.setOnClickListener(clickListener);
    }


    public void register(final Activity activity) {
        // While a request is in flight, further taps return at once.
        if (busy) {
            return;
        }
        // Checks run in order and stop at the first failure: account and password, then name and
        // ID number, then the agreement box. Nothing is sent unless all three pass.
        if (!validateAccount(4, activity, usernameInput.getText().toString(), passwordInput.getText().toString())) {
            return;
        }
        if (!validateRealName(activity, nameInput.getText().toString(), idNumberInput.getText().toString())) {
            return;
        }
        if (!checkAgreement(activity, agreementCheck)) {
            return;
        }
        // The dialog is held in a local final, so the callback closes exactly the dialog this call
        // opened.
        final Dialog loadingDialog = DialogUtil.showDialog(activity, "账号注册中", false);
        busy = true;
        ApiClient.getInstance(activity).registerRealName(usernameInput.getText().toString(),
                passwordInput.getText().toString(), nameInput.getText().toString(), idNumberInput.getText().toString(), new ApiCallback() {
                    @Override
                    public void onResult(String response) {
                        // busy is cleared first in the callback, so the form accepts a new attempt
                        // no matter what submitLogin does with the response.
                        busy = false;
                        if (null != loadingDialog) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        submitLogin(4, activity, response, clickListener);
                    }
                });
    }
}
