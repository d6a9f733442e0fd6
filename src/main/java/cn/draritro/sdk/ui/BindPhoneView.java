/*
 * Two-step flow. requestCode checks the number, asks ApiClient for an SMS code (type 4 when
 * unbinding, otherwise 3), decrypts the reply through LoginHelper and keeps its code_sign. submit
 * then sends the number, the typed code and that code_sign to unbindPhone or bindPhone. A success
 * rewrites the mobile in both activity.user and the session, which flips the page into the other
 * mode.
 */
package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.ui.account.LoginHelper;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ToastUtil;
import cn.draritro.sdk.util.ValidatorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone by SMS code, or unbinds it when the user already has a mobile. The same instance
 * is reused, so the mode follows the user's mobile each time the view is refreshed.
 */
public class BindPhoneView extends BaseAccountView {

    private AccountActivity activity;
    private EditText phoneField;
    private EditText codeField;
    private TextView getCodeView;
    private Button submitBtn;
    private Dialog dialog;
    /**
     * Holds the code_sign from the latest successful code request; it stays null until such a
     * request succeeds.
     */
    private String codeSign;

    public BindPhoneView(Context context, AccountActivity activity) {
        super(context);
        this.activity = activity;
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_bind_phone"), this);
        phoneField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_bind_phone_number"));
        codeField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_bind_phone_code"));
        getCodeView = (TextView) findViewById(ResourceUtil.getId(context, "id", "kkk_bind_phone_get_code"));
        submitBtn = (Button) findViewById(ResourceUtil.getId(context, "id", "kkk_bind_phone_commit"));
        getCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Called once here so the button text and hint match the user's current mobile before the
        // page is first shown.
        refreshView();
    }

    private boolean isUnbind() {
        // Any non-empty mobile means unbind mode. After an unbind, applyChange sets the mobile to
        // "", which switches the page back to bind mode.
        return !TextUtils.isEmpty(activity.user.getMobile());
    }

    @Override
    public void refreshView() {
        submitBtn.setText(isUnbind() ? "解绑手机" : "绑定手机");
        phoneField.setHint(isUnbind() ? "请输入已绑定的手机号" : "请输入要绑定的手机号");
    }

    /**
     * Shows its own toast on failure, so callers only need to return when it gives false.
     */
    private boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getContext(), "手机号不能为空");
            return false;
        }
        if (!ValidatorUtil.isPhone(phone)) {
            ToastUtil.show(getContext(), "手机号格式错误");
            return false;
        }
        return true;
    }

    private void requestCode() {
        String phone = phoneField.getText().toString();
        if (!validatePhone(phone)) {
            return;
        }
        // The callback reads the dialog field, not a captured copy, so it dismisses whichever
        // dialog is current when the reply arrives.
        dialog = DialogUtil.showDialog(getContext(), "", false);
        ApiClient.getInstance(getContext()).requestSmsCode(isUnbind() ? 4 : 3, phone, new ApiCallback() {
            @Override
            public void onResult(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    LoginHelper helper = new LoginHelper(getContext());
                    JSONObject jo = new JSONObject(helper.decryptData(result));
                    codeSign = jo.getString("code_sign");
                    // The countdown starts only after code_sign has been read from the decrypted
                    // reply.
                    helper.startCountdown(getCodeView);
                } catch (JSONException e) {
                    // Builds the failure text. An empty result picks the first toast text.
                    // Otherwise the raw, undecrypted reply is checked for a msg: for
                    // {"code":1,"msg":"x"}, reason becomes ", x" and is appended to the second
                    // text.
                    String reason = "";
                    try {
                        reason = ", " + new JSONObject(result).getString("msg");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    ToastUtil.show(getContext(), TextUtils.isEmpty(result) ? "网络异常, 短信发送失败" : "发送验证码失败" + reason);
                }
            }
        });
    }

    private void submit() {
        final String phone = phoneField.getText().toString();
        String code = codeField.getText().toString();
        if (!validatePhone(phone)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(getContext(), "验证码不能为空");
            return;
        }
        // The mode is fixed here and captured, so the callback applies the change for the
        // submitted mode even if the page refreshes before the reply arrives.
        final boolean unbind = isUnbind();
        final String action = unbind ? "解绑手机" : "绑定手机";
        dialog = DialogUtil.showDialog(getContext(), action + "中", false);
        ApiCallback callback = new ChangeCallback(dialog, action) {
            @Override
            protected void applyChange() {
                // Unbinding stores an empty string, not null, and isUnbind reads that as bind
                // mode.
                String mobile = unbind ? "" : phone;
                KkkService.mSession.mobile = mobile;
                activity.user.setMobile(mobile);
                // Clears the used code and relabels the page for its new mode.
                codeField.setText("");
                refreshView();
            }
        };
        if (unbind) {
            ApiClient.getInstance(getContext()).unbindPhone(phone, code, codeSign, callback);
        } else {
            ApiClient.getInstance(getContext()).bindPhone(phone, code, codeSign, callback);
        }
    }
}
