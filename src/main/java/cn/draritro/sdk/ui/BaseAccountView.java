package cn.draritro.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.storage.SessionStore;
import cn.draritro.sdk.util.UserInfoReader;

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
}
