/*
 * A password form with three fields. submit checks them locally in a fixed order and stops at the
 * first failure with a toast. When all checks pass, it shows a progress dialog and calls
 * ApiClient.changePassword with a ChangeCallback. The applyChange override stores the new password
 * in both the session and the account activity's user, then clears the fields.
 */
package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ToastUtil;
import cn.draritro.sdk.util.ValidatorUtil;

/**
 * Changes the password: the old one, the new one and its confirmation.
 */
public class PasswordAmendView extends BaseAccountView {

    private EditText oldField;
    private EditText newField;
    private EditText confirmField;
    /**
     * The progress dialog of the running request, handed to ChangeCallback with the title "修改密码".
     */
    private Dialog dialog;

    public PasswordAmendView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_password_amend"), this);
        oldField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_pwd_old"));
        newField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_pwd_new"));
        confirmField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_pwd_confirm"));
        Button submitBtn = (Button) findViewById(ResourceUtil.getId(context, "id", "kkk_pwd_commit"));
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String oldPwd = oldField.getText().toString();
        // Declared final because the anonymous callback reads it in applyChange.
        final String newPwd = newField.getText().toString();
        // At this point the confirmation is checked only for emptiness. Whether it matches is
        // tested after the format check.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmField.getText().toString())) {
            ToastUtil.show(getContext(), "密码不能为空");
            return;
        }
        if (!ValidatorUtil.isPassword(newPwd)) {
            ToastUtil.show(getContext(), "新密码需为6-20位字母或数字");
            return;
        }
        // Both values may pass the format check and still differ, e.g. "abc123" and "abc124",
        // which stops here.
        if (!newPwd.equals(confirmField.getText().toString())) {
            ToastUtil.show(getContext(), "两次输入的新密码不一致");
            return;
        }
        dialog = DialogUtil.showDialog(getContext(), "修改密码中", false);
        ApiClient.getInstance(getContext()).changePassword(oldPwd, newPwd, new ChangeCallback(dialog, "修改密码") {
            @Override
            protected void applyChange() {
                // The session and the activity's user are both updated, so later screens that read
                // either one see the new password.
                KkkService.mSession.password = newPwd;
                getAccountActivity().user.setPassword(newPwd);
                oldField.setText("");
                newField.setText("");
                confirmField.setText("");
            }
        });
    }
}
