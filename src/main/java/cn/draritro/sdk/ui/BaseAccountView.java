package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.storage.SessionStore;
import cn.draritro.sdk.util.ToastUtil;
import cn.draritro.sdk.util.UserInfoReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the pages shown inside AccountActivity. Pages are created with the activity as their
 * context.
 */
public class BaseAccountView extends LinearLayout {

    public BaseAccountView(Context context) {
        super(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(AccountActivity activity) {
    }

    /**
     * Called when the page comes back to the top of the activity's view stack.
     */
    public void refreshView() {
    }

    public AccountActivity getAccountActivity() {
        return (AccountActivity) getContext();
    }

    /**
     * Stores the changed session and the activity's account record after a page's change succeeds.
     */
    protected void saveUser() {
        SessionStore.getInstance(getContext()).saveSession(KkkService.mSession);
        UserInfoReader.getInstance(getContext()).saveAccount(getAccountActivity().user);
    }

    /**
     * Answer of an account change whose reply is plain {"code","msg"}: closes the loading dialog,
     * toasts a failure with the action's name, and on success applies the change, stores the user,
     * toasts the server's message and ends the page's flow.
     */
    protected abstract class ChangeCallback implements ApiCallback {
        private final Dialog loading;
        private final String action;

        protected ChangeCallback(Dialog loading, String action) {
            this.loading = loading;
            this.action = action;
        }

        protected abstract void applyChange();

        @Override
        public void onResult(String result) {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            try {
                JSONObject jo = new JSONObject(result);
                if (jo.getInt("code") != 0) {
                    ToastUtil.show(getContext(), action + "失败, " + jo.optString("msg"));
                    return;
                }
                applyChange();
                saveUser();
                ToastUtil.show(getContext(), jo.optString("msg"));
                getAccountActivity().onFlowSuccess();
            } catch (JSONException e) {
                ToastUtil.show(getContext(), "网络异常, " + action + "失败");
            }
        }
    }
}
