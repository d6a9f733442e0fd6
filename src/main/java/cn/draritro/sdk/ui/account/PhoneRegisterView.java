/*
 * Builds the phone registration screen from tk_register_phone: a number field, an SMS code field,
 * an agreement checkbox and a line of agreement text with two tappable ranges. Most controls get a
 * LoginActivity operation tag and the caller's shared click listener. The agreement range reuses
 * that listener by tagging the text view before calling it. getCode and register validate the
 * fields, show a dialog and call ApiClient; in the callback they close the dialog and pass the
 * response to LoginHelper. register sends nothing unless the checkbox also passes checkAgreement.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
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
 * Phone registration without real-name fields.
 */
public class PhoneRegisterView extends LoginHelper {
    /**
     * Read by the agreement span and by the register callback, and both of these run after the
     * constructor has returned.
     */
    private View.OnClickListener listener;
    private TextView getCodeView;
    private EditText phoneNumber;
    private EditText phoneCode;
    private CheckBox agreementCheck;

    public PhoneRegisterView(Activity activity, View.OnClickListener listener) {
        super(activity, "tk_register_phone");
        // Must be set before initViews, because the agreement span built there reads this
        // field.
        this.listener = listener;
        initViews(activity, listener);
    }

    /**
     * Wraps the kkk_register_agreement string in a SpannableStringBuilder and attaches two
     * ClickableSpans at fixed character offsets. It then sets a movement method on the view so
     * that the spans receive taps.
     */
    private void setAgreementSpans(final Activity context, final TextView agreementView) {
        String agreement = context.getString(ResourceUtil.getResId(context, "string", "kkk_register_agreement"));
        SpannableStringBuilder sb = new SpannableStringBuilder(agreement);
        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The tag is set at tap time, then the text view is passed to the shared listener
                // as if it had been clicked, so the listener sees
                // OPERATE_DECLARE_REGISTER_AGREEMENT.
                agreementView.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
                listener.onClick(agreementView);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Both spans use the same color resource and an underline, so each range is drawn
                // as a link.
                ds.setColor(context.getResources().getColor(ResourceUtil.getResId(context, "color", "kkk_material_blue_500")));
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan insiClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Opens WebviewPageActivity with a fixed page address and flag 1;
                // FLAG_ACTIVITY_NEW_TASK is set on the intent before startActivity.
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
        // The offsets are character positions in the string resource. The range 9 to 15 covers six
        // characters, and the second span covers the last four. If the text changes these ranges
        // must change too, and a string shorter than 15 characters makes setSpan throw
        // IndexOutOfBoundsException.
        sb.setSpan(agreementClickSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(insiClickSpan, sb.length() - 4, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(sb);
        // Without LinkMovementMethod the ClickableSpans are drawn but do not respond to taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 绑定控件并设置点击标记
     */
    private void initViews(final Activity activity, final View.OnClickListener onClickListener) {
        // Ids are resolved by name through ResourceUtil, so each must exist in the
        // tk_register_phone layout.
        phoneNumber = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_phone_number"));
        phoneCode = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_phone_code"));
        agreementCheck = (CheckBox) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_acceptAgreement"));
        InputUtil.setupKeyboardHiding(activity, (RelativeLayout) rootView.findViewById(ResourceUtil.getResId(activity, "id", "layout_main")));

        TextView phoneLoginView;
        TextView agreementView;
        TextView accountRegisterView;
        phoneLoginView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_phone_login"));
        agreementView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_phone_agreement"));
        getCodeView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_phone_get_code"));
        underlineText(getCodeView);
        Button registerBtn = (Button) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_phone_register"));
        accountRegisterView = (TextView) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_register_account_phone_register"));
        underlineText(accountRegisterView);
        // A null initResult falls to OPERATE_JUMP_ACCOUNT_REGISTER. This view sets no visibility, so
        // the layout decides whether it shows.
        if (KkkService.initResult != null && KkkService.initResult.getRegisterType() == 1) {
            accountRegisterView.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER);
        } else {
            accountRegisterView.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REGISTER);
        }
        accountRegisterView.setOnClickListener(onClickListener);

        phoneLoginView.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
        phoneLoginView.setOnClickListener(onClickListener);

        setAgreementSpans(activity, agreementView);

        getCodeView.setTag(LoginActivity.OPERATE_GET_CODE);
        getCodeView.setOnClickListener(onClickListener);

        registerBtn.setTag(LoginActivity.OPERATE_PHONE_REGISTER);
        registerBtn.setOnClickListener(onClickListener);

    }

    public void getCode(final Activity activity) {
        // Same flow as the login screen's getCode, but 2 is the first argument to requestSmsCode.
        if (validatePhone(activity, phoneNumber.getText().toString())) {
            dialog = DialogUtil.showDialog(activity, "", false);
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

    public void register(final Activity activity) {
        // The checks run left to right and stop at the first failure, so the agreement is checked
        // only after the number and code pass; busy is set only when all three pass.
        if (!busy && validatePhoneCode(activity, phoneNumber.getText().toString(), phoneCode.getText().toString()) && checkAgreement(activity, agreementCheck)) {
            dialog = DialogUtil.showDialog(activity, "账号注册中", false);
            busy = true;
            // The same inherited codeSign and timeoutSeconds used by phone login are sent with the
            // number and code.
            ApiClient.getInstance(activity).registerByPhone(phoneNumber.getText().toString(), phoneCode.getText().toString(), codeSign, timeoutSeconds, new ApiCallback() {
                @Override
                public void onResult(String s) {
                    busy = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // This view passes 3 to submitLogin; the view with real-name fields passes 5.
                    submitLogin(3, activity, s, listener);
                }
            });
        }
    }

}
