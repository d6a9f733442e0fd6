/*
 * Builds the account page shown inside AccountActivity. It inflates the tk_account_page layout by
 * resource name, fills in the user's login name and ID, binds each row to an ActionClickListener
 * action code, and shows an optional notice banner driven by KkkService.initResult. Sub-pages such
 * as password change, phone binding, email binding and recharge limit are created lazily and
 * pushed onto the activity's view stack after the activity's title is set and its bottom bar
 * hidden. Web-backed entries instead start WebviewPageActivity, an ACTION_VIEW intent or a dialog.
 * The code reads the static KkkService.mSession and KkkService.initResult and activity.user
 * directly, so all three must be set before the view is built; refreshView re-reads them to
 * relabel the bind/unbind entries.
 */
package cn.draritro.sdk.ui.accountview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.WebviewPageActivity;
import cn.draritro.sdk.ui.AlwaysMarqueeTextView;
import cn.draritro.sdk.ui.BaseAccountView;
import cn.draritro.sdk.ui.BaseHintDialog;
import cn.draritro.sdk.ui.BindEmailView;
import cn.draritro.sdk.ui.BindPhoneView;
import cn.draritro.sdk.ui.LoginDeviceView;
import cn.draritro.sdk.ui.NoticeView;
import cn.draritro.sdk.ui.PasswordAmendView;
import cn.draritro.sdk.ui.RechargeLimitView;
import cn.draritro.sdk.ui.UserInfoUpdateView;
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener only for the user-info row; every other row gets its own
 * ActionClickListener carrying an action code.
 */
public class AccountPageView extends BaseAccountView implements OnClickListener {

    /**
     * Kept so case 6 of ActionClickListener can show a Toast from inside the inner class.
     */
    private Context context;

    private LinearLayout libaoLayout;
    private LinearLayout bindPhoneLayout;// 手机绑定

    private LinearLayout updatePwdLayout;// 修改密码

    private LinearLayout itemLayout;

    private TextView userInfoUpdateText;// 完善个人信息
    private TextView bindPhoneText;

    private LinearLayout  changeUserLayout;
    private LinearLayout realNameLayout;// 实名认证
    private LinearLayout goGmLayout;

    private LinearLayout noticeLayout;
    private AlwaysMarqueeTextView noticeText;
    private ImageView noticeCloseIcon;

    private BindPhoneView bindPhoneView;
    private PasswordAmendView passwordAmendView;
    /**
     * Public, together with emailViewCreated, so other code can see whether the email sub-page has
     * been built yet.
     */
    public BindEmailView bindEmailView;

    private NoticeView noticeView;
    private LoginDeviceView loginDeviceView;
    public UserInfoUpdateView userInfoUpdateView;
    public RechargeLimitView rechargeLimitView;

    private AccountActivity activity;


    /**
     * Only resetItems assigns this, and only to null; refreshView skips all relabelling of list
     * entries while it is null.
     */
    List<ListItem> items = null;
    /**
     * Maps a ListItem.viewId to the TextView that displays that item, so refreshView can update
     * the screen after changing an item's text.
     */
    private Map<Integer, TextView> itemTextViews = new HashMap<Integer, TextView>();

    /**
     * Set to true the first time getBindEmailView builds the email sub-page.
     */
    public boolean emailViewCreated;

    /**
     * Held in a field so the two button callbacks created in case 8 can dismiss the same dialog
     * that was shown.
     */
    private BaseHintDialog hintDialog;

    /**
     * Set to true by every ActionClickListener click, whatever the action code.
     */
    public boolean actionClicked;

    public AccountPageView(Context context) {
        super(context);
        initView(context);
    }

