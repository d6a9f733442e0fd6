/*
 * Builds a borderless dialog from a layout and view ids looked up by name at run time. The five
 * views are found once in the constructor, so the setters only change text, visibility or
 * listeners.
 */
package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ValidatorUtil;

/**
 * Hint dialog with a title and a message. The cancel and confirm buttons stay hidden until
 * showBottomAction is called.
 */
public class BaseHintDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private View bottomLayout;
    private TextView cancelView;
    private TextView confirmView;

    public BaseHintDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout and view ids are resolved by name through ResourceUtil, so these names have
        // to exist in the app's resources.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_hint_dialog"), null);
        setContentView(view);

        titleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_hint_title"));
        contentView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_hint_content"));
        bottomLayout = findViewById(ResourceUtil.getResourceId(context, "id", "kkk_hint_bottom"));
        cancelView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_hint_cancel"));
        confirmView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_hint_confirm"));
    }

    /**
     * Keeps the game's full-screen flags on the dialog's window.
     */
    @Override
    public void show() {
        // Runs after super.show(), so the decor setup is applied on every showing, not just once
        // at construction.
        super.show();
        ValidatorUtil.setupDecorView(getWindow().getDecorView());
    }

    /**
     * This String overload writes to the custom title view; the window's own title bar was removed
     * with FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void showBottomAction() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void setBottomActionClick(View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        // Only attaches the listeners. Nothing here dismisses the dialog on a click; that is left
        // to the listeners passed in.
        cancelView.setOnClickListener(cancelListener);
        confirmView.setOnClickListener(confirmListener);
    }
}
