/*
 * Shows a centered tips dialog with a title, body text, a confirm button and optional close and
 * cancel controls. The constructor inflates the layout through viewContext and hides controls
 * according to the flags. It then wires each button so a click cancels the dialog if it is showing
 * and then calls the matching listener. Text and listener setters can run at any time after
 * construction, because the handlers read the listener fields only at click time.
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

public class TipsDialog extends Dialog {
    private ImageView close;
    private TextView title;
    private TextView content;
    private TextView action;
    private TextView cancel;
    private TipsCloseListener closeListener;
    private TipsCancelListener cancelListener;
    private TipsActionListener actionListener;

    /**
     * showClose and showCancel must be non-null, because initView unboxes them with !. context
     * owns the dialog window, while viewContext inflates the layout and resolves the view ids.
     */
    public TipsDialog(Context context, Context viewContext, Boolean showClose, Boolean showCancel) {
        super(context);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This must run before initView calls setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView(viewContext, showClose, showCancel);
    }

    /**
     * This form takes its window look from themeResId and leaves the background as the theme sets
     * it, instead of forcing it transparent.
     */
    public TipsDialog(Context context, Context viewContext, Boolean showClose, Boolean showCancel, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView(viewContext, showClose, showCancel);
    }

    private void initView(Context context, Boolean showClose, Boolean showCancel) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context,"layout","tk_dialog_tips"), null);
        setContentView(view);

        // The window's own params object is edited in place so that the window wraps its content
        // and sits centered.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (attributes != null) {
            attributes.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            attributes.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
        }

          close = (ImageView) findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_close"));

          title = (TextView) findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_title"));

          content = (TextView) findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_content"));

          action = (TextView)findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_action"));

          // This divider sits beside the cancel button and is hidden together with it, so no stray
          // line remains when showCancel is false.
          ImageView cancelLine = (ImageView) findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_action_line"));

          cancel = (TextView)findViewById(ResourceUtil.getResourceId(context,"id","kkk_dialog_cancel"));

        if (!showClose) {
            close.setVisibility(View.GONE);
        }

        if(!showCancel) {
            cancel.setVisibility(View.GONE);
            cancelLine.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) {
                    // Dismissing comes first, so the listener runs after the dialog is gone.
                    // cancel() also fires any platform OnCancelListener set on the Dialog.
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
        // Swallowing the back key, together with setCanceledOnTouchOutside(false), leaves the
        // buttons as the user's only way out. If both flags are false, that is the action button
        // alone.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setActionText (String text) {
        // Null or empty text keeps whatever the layout or an earlier call set. The other text
        // setters follow the same rule.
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
            // fromHtml parses the markup and toString() drops the styling, then trim strips edge
            // whitespace: "<b>Hi</b><br>" becomes "Hi\n" and then "Hi".
            String fromHtml = Html.fromHtml(text).toString().trim();
            content.setText(fromHtml);
        }
    }

    /**
     * It takes a TipsCancelListener, so it overloads Dialog.setOnCancelListener rather than
     * overriding it. Only the cancel button's handler invokes it.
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

    public void setTitleText (String text) {
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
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
