/*
 * Builds its screen in code: a vertical LinearLayout holding an optional close bar above a WebView
 * that takes the rest of the screen. The URL and the bar flag both come from the launching intent.
 * Back walks the WebView's history before it closes the activity.
 */
package cn.draritro.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page of the "webview_url" extra. With "flag" 1 a bar with a close button sits on top.
 */
public class WebviewPageActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Any flag other than 1, including a missing one, leaves the bar out.
        if (getIntent().getIntExtra("flag", 0) == 1) {
            LinearLayout bar = new LinearLayout(this);
            bar.setGravity(Gravity.RIGHT);
            bar.setBackgroundColor(Color.parseColor("#2196F3"));
            TextView closeView = new TextView(this);
            closeView.setText("关闭");
            closeView.setTextColor(Color.WHITE);
            // Padding values are raw pixels, not dp.
            closeView.setPadding(24, 24, 24, 24);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bar.addView(closeView);
            layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("webview_url");
        // Without init data the page opens with no URL.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // Added after the bar, so with MATCH_PARENT it fills what the bar's WRAP_CONTENT height
        // leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // finish happens only once the WebView has no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
