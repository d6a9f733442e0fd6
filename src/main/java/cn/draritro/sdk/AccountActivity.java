/*
 * Hosts the account centre's pages in a single FrameLayout and tracks them on a stack, so back
 * steps through nested pages before it closes the activity. In tab mode, changePage resets the
 * stack to a cached tab page. Pages go deeper with pushView2Stack and come back with popView or
 * onFlowSuccess. In flow mode, set by a non-null type extra, the bottom bar stays hidden and the
 * single flow page settles the result through onFlowSuccess. user is read from the session in
 * onCreate before any page is built.
 */
package cn.draritro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.ui.BaseAccountView;
import cn.draritro.sdk.ui.BindPhoneView;
import cn.draritro.sdk.ui.UserInfoUpdateView;
import cn.draritro.sdk.ui.accountview.AccountPageView;
import cn.draritro.sdk.ui.accountview.GiftPageView;
import cn.draritro.sdk.ui.accountview.GongLuePageView;
import cn.draritro.sdk.ui.floatview.FloatViewManager;
import cn.draritro.sdk.util.LogStatUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.ValidatorUtil;

import java.util.Stack;

/**
 * The account centre: a title bar, a stack of pages and a bar of four tabs (hot, gift, guide,
 * account). With a "type" extra it runs one for-result flow instead: "0"/"1" bind phone, "2" real
 * name. Success answers Integer.parseInt(type), leaving answers that plus 3.
 */
public class AccountActivity extends Activity {

    /**
     * TAB_IDS, TAB_TITLES, tabViews and pages all share one page index from 0 to 3, so adding a
     * tab means growing all four together.
     */
    private static final String[] TAB_IDS = {"kkk_tab_hot", "kkk_tab_gift", "kkk_tab_gonglue", "kkk_tab_account"};
    private static final String[] TAB_TITLES = {"热点", "礼包", "攻略", "账号"};

    public AccountInfo user;

    /**
     * Non-null only in flow mode. onCreate and onFlowSuccess both parse it as an int, and popView
     * does not restore the tab bar while it is set.
     */
    private String type;
    /**
     * The tab last chosen through changePage; popView uses it to restore that tab's title when
     * back on its root page.
     */
    private int currentPage;
    private TextView titleView;
    private FrameLayout contentLayout;
    private View bottomLayout;
    private TextView[] tabViews = new TextView[4];
    private View[] pages = new View[4];
    /**
     * The bottom entry is the tab's root page or the flow page. Only the top entry is attached to
     * contentLayout.
     */
    private Stack<View> viewStack = new Stack<View>();

