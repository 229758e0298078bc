/*
 * Feeds one page of share targets to a grid; the constructor copies only that page's slice of the
 * full list. It implements DragGridView's DragAdapter, but all three drag callbacks are empty, so
 * items are never moved, hidden or removed. Each row shows the target's label and icon through a
 * tag-stored holder.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.superboost.R;
import com.talrobex.superboost.share.ShareTarget;
import com.talrobex.superboost.ui.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class ShareChannelAdapter extends BaseAdapter implements DragGridView.DragAdapter {

    private List<ShareTarget> shareItems = new ArrayList<>();
    /**
     * Created lazily from the first parent's context, since the constructor receives no context.
     */
    private LayoutInflater inflater;

    public ShareChannelAdapter(List<ShareTarget> shareItems, int page) {
        // Page 2 with 8 items per page copies indices 16 to 23, stopping early at the end of the
        // list; a page past the end gives an empty adapter.
        int eIndex = page * SharePagerAdapter.ITEMS_PER_PAGE + SharePagerAdapter.ITEMS_PER_PAGE;
        for (int i = page * SharePagerAdapter.ITEMS_PER_PAGE; i < shareItems.size() && i < eIndex; i++) {
            this.shareItems.add(shareItems.get(i));
        }
    }

    @Override
    public int getCount() {
        return shareItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return shareItems.get(position);
    }


    @Override
    public void removeItem(int position) {
        // 不需要拖动操作
    }

    @Override
    public void swapItems(int fromPosition, int toPosition) {
        // 不需要拖动操作
    }

    @Override
    public void setHiddenPosition(int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareChannelViewHolder holder;
        ShareTarget item = shareItems.get(position);
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            // Inflated with no parent, so the grid attaches the row itself.
            convertView = inflater.inflate(R.layout.item_share_channel, null);
            holder = new ShareChannelViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_app_name);
            holder.iconView = convertView.findViewById(R.id.img_app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ShareChannelViewHolder) convertView.getTag();
        }
        // Label and icon are set on every call so that recycled rows show the current target.
        holder.nameView.setText(item.label);
        holder.iconView.setImageDrawable(item.icon);
        return convertView;
    }

    class ShareChannelViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
