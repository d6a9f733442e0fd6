/*
 * Builds the username/password login screen, prefilled from the current session, plus a drop-down
 * of saved accounts read from a properties file in the app's files directory. Buttons and links
 * carry an operation tag and share one click listener. KkkService.initResult decides whether the
 * phone-login link shows and which register screen the fast-register button opens. The arrow
 * beside the username either clears the field or toggles the saved-account popup; the popup, the
 * adapter observer and the dismiss listener all keep the arrow's image in step. login() validates
 * the input, shows a dialog, calls the API and passes the response on, using the inherited busy
 * flag to refuse overlapping requests.
 */
package cn.draritro.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draritro.sdk.KkkService;
import cn.draritro.sdk.LoginActivity;
import cn.draritro.sdk.adapter.AccountListAdapter;
import cn.draritro.sdk.api.ApiCallback;
import cn.draritro.sdk.api.ApiClient;
import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.util.DialogUtil;
import cn.draritro.sdk.util.InputTransformationMethod;
import cn.draritro.sdk.util.InputUtil;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.UserInfoReader;
import cn.draritro.sdk.util.ValidatorUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 账号登录切换
 */
public class LoginAccountView extends LoginHelper {

    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Created once in setupAccountList and shared by toggleAccountList, the item click handler and
     * the adapter observer.
     */
    private PopupWindow accountPopup;
    private LinearLayout usernameLayout;
    /**
     * Has two roles, chosen by its tag: clear the username when no accounts are saved, or open the
     * saved-account list otherwise.
     */
    private ImageView arrowImage;
    private View.OnClickListener clickListener;

    public LoginAccountView(Activity activity, View.OnClickListener clickListener) {
        super(activity, "tk_login_account");
        this.clickListener = clickListener;
        initViews(activity);
    }

