/*
 * Builds, shows and returns the SDK's dialogs, choosing a themed constructor with the "KKKDialog"
 * style resource whenever ValidatorUtil.needsDialogStyle approves. Most builders add
 * FLAG_NOT_FOCUSABLE before show(), so the window cannot take focus while it appears. They then
 * run ValidatorUtil.setupDecorView on the decor view and clear the flag; createTipsDialogQuiet
 * skips this step. The public show methods fix the button count, the cancel option and any empty
 * texts, then delegate.
 */
package cn.draritro.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.draritro.sdk.ui.TipsDialog;
import cn.draritro.sdk.ui.TipsDialogNew;

public class DialogUtil {
    /**
     * The first context builds the dialog, while appContext is used to look up the style resource.
     */
    public static Dialog createDialog(Context context, Context appContext, String message, boolean isCancel) {
        KkkDialog dialog;
        if (ValidatorUtil.needsDialogStyle(context, appContext)) {
            dialog = new KkkDialog(context, appContext, ResourceUtil.getResourceId(appContext, "style", "KKKDialog"));
        } else {
            dialog = new KkkDialog(context, appContext);
        }
        dialog.setMessage(message);
        dialog.setCancelable(isCancel);
        dialog.setCanceledOnTouchOutside(false);
        // Forwards dismissal to afterDismiss, pairing it with the afterShow call made after
        // show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.afterDismiss();
            }
        });
        // The decor view is captured before show() and stays null when there is no window, which
        // is why both flag steps check window.
        View decorView = null;
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            decorView = window.getDecorView();
        }
        dialog.show();
        if (window != null) {
            ValidatorUtil.setupDecorView(decorView);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Runs after the focus flag is cleared, so the dialog is already visible and focusable.
        dialog.afterShow();
        return dialog;
    }

    public static Dialog showDialog(Context context, String message, boolean isCancel) {
        return createDialog(context, context, message, isCancel);
    }

    public static TipsDialog showTipsDialog(Activity activity, Context context, String title, String content, String action) {
        // One button, not cancelable, and an empty cancel text.
        return createTipsDialog(activity, context, true, false, title, content, action, "");
    }

    public static TipsDialog showTipsDialogWithCancel(Activity activity, Context context, String title, String content, String action, String cancel) {
        // Two buttons and cancelable, but built through createTipsDialogQuiet, so the focus-flag
        // and decor-view steps are skipped.
        return createTipsDialogQuiet(activity, context, false, true, title, content, action, cancel);
    }

    private static TipsDialog createTipsDialog(Context activityContext, Context paramsContext, boolean justOneBtn, boolean isCancel, String title, String content, String action, String cancel) {
        // Returns null, not a dialog, when either context is missing; callers must check.
        if (activityContext == null || paramsContext == null) {
            return null;
        }

        TipsDialog dialog;
        if (ValidatorUtil.needsDialogStyle(activityContext, paramsContext)) {
            dialog = new TipsDialog(activityContext, paramsContext, Boolean.valueOf(justOneBtn), Boolean.valueOf(isCancel), ResourceUtil.getResourceId(paramsContext, "style", "KKKDialog"));
        } else {
            dialog = new TipsDialog(activityContext, paramsContext, Boolean.valueOf(justOneBtn), Boolean.valueOf(isCancel));
        }

        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setActionText(action);
        dialog.setCancelText(cancel);
        View decorView = null;
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            decorView = window.getDecorView();
        }

        dialog.show();
        if (window != null) {
            ValidatorUtil.setupDecorView(decorView);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    public static TipsDialog showContextTipsDialog(Context context, String title, String content, String action) {
        return createTipsDialog(context, context, true, false, title, content, action, "");
    }

    public static TipsDialogNew showTipsDialogNew(Context context, String content, String actionText, boolean isJustShowOne) {
        // isJustShowOne becomes justOneBtn; the title passed here is empty and createTipsDialogNew
        // never applies it.
        return createTipsDialogNew(context, context, isJustShowOne, false, "", content, actionText, "");
    }

    public static Dialog showCustomDialog(Activity activity, Context paramsContext, String imageUrl, String detailUrl, String title) {
        Dialog dialog = new ConfirmDialog(activity, paramsContext, imageUrl, detailUrl, title);
        // The back button can close the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View decorView = null;
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            decorView = window.getDecorView();
        }
        dialog.show();
        if (window != null) {
            ValidatorUtil.setupDecorView(decorView);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    /**
     * Same construction as createTipsDialog but calls show() directly, with no window flag
     * handling.
     */
    private static TipsDialog createTipsDialogQuiet(Context paramsContext, Context appContext, boolean justOneBtn, boolean isCancel, String title, String content, String action, String cancel) {
        if (paramsContext == null || appContext == null) {
            return null;
        }

        TipsDialog dialog;
        if (ValidatorUtil.needsDialogStyle(paramsContext, appContext)) {
            dialog = new TipsDialog(paramsContext, appContext, Boolean.valueOf(justOneBtn), Boolean.valueOf(isCancel), ResourceUtil.getResourceId(appContext, "style", "KKKDialog"));
        } else {
            dialog = new TipsDialog(paramsContext, appContext, Boolean.valueOf(justOneBtn), Boolean.valueOf(isCancel));
        }

        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setActionText(action);
        dialog.setCancelText(cancel);
        dialog.show();
        return dialog;
    }

    /**
     * The title parameter is accepted but never set on the dialog.
     */
    private static TipsDialogNew createTipsDialogNew(Context paramsContext, Context appContext, boolean justOneBtn, boolean isCancel, String title, String content, String action, String cancel) {
        if (paramsContext == null || appContext == null) {
            return null;
        }

        TipsDialogNew dialog;
        if (ValidatorUtil.needsDialogStyle(paramsContext, appContext)) {
            dialog = new TipsDialogNew(paramsContext, appContext, Boolean.valueOf(justOneBtn), Boolean.valueOf(isCancel), ResourceUtil.getResourceId(appContext, "style", "KKKDialog"));
        } else {
            dialog = new TipsDialogNew(paramsContext, appContext, Boolean.valueOf(justOneBtn), Boolean.valueOf(isCancel));
        }

        dialog.setContentText(content);
        dialog.setActionText(action);
        dialog.setCancelText(cancel);
        View decorView = null;
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            decorView = window.getDecorView();
        }
        dialog.show();
        if (window != null) {
            ValidatorUtil.setupDecorView(decorView);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }
}
