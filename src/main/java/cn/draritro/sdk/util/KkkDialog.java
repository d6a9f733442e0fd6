/*
 * A loading dialog with an animated image and a message. Callers must call afterShow after show to
 * start the animation, and afterDismiss after dismiss to stop it. The dialog does not do either
 * itself.
 */
package cn.draritro.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Loading dialog: a spinning image and a message. The window uses ctx, while appCtx inflates the
 * layout and resolves its names.
 */
public class KkkDialog extends Dialog {

    private TextView messageView;
    private AnimationDrawable loadingAnim;

    public KkkDialog(Context ctx, Context appCtx) {
        super(ctx);
        // Only this constructor clears the window background. The styled constructor leaves the
        // background to styleRes.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(appCtx);
    }

    public KkkDialog(Context ctx, Context appCtx, int styleRes) {
        super(ctx, styleRes);
        initView(appCtx);
    }

    private void initView(Context context) {
        // Called before setContentView, since feature requests are rejected once content has been
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_dialog_loading"), null);
        setContentView(view);
        messageView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_dialog_loading_msg"));
        ImageView loadingImage = (ImageView) view.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_dialog_loading_img"));
        // The layout's image must carry an AnimationDrawable. Any other drawable makes this cast
        // throw during construction.
        loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
    }

    /**
     * An empty message hides the text and leaves the spinner alone.
     */
    public void setMessage(String message) {
        messageView.setText(message);
        // Setting the text even when it is empty means a later non-empty message makes it visible
        // again.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void afterShow() {
        // The animation runs on the drawable found in initView and keeps going until afterDismiss
        // calls stop.
        loadingAnim.start();
    }

    public void afterDismiss() {
        loadingAnim.stop();
    }
}