    private void initViews(final Activity activity) {
        // The root layout must be a RelativeLayout, or this cast throws ClassCastException.
        InputUtil.setupKeyboardHiding(activity, (RelativeLayout) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "layout_main")));
        usernameInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_username"));
        usernameInput.setTransformationMethod(new InputTransformationMethod());
        passwordInput = (EditText) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_password"));
        usernameLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_username_layout"));
        if (KkkService.mSession != null) {
            // Phone-registered sessions fill in the mobile number and others the user name; the
            // stored password is filled in too, so the form is ready to submit.
            if (KkkService.mSession.isPhoneReg) {
                usernameInput.setText(KkkService.mSession.mobile);
            } else {
                usernameInput.setText(KkkService.mSession.userName);
            }
            passwordInput.setText(KkkService.mSession.password);
        }
        TextView phoneLoginView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_phone_login"));
        underlineText(phoneLoginView);
        // Only a switch value of exactly 1 shows the phone-login link; a missing initResult hides
        // it.
        if (KkkService.initResult != null && KkkService.initResult.getPhoneSwitch() == 1) {
            phoneLoginView.setVisibility(View.VISIBLE);
        } else {
            phoneLoginView.setVisibility(View.GONE);
        }

        TextView forgetPasswordView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_forget_password"));
        underlineText(forgetPasswordView);
        forgetPasswordView.setTag(LoginActivity.OPERATE_JUMP_FORGET_PASSWORD);
        forgetPasswordView.setOnClickListener(clickListener);
        Button loginButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_login"));
        loginButton.setSelected(true);
        Button fastRegisterButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_fast_register"));
        TextView helpView = (TextView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_help"));
        arrowImage = (ImageView) rootView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_account_select"));
        phoneLoginView.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
        phoneLoginView.setOnClickListener(clickListener);
        loginButton.setTag(LoginActivity.OPERATE_ACCOUNT_LOGIN);
        loginButton.setOnClickListener(clickListener);

        // With a fast-register switch of 1 the button opens real-name registration; otherwise,
        // including when initResult is missing, it opens plain account registration.
        if (KkkService.initResult != null && KkkService.initResult.getFastRegisterSwitch() == 1) {
            fastRegisterButton.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER);
        }else {
            fastRegisterButton.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REGISTER);
        }
        fastRegisterButton.setOnClickListener(clickListener);
        helpView.setTag(LoginActivity.OPERATE_HELP);
        helpView.setOnClickListener(clickListener);
        setupAccountList(activity);
    }

    private void setupAccountList(final Activity activity) {
        final ArrayList<AccountInfo> accounts =
                UserInfoReader.fromFile(activity.getFilesDir() + File.separator + "kkk_user_info.properties")
              .readAccounts();

        // A null list and an empty list are treated alike: the arrow clears the username instead
        // of opening an empty popup.
        if (accounts == null || accounts.size() == 0) {
            arrowImage.setImageResource(ResourceUtil.getResourceId(activity, "drawable", "kkk_login_register_username_clear"));
            arrowImage.setTag(LoginActivity.OPERATE_CLEAR_USER_NAME);
        } else {
            arrowImage.setImageResource(ResourceUtil.getResourceId(activity, "drawable", "kkk_ic_arrow_down_gray_900"));
            arrowImage.setTag(LoginActivity.OPERATE_SELECT_ACCOUNT);
        }
        arrowImage.setOnClickListener(clickListener);
        View popupView = LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(activity, "layout", "tk_login_select"), null);
        final ListView accountList = (ListView) popupView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_select_list_view"));
        AccountListAdapter listAdapter = new AccountListAdapter(activity, accounts);
        // The observer checks the same list object that was handed to the adapter, so it acts only
        // when a change notice finds that list empty.
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (accounts == null || accounts.size() == 0) {
                    if (accountPopup != null && accountPopup.isShowing()) {
                        // Dismissing fires the dismiss listener, which sets the down arrow; the
                        // clear icon is set after that, so the clear icon is what stays on screen.
                        accountPopup.dismiss();
                    }
                    arrowImage.setImageResource(ResourceUtil.getResourceId(activity, "drawable", "kkk_login_register_username_clear"));
                    arrowImage.setTag(LoginActivity.OPERATE_CLEAR_USER_NAME);
                }
            }


        });
        accountList.setAdapter(listAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the list the adapter was built from; a
                // phone-registered entry fills in its mobile number rather than its user name.
                AccountInfo info = accounts.get(position);
                String username = info.isPhoneReg() ? info.getMobile() : info.getUserName();
                String password = info.getPassword();
                usernameInput.setText(username);
                passwordInput.setText(password);
                if (accountPopup != null && accountPopup.isShowing()) {
                    accountPopup.dismiss();
                }
            }

        });
        // The final true makes the popup focusable from the start; toggleAccountList drops focus
        // only briefly while showing it.
        accountPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setBackgroundDrawable(activity.getResources().getDrawable(ResourceUtil.getResourceId(activity, "drawable", "kkk_login_select_bg")));
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether from an item pick, the toggle or the observer, first
                // resets the arrow to point down.
                arrowImage.setImageResource(ResourceUtil.getResourceId(activity, "drawable", "kkk_ic_arrow_down_gray_900"));
            }
        });
    }

    /**
     * 帐号置空
     */
    public void clearUsername() {
        if (usernameInput != null) {
            usernameInput.setText("");
        }
    }

    public void login(final Activity activity) {
        // busy stays true from the request until the callback, so repeated taps on login are
        // ignored instead of sending duplicate requests.
        if (busy) {
            return;
        }
        // Validation runs before the dialog and busy flag are set, so a rejected input leaves the
        // screen unchanged.
        if (!validateAccount(0, activity, usernameInput.getText().toString(), passwordInput.getText().toString())) {
            return;
        }
        dialog = DialogUtil.showDialog(activity, "账号登录中", false);
        busy = true;
        ApiClient.getInstance(activity).login(usernameInput.getText().toString(), passwordInput.getText().toString(), new ApiCallback() {
            @Override
            public void onResult(String response) {
                // busy is cleared and the dialog closed before submitRequest, so whatever that
                // call does next starts from an idle screen.
                busy = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The username is read from the field again when the response arrives and is
                // passed, with the raw response, to submitRequest.
                submitRequest(usernameInput.getText().toString(), 0, activity, response, clickListener);
            }
        });
    }

    public void toggleAccountList(Context context) {
        if (accountPopup != null) {
            // Showing the popup turns the arrow up and hiding it turns the arrow back down.
            if (accountPopup.isShowing()) {
                arrowImage.setImageResource(ResourceUtil.getResourceId(context, "drawable", "kkk_ic_arrow_down_gray_900"));
                accountPopup.dismiss();
            } else {
                arrowImage.setImageResource(ResourceUtil.getResourceId(context, "drawable", "kkk_ic_arrow_up_gray_900"));
                // The popup is shown while not focusable and made focusable only afterwards; each
                // update() applies the changed flag to the window.
                accountPopup.setFocusable(false);
                accountPopup.update();
                accountPopup.showAsDropDown(usernameLayout);
                ValidatorUtil.adjustPopupContent(accountPopup.getContentView());
                accountPopup.setFocusable(true);
                accountPopup.update();
            }
        }
    }

}
