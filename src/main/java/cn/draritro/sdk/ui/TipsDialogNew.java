/*
 * Presents a centered tips dialog inflated from its own layout, with body text, a confirm button
 * and optional close and cancel controls, but no title view. Construction wires every button to
 * cancel the dialog when it is showing and then notify its listener if one is set. Listeners and
 * texts may be assigned afterwards, since they are read at click or call time. Back presses and
 * outside taps do not dismiss it.
 */
package cn.draritro.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.sdk.util.ResourceUtil;

public class TipsDialogNew extends Dialog {

    private ImageView close;
    private TextView content;
    private TextView action;
    private TextView cancel;
    private TipsCloseListener closeListener;
    private TipsCancelListener cancelListener;
    private TipsActionListener actionListener;

    /**
     * Both flags are unboxed with !, so passing null throws. viewContext supplies the layout and
     * ids, and context supplies the window.
     */
    public TipsDialogNew(Context context, Context viewContext, Boolean showClose, Boolean showCancel) {
        super(context);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is requested before initView's setContentView, because Android requires window
        // features to be set before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView(viewContext, showClose, showCancel);
    }

    public TipsDialogNew(Context context, Context viewContext, Boolean showClose, Boolean showCancel, int themeResId) {
        // The themed form relies on themeResId for the window background instead of making it
        // transparent here.
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView(viewContext, showClose, showCancel);
    }

    private void initView(Context context, Boolean showClose, Boolean showCancel) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context,"layout","kkk_dialog_tips_new"), null);
        setContentView(view);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (attributes != null) {
            attributes.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            attributes.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
        }

        // The layout must contain views with each of these id names, because every one is
        // dereferenced below without a null check.
        close = (ImageView) findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_close"));

        content = (TextView) findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_content"));

        action = (TextView)findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_action"));

        ImageView cancelLine = (ImageView) findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_action_line"));

        cancel = (TextView)findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_cancel"));

        if (!showClose) {
            close.setVisibility(View.GONE);
        }

        // The cancel button and its divider line are hidden as a pair, while the close icon is
        // hidden alone by the check above.
        if(!showCancel) {
            cancel.setVisibility(View.GONE);
            cancelLine.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) {
                    // cancel() runs only while the dialog is showing, but the close listener is
                    // called either way.
                    cancel();
                }
                if(closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) {
                    cancel();
                }
                if(actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) {
                    cancel();
                }
                if(cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key; every other key goes to Dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setActionText (String text) {
        if (!TextUtils.isEmpty(text)) {
            action.setText(text);
        }
    }

    public void setCancelText (String text) {
        if (!TextUtils.isEmpty(text)) {
            cancel.setText(text);
        }
    }

    public void setContentText (String text) {
        if (!TextUtils.isEmpty(text)) {
            // Html.fromHtml parses the markup and toString() discards the spans, so only plain
            // text is shown. For example, "<p>Done</p>" yields "Done" once trim removes the
            // paragraph's line breaks.
            String fromHtml = Html.fromHtml(text).toString().trim();
            content.setText(fromHtml);
        }
    }

    /**
     * Taking a TipsCancelListener makes this an overload of Dialog.setOnCancelListener. Only the
     * cancel button calls it.
     */
    public void setOnCancelListener (TipsCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnCloseListener (TipsCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnConfirmListener (TipsActionListener listener) {
        this.actionListener = listener;
    }

    public interface TipsCloseListener {
        void onClose ();
    }

    public interface TipsCancelListener {
        void onCancel ();
    }

    public interface TipsActionListener {
        void onConfirm ();
    }

}