    public AccountPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AccountPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

    }

    /**
     * The activity is fetched before anything else because the later steps read activity.user.
     * Every layout and view is resolved by name through getIdentifier with the host package name,
     * so the named resources must exist in that package for findViewById to return the views used
     * below.
     */
    private void initView(Context context) {
        this.context = context;
        activity = getAccountActivity();

        LayoutInflater.from(context).inflate(getResources().getIdentifier("tk_account_page", "layout", context.getPackageName()), this);

        itemLayout = (LinearLayout) findViewById(getResources().getIdentifier("kkk_item_layout", "id", context.getPackageName()));

        noticeLayout = (LinearLayout) findViewById(getResources().getIdentifier("rl_notice", "id", context.getPackageName()));
        noticeText = (AlwaysMarqueeTextView) findViewById(getResources().getIdentifier("tv_notice", "id", context.getPackageName()));
        noticeCloseIcon = (ImageView) findViewById(getResources().getIdentifier("iv_notice_close", "id", context.getPackageName()));

        userInfoUpdateText = (TextView) findViewById(getResources().getIdentifier("kkk_user_info_update", "id", context.getPackageName()));
        TextView accountText = (TextView) findViewById(getResources().getIdentifier("kkk_tv_3k_account", "id", context.getPackageName()));
        TextView accountIdText = (TextView) findViewById(getResources().getIdentifier("kkk_tv_3k_id", "id", context.getPackageName()));
        userInfoUpdateText.setOnClickListener(this);

        bindPhoneText = (TextView) findViewById(getResources().getIdentifier("tv_bind_phone", "id", context.getPackageName()));
        // The initial phone-row label follows the session's mobile number: a non-empty number
        // shows the unbind label, an empty or null one shows the bind label. refreshView repeats
        // this rule later.
        if (!TextUtils.isEmpty(KkkService.mSession.mobile)) {
            bindPhoneText.setText("解绑手机");
        } else {
            bindPhoneText.setText("绑定手机");
        }

        changeUserLayout = (LinearLayout) findViewById(getResources().getIdentifier("kkk_ll_change_user", "id", context.getPackageName()));
        updatePwdLayout = (LinearLayout) findViewById(getResources().getIdentifier("kkk_ll_update_pwd", "id", context.getPackageName()));
        realNameLayout = (LinearLayout) findViewById(getResources().getIdentifier("kkk_realname", "id", context.getPackageName()));
        goGmLayout = (LinearLayout) findViewById(getResources().getIdentifier("kkk_ll_go_gm", "id", context.getPackageName()));
        bindPhoneLayout = (LinearLayout) findViewById(getResources().getIdentifier("kkk_ll_bind_phone", "id", context.getPackageName()));
        libaoLayout=(LinearLayout)findViewById(getResources().getIdentifier("kkk_ll_libao", "id", context.getPackageName()));


        // The codes select cases in ActionClickListener: 8 switch account, 0 change password, 6
        // customer service, 1 phone binding, 999 changePage(1), 3 real-name web page.
        changeUserLayout.setOnClickListener(new ActionClickListener(8));
        updatePwdLayout.setOnClickListener(new ActionClickListener(0));
        goGmLayout.setOnClickListener(new ActionClickListener(6));
        bindPhoneLayout.setOnClickListener(new ActionClickListener(1));
        libaoLayout.setOnClickListener(new ActionClickListener(999));
        realNameLayout.setOnClickListener(new ActionClickListener(3));

        accountText.setText("登录名称:" + activity.user.getUserName());

        accountIdText.setText("账号ID:" + activity.user.getUid());


        // The banner is set up first, then the item list is cleared for a missing user, then
        // refreshView brings the labels in line with the current session and user.
        updateNoticeView();

        resetItems();

        refreshView();
    }

    /**
     * 动态更新 通告栏view
     */
    private void updateNoticeView() {
        // There are three outcomes: no noticeInfo hides the banner, a stored "not shown"
        // preference for this uid hides it, and otherwise the banner is shown with its text and
        // click handlers.
        if(KkkService.initResult.noticeInfo!=null) {
            if (!PrefsUtil.isNoticeShown(activity, activity.user.getUid()))
            {
                noticeLayout.setVisibility(View.GONE);
            }
            else
            {
                noticeLayout.setVisibility(View.VISIBLE);
                noticeText.setText(KkkService.initResult.noticeContent);
                noticeText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A null target or an action type of 0 makes a tap do nothing. Type 1
                        // names a page inside the SDK by keyword, and type 2 treats the target as
                        // a URL.
                        if (KkkService.initResult.noticeTarget != null && KkkService.initResult.noticeActionType != 0) {
                            if (KkkService.initResult.noticeActionType == 1) {

                                // The keyword is matched exactly; a keyword not in this chain
                                // leaves the tap with no effect.
                                if (KkkService.initResult.noticeTarget.equals("editpass")) {
                                    showPasswordAmendPage();
                                } else if (KkkService.initResult.noticeTarget.equals("bindphone")) {
                                    showBindPhonePage();
                                } else if (KkkService.initResult.noticeTarget.equals("bindemail")) {
                                    showBindEmailPage();
                                } else if (KkkService.initResult.noticeTarget.equals("realname")) {
                                    openRealNameWebview(null);
                                } else if (KkkService.initResult.noticeTarget.equals("custom")) {
                                    openGmWebview();
                                } else if (KkkService.initResult.noticeTarget.equals("chargelimit")) {
                                    showRechargeLimitPage();
                                } else if (KkkService.initResult.noticeTarget.equals("hot"))//热点
                                {
                                    // The keywords hot, package and gonglue map to page indexes 0,
                                    // 1 and 2 of the activity; index 1 is also the page the libao
                                    // row opens through action 999.
                                    activity.changePage(0);

                                } else if (KkkService.initResult.noticeTarget.equals("package"))//礼包
                                {
                                    activity.changePage(1);

                                } else if (KkkService.initResult.noticeTarget.equals("gonglue"))//攻略
                                {
                                    activity.changePage(2);

                                }
                            } else if (KkkService.initResult.noticeActionType == 2) {

                                // Open type 0 loads the URL inside WebviewPageActivity with flag
                                // 1, the same extras openGmWebview uses. Any other value hands the
                                // URL to whatever app handles ACTION_VIEW, for example a browser
                                // for an http link.
                                if (KkkService.initResult.noticeOpenType == 0) {
                                    Intent intent = new Intent(activity, WebviewPageActivity.class);
                                    intent.putExtra("webview_url", KkkService.initResult.noticeTarget);
                                    intent.putExtra("flag", 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(KkkService.initResult.noticeTarget);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                }

                            }
                        }
                    }
                });
                noticeCloseIcon.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        noticeLayout.setVisibility(View.GONE);
                        // Hiding the banner is also stored through PrefsUtil together with the
                        // user's uid. On the next build, isNoticeShown then returns false for this
                        // uid and the banner stays hidden.
                        PrefsUtil.setNoticeShown(activity, activity.user.getUid(), false);
                    }
                });
            }
        }
        else
        {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 用户为空时清空条目数据
     */
    private void resetItems() {

        // Items are cleared only when there is no user, so refreshView does no relabelling for a
        // logged-out state.
        if (activity.user == null) {
            items = null;
        }
    }



    /**
     * Each sub-page getter builds its view once and returns the same instance afterwards, so a
     * sub-page keeps its state between pushes onto the activity's stack.
     */
    private View getPasswordAmendView() {
        if (passwordAmendView == null) {
            passwordAmendView = new PasswordAmendView(getContext());
        }
        return passwordAmendView;
    }

    private View getBindPhoneView()
    {
        if (bindPhoneView == null) {
            // Unlike the other sub-pages, the phone view also receives the activity.
            bindPhoneView = new BindPhoneView(getContext(), activity);
        }
        return bindPhoneView;
    }

    private View getBindEmailView() {
        if (bindEmailView == null) {
            bindEmailView = new BindEmailView(getContext());
            emailViewCreated = true;
        }
        return bindEmailView;
    }

    private View getNoticeView() {
        if (noticeView == null) {
            noticeView = new NoticeView(getContext());
        }
        return noticeView;
    }

    private View getLoginDeviceView() {
        if (loginDeviceView == null) {
            loginDeviceView = new LoginDeviceView(getContext());
        }
        return loginDeviceView;
    }

    private View getUserInfoUpdateView() {
        if (userInfoUpdateView == null) {
            userInfoUpdateView = new UserInfoUpdateView(getContext());
        }
        return userInfoUpdateView;
    }

    private View getRechargeLimitView() {
        if (rechargeLimitView == null) {
            rechargeLimitView = new RechargeLimitView(getContext());
        }
        return rechargeLimitView;
    }

    private void showCustomerDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog).create();
        View view = LayoutInflater.from(activity).inflate(getResources().getIdentifier("tk_customer_dialog", "layout", activity.getPackageName()),
                null);
        TextView tvMsgText = (TextView) view.findViewById(getResources().getIdentifier("tv_msg", "id", activity.getPackageName()));
        // nullToEmpty turns a missing customer-service text into an empty string before
        // Html.fromHtml renders it as HTML markup.
        tvMsgText.setText(Html.fromHtml(InputUtil.nullToEmpty(KkkService.initResult.getCustomerServiceText())));
        Button okBtn = (Button) view.findViewById(getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The content view is set after show() because AlertDialog builds its own content when it
        // is first shown. Setting it later replaces that content, and the window is then widened
        // to full width and centred.
        dialog.show();
        Window window = dialog.getWindow();
        if (null != window) {
            window.setContentView(view);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    public void showRechargeLimitPage() {
        // A recharge limit state of 0 makes this a silent no-op; any other value opens the
        // sub-page.
        if (activity.user.getRechargeLimitState() != 0) {
            activity.hideBottom();
            activity.setTitle("充值限额");
            activity.pushView2Stack(getRechargeLimitView());
        }
    }

    /**
     * Opens the session's real-name URL in WebviewPageActivity in a new task; unlike
     * openGmWebview, it adds no flag extra.
     */
    public void openRealNameWebview(String title) {
        Intent intent = new Intent(activity, WebviewPageActivity.class);
        intent.putExtra("webview_url", KkkService.mSession.realNameUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void showBindPhonePage() {
        // The title follows activity.user's mobile number, while the row label in refreshView
        // follows KkkService.mSession.mobile.
        if (TextUtils.isEmpty(activity.user.getMobile())) {
            activity.setTitle("绑定手机");
        } else {
            activity.setTitle("解绑手机");
        }
        activity.hideBottom();
        activity.pushView2Stack(getBindPhoneView());
    }

    public void showBindEmailPage() {
        activity.hideBottom();
        activity.setTitle("绑定邮箱");
        activity.pushView2Stack(getBindEmailView());
    }

    public void showPasswordAmendPage() {
        activity.hideBottom();
        activity.setTitle("修改密码");
        activity.pushView2Stack(getPasswordAmendView());
    }

    public void openGmWebview() {
        Intent intent = new Intent(activity, WebviewPageActivity.class);
        intent.putExtra("webview_url", KkkService.mSession.gmUrl);
        intent.putExtra("flag", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == userInfoUpdateText) {
            activity.setTitle("完善信息");
            activity.pushView2Stack(getUserInfoUpdateView());
            activity.hideBottom();
        }
    }

    @Override
    public void refreshView() {
        // The row label is recomputed from the session's mobile number on every refresh, using the
        // same rule as initView.
        if (bindPhoneText != null) {
            if (!TextUtils.isEmpty(KkkService.mSession.mobile)) {
                bindPhoneText.setText("解绑手机");
            } else {
                bindPhoneText.setText("绑定手机");
            }
        }
        // While items is null, only the phone row label above is updated.
        if (items != null) {
            // Each list entry is relabelled to match the user's binding. For example, when
            // getMobile() is empty, an entry whose text is the unbind-phone label becomes the
            // bind-phone label, and its TextView is looked up by viewId and updated.
            if (TextUtils.isEmpty(activity.user.getMobile())) {// 绑定手机
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).text.equals("解绑手机")) {
                        items.get(i).text = "绑定手机";
                        itemTextViews.get(items.get(i).viewId).setText(items.get(i).text);
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).text.equals("绑定手机")) {
                        items.get(i).text = "解绑手机";
                        itemTextViews.get(items.get(i).viewId).setText(items.get(i).text);
                    }
                }
            }

            // The email labels follow the same swap, driven by activity.user's email address.
            if (TextUtils.isEmpty(activity.user.getEmail())) { // 绑定邮箱
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).text.equals("解绑邮箱")) {
                        items.get(i).text = "绑定邮箱";
                        itemTextViews.get(items.get(i).viewId).setText(items.get(i).text);
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).text.equals("绑定邮箱")) {
                        items.get(i).text = "解绑邮箱";
                        itemTextViews.get(items.get(i).viewId).setText(items.get(i).text);
                    }
                }
            }
        }
    }

    /**
     * Maps an action code to one account action; the code is fixed when the listener is attached
     * to its row.
     */
    class ActionClickListener implements OnClickListener {
        int action;

        public ActionClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Action 8 only shows a confirmation dialog and keeps the current page, so the bottom
            // bar stays visible.
            if (action != 8)
                activity.hideBottom();
            actionClicked = true;
            switch (action) {
                case 0:
                    activity.setTitle("修改密码");
                    activity.pushView2Stack(getPasswordAmendView());
                    break;
                case 1:
                    if (TextUtils.isEmpty(activity.user.getMobile())) {
                        activity.setTitle("绑定手机");
                    } else {
                        activity.setTitle("解绑手机");
                    }
                    activity.pushView2Stack(getBindPhoneView());
                    break;
                case 2:
                    activity.setTitle("绑定邮箱");
                    activity.pushView2Stack(getBindEmailView());
                    break;
                case 3: {

                    // This case leaves for a separate web activity, so the bottom bar is shown
                    // again instead of hidden.
                    activity.showBottom();
                    Intent intent = new Intent(activity, WebviewPageActivity.class);
                    intent.putExtra("webview_url", KkkService.mSession.realNameUrl);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
                case 4:
                    activity.setTitle("充值限额");
                    activity.pushView2Stack(getRechargeLimitView());
                    break;
                case 5:
                    activity.setTitle("提醒通知");
                    activity.pushView2Stack(getNoticeView());
                    break;
                case 6: {
                    // Like case 3, this leaves for a web page or a dialog, so the bottom bar shows.
                    activity.showBottom();
                    // With no customer-service text, a web page opens: the customer-service URL if
                    // set, otherwise the session's gm URL. With text present, the HTML dialog is
                    // shown instead, but only when a session exists.
                    if (TextUtils.isEmpty(KkkService.initResult.getCustomerServiceText())) {
                        Intent intent = new Intent(activity, WebviewPageActivity.class);
                        if (!TextUtils.isEmpty(KkkService.initResult.getCustomerServiceUrl())) {
                            intent.putExtra("webview_url", KkkService.initResult.getCustomerServiceUrl());
                        } else
                        {
                            if(KkkService.mSession==null) {
                                Toast.makeText(context, "session 为空", Toast.LENGTH_SHORT).show();
                                // This break leaves the whole switch, so with no session and no
                                // customer-service URL only the Toast appears and no activity
                                // starts.
                                break;
                            }

                            intent.putExtra("webview_url", KkkService.mSession.gmUrl);
                        }
                        intent.putExtra("flag", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        if (KkkService.mSession != null) {
                            showCustomerDialog();
                        }
                    }
                    break;
                }
                case 7:
                    activity.setTitle("登录设备");
                    activity.pushView2Stack(getLoginDeviceView());
                    break;
                case 8:
                    // Each click builds a new dialog and replaces the field, so the callbacks
                    // below always dismiss the newest dialog.
                    hintDialog = new BaseHintDialog(getContext());
                    hintDialog.setTitle("切换账号提示");
                    hintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
                    hintDialog.showBottomAction();
                    // The first listener only dismisses the dialog. The second dismisses it,
                    // broadcasts the user-change action and finishes the activity.
                    hintDialog.setBottomActionClick(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (hintDialog != null && hintDialog.isShowing()) {
                                hintDialog.dismiss();
                            }
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (hintDialog != null && hintDialog.isShowing()) {
                                hintDialog.dismiss();
                            }
                            // The cn.draritro.change.user broadcast is sent before finish(). Listeners
                            // learn of the account switch while the account page is closing.
                            Intent intent = new Intent();
                            intent.setAction("cn.draritro.change.user");
                            getContext().sendBroadcast(intent);
                            activity.finish();
                        }
                    });
                    hintDialog.show();
                    break;
                case 999:
                    // Switches to page index 1, the same page that the package notice keyword
                    // opens.
                    activity.changePage(1);
                    break;
            }
        }
    }

    /**
     * An entry in the item list. The text is compared against the bind and unbind labels in
     * refreshView, and viewId is the key into itemTextViews.
     */
    class ListItem {
        String text;
        int viewId;
    }
}
