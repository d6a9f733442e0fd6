/*
 * Inflates tk_recharge_limit and sets its text once, at construction, from the user's
 * recharge-limit state.
 */
package cn.draritro.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.draritro.sdk.util.ResourceUtil;

/**
 * Shows the recharge limit that applies to the account, from its recharge-limit state.
 */
public class RechargeLimitView extends BaseAccountView {

    public RechargeLimitView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_recharge_limit"), this);
        TextView limitText = (TextView) findViewById(ResourceUtil.getId(context, "id", "kkk_recharge_limit_text"));
        // Any nonzero state, not only 1, selects the minor-account limit text. Only 0 gives the
        // no-limit line.
        if (getAccountActivity().user.getRechargeLimitState() != 0) {
            limitText.setText("根据国家相关规定，您的账号为未成年人账号，充值受到限额限制：未满8周岁的用户不能充值；"
                    + "8周岁以上未满16周岁的用户，单次充值不超过50元，每月累计不超过200元；"
                    + "16周岁以上未满18周岁的用户，单次充值不超过100元，每月累计不超过400元。");
        } else {
            limitText.setText("您的账号没有充值限额。");
        }
    }
}
