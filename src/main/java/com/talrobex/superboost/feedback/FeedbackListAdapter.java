/*
 * Supplies one page of mail-app entries to a list view. The constructor copies up to four items
 * from the full list for the given page, and getView binds each item's title and icon into a row
 * that may be reused.
 */
package com.talrobex.superboost.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.framework.util.DeviceUtils;
import com.talrobex.superboost.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<FeedbackItem> items = new ArrayList<FeedbackItem>();


    class ViewHolder {
        TextView title;
        ImageView icon;

    }

    /**
     * Example: with 10 items and pageNumber 2, pos starts at 8 and end is 12, so items 8 and 9 are
     * copied. A page past the end of the list leaves the adapter empty.
     */
    public FeedbackListAdapter(List<FeedbackItem> itemList, int pageNumber) {
        final int ITEM_COUNT_PER_PAGE = 4;
        int pos = pageNumber * ITEM_COUNT_PER_PAGE;
        int end = pos + ITEM_COUNT_PER_PAGE;
        while (pos < itemList.size() && pos < end) {
            this.items.add(itemList.get(pos));
            pos++;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        FeedbackItem item = items.get(position);
        if (null == convertView) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            v = inflater.inflate(R.layout.item_mail_feedback, null);
            holder = new ViewHolder();
            holder.title = v.findViewById(R.id.app_name);
            holder.icon = v.findViewById(R.id.app_icon);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.title.setText(item.title);
        holder.icon.setImageDrawable(item.icon);
        // Padding is set in both branches because rows are reused: a row that once got 12px
        // padding would keep it for an item that does not need it. The values are raw pixels.
        if (DeviceUtils.isPad() && item.needsPadding) {
            holder.icon.setPadding(12, 12, 12, 12);
        } else {
            holder.icon.setPadding(0,0,0,0);
        }
        return v;
    }
}
