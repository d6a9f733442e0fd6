/*
 * Shows the real-name form from tk_real_name_add and, when its submit button is tapped, sends the
 * name and ID number with the current KkkService.mSession session id. verify needs a session and
 * fields that pass validateRealName, and it uses the inherited busy flag to prevent overlapping
 * requests. When the server reports success it updates the session's realNameStatus and age and
 * ends in notifyLoginSuccess. Every other result shows a failure toast.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.LogUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameAddView extends LoginHelper {
    private View.OnClickListener listener;
    private EditText nameField;
    private EditText idNumberField;
    /**
     * Public and never set in this class, so it stays 0 unless the caller assigns it before
     * verify; it is sent as the first argument to verifyRealName.
     */
    public int verifyType;

    public RealNameAddView(Activity activity, View.OnClickListener listener) {
        super(activity, "tk_real_name_add");
        this.listener = listener;
        initViews(activity, listener);
    }

    /**
     * 绑定控件并设置点击标记
     */
    private void initViews(final Activity activity, final View.OnClickListener onClickListener) {
        RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getResId(activity, "id", "layout_main"));
        InputUtil.setupKeyboardHiding(activity, mainLayout);
        nameField = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_real_name_add_name"));
        idNumberField = (EditText) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_real_name_add_id_number"));

        Button submitBtn = (Button) rootView.findViewById(ResourceUtil.getResId(activity, "id", "kkk_real_name_add_commit"));
        // The submit button is the only view tagged and wired to the listener here.
        submitBtn.setTag(LoginActivity.OPERATE_REAL_NAME_ADD);
        submitBtn.setOnClickListener(onClickListener);
    }

    public void verify(final Activity activity) {
        if (!busy) {
            // With no session, or with fields that fail validateRealName, verify shows nothing and
            // sends nothing.
            if (KkkService.mSession != null && validateRealName(activity, nameField.getText().toString(), idNumberField.getText().toString())) {
                dialog = DialogUtil.showDialog(activity, "实名验证中", false);
                busy = true;
                ApiClient.getInstance(activity).verifyRealName(verifyType, KkkService.mSession.sessionId, nameField.getText().toString(), idNumberField.getText().toString(), new ApiCallback() {
                    @Override
                    public void onResult(String data) {
                        busy = false;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String msg;
                        // falls back to the raw response if decrypting fails
                        String origin = data;
                        try {
                            origin = decryptData(data);
                            JSONObject realNameResult = new JSONObject(origin);
                            // getString throws JSONException if real_name_status is missing, which
                            // skips to the failure path below.
                            String status = realNameResult.getString("real_name_status");
                            LogUtil.logObject("real name status: " + status);
                            // The status is compared as text, and only "1" counts as success; any
                            // other value falls through to the failure toast.
                            if ("1".equals(status)) {
                                KkkService.mSession.realNameStatus = 1;
                                // age is optional, and when it is absent the session keeps its
                                // previous age.
                                if (realNameResult.has("age")) {
                                    KkkService.mSession.age = realNameResult.getInt("age");
                                }
                                ToastUtil.show(activity, "实名验证成功");
                                notifyLoginSuccess(activity, listener);
                                // Returning here skips the failure toast below.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Parses origin again for a msg field. For example, a response with status
                        // "0" and msg "x" gives the toast 实名验证失败, x; with no msg field the toast
                        // is just 实名验证失败.
                        try {
                            msg = ", " + new JSONObject(origin).getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg = "";
                        }
                        ToastUtil.show(activity, "实名验证失败" + msg);
                    }
                });
            }
        }
    }


}
