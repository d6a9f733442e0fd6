/*
 * Feeds saved accounts to an AdapterView, one row per entry of the list the caller passed in.
 * getView reuses convertView rows, fills in the shown name and binds a delete listener to that
 * row's account. Deleting changes both the shared list and the stored accounts, then notifies so
 * the list redraws. A null list counts as empty.
 */
package cn.draritro.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.draritro.sdk.entry.AccountInfo;
import cn.draritro.sdk.util.ResourceUtil;
import cn.draritro.sdk.util.UserInfoReader;

import java.util.ArrayList;

/**
 * Rows of the saved accounts, the mobile for phone-registered ones. The delete icon removes the
 * account from the caller's list and from the saved-accounts file.
 */
public class AccountListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<AccountInfo> accounts;

    public AccountListAdapter(Activity activity, ArrayList<AccountInfo> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(activity, "layout", "tk_login_select_item"), parent, false);
        }
        // The listener captures this account rather than the position, so a recycled row always
        // deletes the account it currently shows.
        final AccountInfo info = accounts.get(position);
        TextView nameView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_select_item_name"));
        nameView.setText(info.isPhoneReg() ? info.getMobile() : info.getUserName());
        ImageView deleteView = (ImageView) convertView.findViewById(ResourceUtil.getResourceId(activity, "id", "kkk_login_select_item_delete"));
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is the caller's own, so the caller sees this removal too. The stored
                // copy is removed by user name.
                accounts.remove(info);
                UserInfoReader.getInstance(activity).removeAccount(info.getUserName());
                // Notified after both removals so the row disappears at once.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
