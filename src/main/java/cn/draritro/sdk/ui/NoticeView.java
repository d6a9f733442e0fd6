/*
 * A checkbox whose state is loaded from PrefsUtil for the current user's uid and written back on
 * every toggle.
 */
package cn.draritro.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.draritro.sdk.util.PrefsUtil;
import cn.draritro.sdk.util.ResourceUtil;

/**
 * A switch for the account page's notice bar, stored per uid.
 */
public class NoticeView extends BaseAccountView {

    public NoticeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_notice_switch"), this);
        CheckBox noticeSwitch = (CheckBox) findViewById(ResourceUtil.getId(context, "id", "kkk_notice_switch"));
        // The uid is captured once, so the listener keeps writing under this uid even if the
        // activity's user changes later.
        final int uid = getAccountActivity().user.getUid();
        // The stored value is set before the listener is attached, so loading it does not trigger
        // a write. An unset uid reads as checked.
        noticeSwitch.setChecked(PrefsUtil.isNoticeShown(context, uid));
        noticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.setNoticeShown(getContext(), uid, isChecked);
            }
        });
    }
}
