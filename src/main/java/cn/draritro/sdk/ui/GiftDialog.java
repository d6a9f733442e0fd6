/*
 * A borderless dialog that inflates tk_gift_dialog by name and keeps four text views looked up by
 * id. Callers fill them through the setters, attach the copy listener and then call show. The
 * overridden show reapplies the decor setup once the window is showing.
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
 * Shows a gift code. The bottom button carries the close text and runs the copy listener; the
 * layout's texts stay until they are replaced.
 */
public class GiftDialog extends Dialog {

    public TextView giftCodeView;
    private TextView titleView;
    private TextView contentView;
    private TextView closeView;

    public GiftDialog(Context context) {
        super(context);
        // Must run before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawn shape show around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is looked up by name in the app's package at runtime. A missing name resolves
        // to 0, and inflation then fails.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_gift_dialog"), null);
        setContentView(view);

        giftCodeView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_gift_code"));
        titleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_gift_dialog_title"));
        contentView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_gift_dialog_content"));
        // This one view takes both the close text from setCloseText and the click listener from
        // setCopyCodeClick.
        closeView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "kkk_gift_copy"));
    }

    /**
     * Keeps the game's full-screen flags on the dialog's window.
     */
    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the decor view belongs to a window that is already showing.
        ValidatorUtil.setupDecorView(getWindow().getDecorView());
    }

    public void setCode(String code) {
        giftCodeView.setText(code);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setCloseText(String text) {
        closeView.setText(text);
    }

    public void setCopyCodeClick(View.OnClickListener listener) {
        // Replaces any earlier listener. Nothing here dismisses the dialog, so the listener must
        // do that itself if it is wanted.
        closeView.setOnClickListener(listener);
    }
}
