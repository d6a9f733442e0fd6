/*
 * Page that checks the typed email, shows a loading dialog and sends the email through
 * ApiClient.bindEmail. The email must be non-empty after trimming and match Android's email
 * pattern. The reply goes to the shared ChangeCallback, whose applyChange writes the new email
 * into both the live session and the activity's user before saveUser stores both.
 */
package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ToastUtil;

/**
 * Binds an email address to the account.
 */
public class BindEmailView extends BaseAccountView {

    private EditText emailField;
    private Dialog dialog;

    public BindEmailView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_bind_email"), this);
        emailField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_bind_email_address"));
        Button submitBtn = (Button) findViewById(ResourceUtil.getId(context, "id", "kkk_bind_email_commit"));
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed before both checks, so an entry of only spaces counts as empty.
        final String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(getContext(), "邮箱不能为空");
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtil.show(getContext(), "邮箱格式错误");
            return;
        }
        // The dialog is passed to the callback, which dismisses it when the reply arrives.
        dialog = DialogUtil.showDialog(getContext(), "绑定邮箱中", false);
        ApiClient.getInstance(getContext()).bindEmail(email, new ChangeCallback(dialog, "绑定邮箱") {
            @Override
            protected void applyChange() {
                // The local email is final so this callback can read it. The callback runs only on
                // a zero code, before saveUser persists both copies.
                KkkService.mSession.email = email;
                getAccountActivity().user.setEmail(email);
            }
        });
    }
}
