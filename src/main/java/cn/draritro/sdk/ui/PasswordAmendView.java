package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ToastUtil;
import cn.draritro.sdk.util.ValidatorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password: the old one, the new one and its confirmation.
 */
public class PasswordAmendView extends BaseAccountView {

    private EditText oldField;
    private EditText newField;
    private EditText confirmField;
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
        final String newPwd = newField.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmField.getText().toString())) {
            ToastUtil.show(getContext(), "密码不能为空");
            return;
        }
        if (!ValidatorUtil.isPassword(newPwd)) {
            ToastUtil.show(getContext(), "新密码需为6-20位字母或数字");
            return;
        }
        if (!newPwd.equals(confirmField.getText().toString())) {
            ToastUtil.show(getContext(), "两次输入的新密码不一致");
            return;
        }
        dialog = DialogUtil.showDialog(getContext(), "修改密码中", false);
        ApiClient.getInstance(getContext()).changePassword(oldPwd, newPwd, new ApiCallback() {
            @Override
            public void onResult(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") != 0) {
                        ToastUtil.show(getContext(), "修改密码失败, " + jo.optString("msg"));
                        return;
                    }
                    AccountActivity activity = getAccountActivity();
                    KkkService.mSession.password = newPwd;
                    activity.user.setPassword(newPwd);
                    saveUser();
                    oldField.setText("");
                    newField.setText("");
                    confirmField.setText("");
                    ToastUtil.show(getContext(), jo.optString("msg"));
                    activity.onFlowSuccess();
                } catch (JSONException e) {
                    ToastUtil.show(getContext(), "网络异常, 修改密码失败");
                }
            }
        });
    }
}
