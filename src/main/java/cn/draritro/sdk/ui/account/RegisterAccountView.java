/*
 * Builds the plain account registration form: a random account name, an optional random password,
 * an agreement checkbox with two clickable links, and buttons that delegate to the shared click
 * listener by operation tag. A local clear button empties the username without going through that
 * listener. register() validates the account, checks the agreement, shows a loading dialog, sends
 * the username and password, and passes the response to the inherited submitLogin. The inherited
 * busy flag rejects a second request until the first one answers.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.WebviewPageActivity;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.InputTransformationMethod;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ValidatorUtil;

/**
 * 注册
 */
public class RegisterAccountView extends LoginHelper {

    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox agreementCheck;
    private View.OnClickListener clickListener;

    public RegisterAccountView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "tk_register_account");
        this.clickListener = clickListener;
        initViews(activity);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {
        usernameInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_account_username"));
        usernameInput.setTransformationMethod(new InputTransformationMethod());
        passwordInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_account_password"));
        agreementCheck = (CheckBox) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_acceptAgreement"));
        // The username is always prefilled with a random string; the password is filled only when
        // the auto-password switch is exactly 1.
        String accountName = ValidatorUtil.generateRandomString();
        usernameInput.setText(accountName);
        if (KkkService.initResult != null && KkkService.initResult.getAutoPasswordSwitch() == 1) {
            String password = ValidatorUtil.generateRandomString();
            passwordInput.setText(password);
        }

        TextView phoneRegisterView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_account_phone_register"));
        underlineText(phoneRegisterView);
        // The phone-register link shows only when the phone switch is exactly 1; a missing
        // initResult hides it.
        if (KkkService.initResult != null && KkkService.initResult.getPhoneSwitch() == 1) {
            phoneRegisterView.setVisibility(View.VISIBLE);
        } else {
            phoneRegisterView.setVisibility(View.GONE);
        }
        TextView agreementView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_account_agreement"));
        Button registerButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_account_register"));
        Button accountLoginButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_account_login"));
        // This is handled inline rather than by the shared listener, so clearing the name uses no
        // operation tag.
        rootView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_register_account_clear")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameInput.setText("");
            }

        });
        phoneRegisterView.setTag(LoginActivity.OPERATE_JUMP_PHONE_REGISTER);
        phoneRegisterView.setOnClickListener(clickListener);
        setupAgreement(context, agreementView);
        registerButton.setTag(LoginActivity.OPERATE_ACCOUNT_REGISTER);
        registerButton.setOnClickListener(clickListener);
        accountLoginButton.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        accountLoginButton.setOnClickListener(clickListener);
    }

    /**
     * The resource string must be at least 15 characters long, or the first setSpan throws
     * IndexOutOfBoundsException.
     */
    private void setupAgreement(final Context context, final TextView textView) {
        String registerAgreement = context.getString(ResourceUtil.getResourceId(context, "string", "kkk_register_agreement"));
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(registerAgreement);
        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The tag is set at click time, so the shared listener always receives the
                // agreement operation for this view.
                textView.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
                clickListener.onClick(textView);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "kkk_material_blue_500")));
                ds.setUnderlineText(true);
            }

        };
        ClickableSpan insiClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The parameter is typed only as Context, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(context, WebviewPageActivity.class);
                intent.putExtra("webview_url", "https://api.vendor.example/myinsi.html");
                intent.putExtra("flag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "kkk_material_blue_500")));
                ds.setUnderlineText(true);
            }
        };
        // Offsets 9 to 15 cover characters 9 through 14; length() - 4 to length() covers the last
        // four, for example 16 to 20 in a 20-character string.
        spannableBuilder.setSpan(agreementClickSpan, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(insiClickSpan, spannableBuilder.length() - 4, spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableBuilder);
        // Needed so taps on the text reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void register(final Activity activity) {
        // Taps while a request is in flight are ignored.
        if (busy) {
            return;
        }
        // Username and password are checked first, then the agreement box; either failure returns
        // before busy or the dialog is touched.
        if (!validateAccount(1, activity, usernameInput.getText().toString(), passwordInput.getText().toString())) {
            return;
        }
        if (!checkAgreement(activity, agreementCheck)) {
            return;
        }
        // busy is set before the dialog is shown, and both are undone in the callback.
        busy = true;
        dialog = DialogUtil.showDialog(activity, "账号注册中", false);
        ApiClient.getInstance(activity).register(usernameInput.getText().toString(),
                passwordInput.getText().toString(), new ApiCallback() {
                    @Override
                    public void onResult(String response) {
                        busy = false;
                        // The inherited dialog field is checked for null and for being shown
                        // before it is dismissed, so a dialog that is already closed is left
                        // alone.
                        if (null != dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        // busy is already false here, so a new register attempt is accepted
                        // whatever submitLogin does with the response.
                        submitLogin(1, activity, response, clickListener);
                    }
                });
    }
}
