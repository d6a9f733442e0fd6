/*
 * Builds the phone registration screen that also collects a real name and an ID number, from the
 * tk_register_real_name_phone layout. Controls are tagged with LoginActivity operation constants
 * and share the caller's click listener, and the agreement text gets two tappable ranges. getCode
 * asks ApiClient for an SMS code. register checks every field and the agreement checkbox, then
 * sends everything in one registerByPhoneWithRealName call. Both callbacks close the shared dialog
 * and pass the response to LoginHelper.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.ResourceUtil;

/**
 * 实名制手机注册
 */
public class RealNameRegisterPhoneView extends LoginHelper {
    private View.OnClickListener listener;
    private TextView getCodeView;
    private EditText phoneCode;
    private EditText phoneNumber;
    private EditText realName;
    private EditText idNumber;
    /**
     * Must pass checkAgreement before register sends anything; that check runs last in the
     * method's condition.
     */
    private CheckBox agreementCheck;

    public RealNameRegisterPhoneView(Activity activity, View.OnClickListener listener) {
        super(activity, "tk_register_real_name_phone");
        // Set before initViews, because the agreement span and the submit callback both read
        // this field.
        this.listener = listener;
        initViews(activity, listener);
    }

    /**
     * Builds the same agreement text as the plain phone registration screen: two ClickableSpans
     * over the kkk_register_agreement string, made tappable by LinkMovementMethod.
     */
    private void setAgreementSpans(final Activity context, final TextView agreementView) {
        String agreement = context.getString(ResourceUtil.getResId(context, "string", "kkk_register_agreement"));
        SpannableStringBuilder sb = new SpannableStringBuilder(agreement);
        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The tag is set just before the call, so the shared listener sees
                // OPERATE_DECLARE_REGISTER_AGREEMENT for the text view.
                agreementView.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
                listener.onClick(agreementView);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(ResourceUtil.getResId(context, "color", "kkk_material_blue_500")));
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan insiClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Opens WebviewPageActivity with a fixed page address and flag 1, in a new task.
                Intent intent = new Intent(
                        context,
                        WebviewPageActivity.class);
                intent.putExtra("webview_url",
                        "https://sdkapi.example/myinsi.html");
                intent.putExtra("flag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(ResourceUtil.getResId(context, "color", "kkk_material_blue_500")));
                ds.setUnderlineText(true);
            }
        };
        // The range 9 to 15 covers six characters, and the second span covers the last four. Both
        // depend on the wording of the string resource, and a string shorter than 15 characters
        // makes setSpan throw IndexOutOfBoundsException.
        sb.setSpan(agreementClickSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(insiClickSpan, sb.length() - 4, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(sb);
        // Needed for the spans to receive taps at all.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 绑定控件并设置点击标记
     */
    private void initViews(final Activity activity, final View.OnClickListener onClickListener) {
        // Ids are resolved by name through ResourceUtil and must match the
        // tk_register_real_name_phone layout.
        phoneNumber = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_phone_number"));
        InputUtil.setupKeyboardHiding(activity, (RelativeLayout) rootView.findViewById(ResourceUtil.getResId(activity, "id", "layout_main")));
        phoneCode = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_phone_code"));
        realName = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name"));
        idNumber = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_id_number"));
        agreementCheck = (CheckBox) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_acceptAgreement"));

        TextView phoneLoginView;
        TextView agreementView;
        TextView accountRegisterView;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            phoneLoginView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_phone_login"));
            phoneLoginView.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
            phoneLoginView.setOnClickListener(onClickListener);
        } else {
            phoneLoginView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_phone_login"));
            phoneLoginView.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
            phoneLoginView.setOnClickListener(onClickListener);
        }
        agreementView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_agreement"));
        getCodeView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_phone_get_code"));
        underlineText(getCodeView);
        Button registerBtn = (Button) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_phone_register"));
        accountRegisterView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_real_name_account_phone_register"));
        underlineText(accountRegisterView);
        // Visibility is set in both cases: the view is shown when registerSwitch is 1 and hidden
        // with GONE otherwise, including when initResult is null.
        if (KkkService.initResult != null && KkkService.initResult.getRegisterSwitch() == 1) {
            accountRegisterView.setVisibility(View.VISIBLE);
        } else {
            accountRegisterView.setVisibility(View.GONE);
        }
        // A null initResult falls to OPERATE_JUMP_ACCOUNT_REGISTER, as in PhoneRegisterView.
        if (KkkService.initResult != null && KkkService.initResult.getRegisterType() == 1) {
            accountRegisterView.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER);
        } else {
            accountRegisterView.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REGISTER);
        }
        accountRegisterView.setOnClickListener(onClickListener);
        // Called after the constructor has set the listener field, which the agreement span's
        // onClick reads.
        setAgreementSpans(activity, agreementView);

        getCodeView.setTag(LoginActivity.OPERATE_GET_CODE);
        getCodeView.setOnClickListener(onClickListener);

        // This view uses a different tag from the plain phone register button,
        // OPERATE_PHONE_REAL_NAME_REGISTER, so the listener can route taps to this view's
        // register.
        registerBtn.setTag(LoginActivity.OPERATE_PHONE_REAL_NAME_REGISTER);
        registerBtn.setOnClickListener(onClickListener);

    }

    public void register(final Activity activity) {
        // The checks run in order: busy, then number and code, then name and ID number, then the
        // agreement. && stops at the first failure, so the later validators do not run.
        if (!busy && validatePhoneCode(activity, phoneNumber.getText().toString(), phoneCode.getText().toString()) && validateRealName(activity, realName.getText().toString(), idNumber.getText().toString()) && checkAgreement(activity, agreementCheck)) {
            dialog = DialogUtil.showDialog(activity, "账号注册中", false);
            busy = true;
            // The number, code, codeSign and timeoutSeconds come first, as in plain phone
            // registration, and the real name and ID number follow them.
            ApiClient.getInstance(activity).registerByPhoneWithRealName(phoneNumber.getText().toString(), phoneCode.getText().toString(), codeSign, timeoutSeconds, realName.getText().toString(), idNumber.getText().toString(), new ApiCallback() {
                @Override
                public void onResult(String s) {
                    busy = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // This view passes 5 to submitLogin.
                    submitLogin(5, activity, s, listener);
                }
            });
        }
    }

    public void getCode(final Activity activity) {
        if (validatePhone(activity, phoneNumber.getText().toString())) {
            dialog = DialogUtil.showDialog(activity, "", false);
            // Passes 2 as the first argument, the same as the plain phone registration screen.
            ApiClient.getInstance(activity).requestSmsCode(2, phoneNumber.getText().toString(), new ApiCallback() {
                @Override
                public void onResult(String s) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    handleSmsCodeResult(activity, s, getCodeView);
                }
            });
        }
    }
}
