package cn.draritro.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.draritro.sdk.AccountActivity;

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
}