    /**
     * A requestCode below 0 starts it without a result, as startActivityForResult does.
     */
    public static void startAccountActivity(Activity activity, int page, int requestCode, String type) {
        // Both extras are always put; "page" is read only when type is null.
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isLand comes from the landscape flag the game passed to SdkCenterManger.init.
        if (KkkService.isLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Any exception here is swallowed, so the screen still opens with the default decor.
        try {
            ValidatorUtil.setupDecorView(getWindow().getDecorView());
        } catch (Exception e) {
        }
        setContentView(ResourceUtil.getResourceId(this, "layout", "tk_account_activity"));

        // The pages read user while they are built, so it is set first.
        user = AccountInfo.fromSession(KkkService.mSession);

        titleView = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "kkk_account_title"));
        contentLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId(this, "id", "kkk_account_content"));
        bottomLayout = findViewById(ResourceUtil.getResourceId(this, "id", "kkk_account_bottom"));
        findViewById(ResourceUtil.getResourceId(this, "id", "kkk_account_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        for (int i = 0; i < tabViews.length; i++) {
            // The index is copied into a final local so each listener keeps its own page number.
            final int page = i;
            tabViews[i] = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", TAB_IDS[i]));
            tabViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePage(page);
                }
            });
        }
        // Tabs 0 and 1 are only hidden, not removed, so tabViews indexes stay aligned with TAB_IDS
        // and pages.
        if (!FloatViewManager.getInstance().isTweetVisible()) {
            tabViews[0].setVisibility(View.GONE);
        }
        if (!FloatViewManager.getInstance().isPackageVisible()) {
            tabViews[1].setVisibility(View.GONE);
        }

        type = getIntent().getStringExtra("type");
        if (type == null) {
            // Falls back to the account tab (3) when no "page" extra is present.
            changePage(getIntent().getIntExtra("page", 3));
            return;
        }
        // Leaving without success answers this; onFlowSuccess replaces it.
        setResult(Integer.parseInt(type) + 3);
        hideBottom();
        if ("2".equals(type)) {
            UserInfoUpdateView realNameView = new UserInfoUpdateView(this);
            realNameView.verifyType = 2;
            setTitle("实名认证");
            pushView2Stack(realNameView);
        } else {
            // The title depends on whether the session has a mobile: empty means bind, otherwise
            // unbind. The same BindPhoneView class is pushed in both cases, and for every type
            // other than "2".
            setTitle(TextUtils.isEmpty(user.getMobile()) ? "绑定手机" : "解绑手机");
            pushView2Stack(new BindPhoneView(this, this));
        }
    }

    /**
     * Shows a tab's page as the only page of the stack. Pages are built on first use and kept.
     */
    public void changePage(int page) {
        LogStatUtil.recordMenuClick(this, page);
        // Cached pages keep their state between tab switches. The hot WebView loads its URL only
        // once, when it is created.
        if (pages[page] == null) {
            pages[page] = createPage(page);
        }
        int navColor = getResources().getColor(ResourceUtil.getResourceId(this, "color", "kkk_gonelue_nav"));
        for (int i = 0; i < tabViews.length; i++) {
            // The selected tab gets the nav colour; every other tab, hidden ones included, turns
            // black.
            tabViews[i].setTextColor(i == page ? navColor : Color.BLACK);
        }
        currentPage = page;
        // Clearing drops any pages nested over the previous tab, so back from a tab's root page
        // finishes the activity.
        viewStack.clear();
        showBottom();
        setTitle(TAB_TITLES[page]);
        pushView2Stack(pages[page]);
    }

    private View createPage(int page) {
        switch (page) {
            case 0:
                WebView webView = new WebView(this);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                // The URL comes from the init result, so this page needs init to have completed.
                webView.loadUrl(KkkService.initResult.getHotUrl());
                return webView;
            case 1:
                return new GiftPageView(this);
            case 2:
                return new GongLuePageView(this);
            default:
                // Any index other than 0 to 2 builds the account page.
                return new AccountPageView(this);
        }
    }

    public void pushView2Stack(View view) {
        // Pages of BaseAccountView are handed this activity before they are shown.
        if (view instanceof BaseAccountView) {
            ((BaseAccountView) view).setActivity(this);
        }
        viewStack.push(view);
        // Only one view is attached at a time. Views lower in the stack stay detached but keep
        // their state for popView.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    /**
     * Pops the top page. Back on a tab's own page the tab bar and title return; the page now on
     * top is refreshed.
     */
    public void popView() {
        // Needs at least two views on the stack; onBackPressed checks this before calling.
        viewStack.pop();
        View top = viewStack.peek();
        contentLayout.removeAllViews();
        contentLayout.addView(top);
        // Example: a tab page with one sub-page (size 2) popped to size 1 shows the bar and the
        // tab's title again. In flow mode the bar stays hidden.
        if (viewStack.size() == 1 && type == null) {
            showBottom();
            setTitle(TAB_TITLES[currentPage]);
        }
        // The page now on top is refreshed, not rebuilt.
        if (top instanceof BaseAccountView) {
            ((BaseAccountView) top).refreshView();
        }
    }

    /**
     * Called by a page when its action succeeded.
     */
    public void onFlowSuccess() {
        // In tab mode, success just steps back to the previous page.
        if (type != null) {
            setResult(Integer.parseInt(type));
            finish();
        } else {
            popView();
        }
    }

    public void hideBottom() {
        bottomLayout.setVisibility(View.GONE);
    }

    public void showBottom() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so every title change reaches both the window title and the custom title bar.
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public void onBackPressed() {
        // With nested pages, back steps down one page. At the root it finishes, which in flow mode
        // leaves the type-plus-3 result set in onCreate.
        if (viewStack.size() > 1) {
            popView();
        } else {
            finish();
        }
    }
}
