/*
 * Turns a caller-owned list of GuideItem into rows that show each item's title and time. Rows are
 * inflated from tk_gonglue_item once and then reused through convertView. Their two TextViews are
 * looked up again on every bind.
 */
package cn.draritro.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.draritro.sdk.entry.GuideItem;
import cn.draritro.sdk.util.ResourceUtil;

import java.util.List;

/**
 * Rows of guide titles and times. The list is the caller's, so items appended to it show after
 * notifyDataSetChanged.
 */
public class GuideAdapter extends BaseAdapter {

    private Context context;
    private List<GuideItem> items;

    public GuideAdapter(Context context, List<GuideItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null here; there is no null check as in AccountListAdapter.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the row to the parent itself.
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "tk_gonglue_item"), parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_gonglue_title"));
        TextView timeView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "kkk_gonglue_time"));
        titleView.setText(items.get(position).title);
        timeView.setText(items.get(position).time);
        return convertView;
    }
}
