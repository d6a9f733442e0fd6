/*
 * A real-name form with a name field and an ID number field. submit checks that both are filled
 * and that the ID number's format is valid. It then shows a progress dialog and sends verifyType,
 * the session id and both values to ApiClient.verifyRealName. The callback decrypts the reply. A
 * real_name_status of "1" updates and saves the session, notifies commonCallBack and ends the
 * account flow. Any other reply produces a failure toast.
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
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.storage.SessionStore;
import cn.draritro.sdk.ui.account.LoginHelper;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ToastUtil;
import cn.draritro.sdk.util.ValidatorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息: real name and ID number, verified for the current session. verifyType is sent as is.
 */
public class UserInfoUpdateView extends BaseAccountView {

    /**
     * Defaults to 2 and is public, so a caller can change it before the user submits.
     */
    public int verifyType = 2;
    private EditText nameField;
    private EditText idNumberField;
    private Dialog dialog;

    public UserInfoUpdateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_user_info_update"), this);
        nameField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_user_info_name"));
        idNumberField = (EditText) findViewById(ResourceUtil.getId(context, "id", "kkk_user_info_id_number"));
        Button submitBtn = (Button) findViewById(ResourceUtil.getId(context, "id", "kkk_user_info_commit"));
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = nameField.getText().toString();
        String idNumber = idNumberField.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext(), "姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            ToastUtil.show(getContext(), "身份证号不能为空");
            return;
        }
        if (!ValidatorUtil.isIdCard(idNumber)) {
            ToastUtil.show(getContext(), "身份证格式错误");
            return;
        }
        dialog = DialogUtil.showDialog(getContext(), "实名验证中", false);
        ApiClient.getInstance(getContext()).verifyRealName(verifyType, KkkService.mSession.sessionId, name, idNumber, new ApiCallback() {
            @Override
            public void onResult(String result) {
                // The dialog is closed before the reply is parsed, so it goes away on success and
                // failure alike.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // origin begins as the raw reply and becomes the decrypted text. The failure
                // message below is parsed from whatever origin holds.
                String origin = result;
                try {
                    origin = new LoginHelper(getContext()).decryptData(result);
                    JSONObject jo = new JSONObject(origin);
                    // Only the exact string "1" counts as success. A missing key makes getString
                    // throw, and control falls through to the failure path.
                    if ("1".equals(jo.getString("real_name_status"))) {
                        KkkService.mSession.realNameStatus = 1;
                        // age is optional. When it is absent, the session keeps its earlier age,
                        // and that value is what is passed to realNameOnFinish.
                        if (jo.has("age")) {
                            KkkService.mSession.age = jo.getInt("age");
                        }
                        // The session is saved before the toast and the callbacks, so listeners
                        // see the stored state.
                        SessionStore.getInstance(getContext()).saveSession(KkkService.mSession);
                        ToastUtil.show(getContext(), "实名验证成功");
                        if (KkkService.commonCallBack != null) {
                            KkkService.commonCallBack.realNameOnFinish(KkkService.mSession.age);
                        }
                        getAccountActivity().onFlowSuccess();
                        // Returning here skips the failure toasts below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty reply is reported as a network error rather than as a refusal.
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.show(getContext(), "网络异常, 实名验证失败");
                    return;
                }
                // msg stays empty when the reply has no "msg" key, giving "实名验证失败". When the key
                // is present, the toast becomes "实名验证失败, " followed by that text.
                String msg = "";
                try {
                    msg = ", " + new JSONObject(origin).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtil.show(getContext(), "实名验证失败" + msg);
            }
        });
    }
}
