package cn.draritro.sdk.ui.floatview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.util.PrefsUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.StorageUtil;

import java.io.File;

/**
 * The float ball on the game's activity. It keeps the red-dot flags and the visibility of the
 * account centre's hot and gift items; a tap opens the account centre on its account tab.
 */
public class FloatViewManager {

    private static FloatViewManager instance;

    private boolean mineRedDot;
    private boolean couponRedDot;
    private boolean tweetVisible = true;
    private boolean packageVisible = true;

    private View floatView;
    private View redDotView;

    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    /**
     * Puts the ball on the activity's content view, moving it there when it was shown elsewhere.
     * The icon downloaded into slot 0 is used when present, else the layout's placeholder.
     */
    public void show(final Activity activity) {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(activity, "layout", "tk_float_view"), null);
        ImageView iconView = (ImageView) floatView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_float_icon"));
        redDotView = floatView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_float_red_dot"));

        if (KkkService.initResult.getIcon() != null) {
            File iconFile = StorageUtil.getCacheFile(0, KkkService.initResult.getIcon().getUrl());
            if (iconFile != null && iconFile.exists()) {
                iconView.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
            }
        }
        updateRedDotView();

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtil.putInt(activity, "log_0_0", PrefsUtil.getInt(activity, "log_0_0") + 1);
                // A request code of -1 starts the account centre without waiting for a result.
                AccountActivity.startAccountActivity(activity, 3, -1, null);
            }
        });

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(floatView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    public void updateRedDot(boolean mine, boolean coupon) {
        mineRedDot = mine;
        couponRedDot = coupon;
        updateRedDotView();
    }

    private void updateRedDotView() {
        if (redDotView != null) {
            redDotView.setVisibility(mineRedDot || couponRedDot ? View.VISIBLE : View.GONE);
        }
    }

    public void setItemsVisible(boolean tweet, boolean pkg) {
        tweetVisible = tweet;
        packageVisible = pkg;
    }

    public boolean isTweetVisible() {
        return tweetVisible;
    }

    public boolean isPackageVisible() {
        return packageVisible;
    }
}
