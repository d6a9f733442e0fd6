/*
 * Builds the notice dialog on the activity, while the layout and its ids are resolved through
 * context. A background thread downloads imageUrl and decodes it into a bitmap. It then posts the
 * bitmap to the activity's UI thread, which sets the image and makes it visible. The close text
 * dismisses the dialog. A tap on the image dismisses it and opens WebviewPageActivity when
 * detailUrl is set.
 */
package cn.draritro.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.draritro.sdk.WebviewPageActivity;

import java.io.InputStream;
import java.net.URL;

/**
 * The init notice with an image. The image is fetched off the main thread and shown once decoded;
 * tapping it opens detailUrl in the web page when there is one.
 */
public class ConfirmDialog extends Dialog {

    /**
     * A field rather than a local, because the download thread's posted Runnable sets the bitmap
     * on it later.
     */
    private ImageView imageView;

    /**
     * activity owns the dialog window and starts the web page. context inflates the layout and
     * looks up its names.
     */
    public ConfirmDialog(final Activity activity, Context context, final String imageUrl, final String detailUrl, String title) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_dialog_notice"), null);
        setContentView(view);
        TextView titleView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_notice_title"));
        titleView.setText(title);
        TextView closeView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_notice_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView = (ImageView) view.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_notice_image"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty detailUrl, a tap does nothing and the dialog stays open.
                if (!TextUtils.isEmpty(detailUrl)) {
                    dismiss();
                    Intent intent = new Intent(activity, WebviewPageActivity.class);
                    // The page receives the URL under "webview_url" and the integer 1 under
                    // "flag".
                    intent.putExtra("webview_url", detailUrl);
                    intent.putExtra("flag", 1);
                    activity.startActivity(intent);
                }
            }
        });
        // The download runs on its own thread, because Android refuses network access on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Views may only be changed on the UI thread, so the decoded bitmap is handed
                    // over through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    // A bad URL or a failed read is only logged, and the image view keeps its
                    // layout state.
                    LogUtil.logObject("notice image failed: " + e);
                }
            }
        }.start();
    }
}
