/*
 * Feeds a list of AppLockItem rows to a list view: getView inflates item_app_lock_setting only
 * when no recycled view is offered, keeps an AppLockItemHolder in that view's tag, and on every
 * call rebinds the holder to the item at the given position.
 */
package com.talrobex.superboost.applock.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.i.AppLockItem;

import java.util.List;

public class AppLockAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list reference itself, so that list's size and order
     * decide what getCount and getView return.
     */
    private List<AppLockItem> items;

    public AppLockAdapter(List<AppLockItem> items) {
        this.items = items;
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
        // Ids are just positions, so an id moves with its position when rows are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppLockItem item = items.get(position);
        AppLockItemHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_app_lock_setting, parent, false);
            holder = new AppLockItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppLockItemHolder) convertView.getTag();
        }

        holder.bind(item);

        return convertView;
    }
}
