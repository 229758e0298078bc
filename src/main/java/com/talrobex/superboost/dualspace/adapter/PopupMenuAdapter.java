/*
 * Lists popup menu entries. Each row shows an icon, a title and an optional VIP badge, and the
 * settings entry can also show an update red dot. Rows are inflated with the application context
 * from AppContextHolder and reused through a tag-stored holder. On every bind, the holder resolves
 * the model's resource ids and rechecks the update state.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.superboost.R;
import com.talrobex.superboost.dualspace.model.MenuItemModel;
import com.talrobex.superboost.update.UpdateConfig;
import com.talrobex.superboost.update.UpdateHelper;

import java.util.List;

public class PopupMenuAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. A null list shows zero rows, but getItem and getView index it
     * directly.
     */
    List<MenuItemModel> menuItems;

    public PopupMenuAdapter(List<MenuItemModel> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemModel item = menuItems.get(position);
        PopupMenuViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the parent's layout params but leaves
            // attaching the row to the list.
            convertView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.popup_menu_item, parent, false);
            holder = new PopupMenuViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PopupMenuViewHolder) convertView.getTag();
        }

        holder.bind(item);

        return convertView;
    }

    private final class PopupMenuViewHolder {

        View itemView;
        ImageView iconView, vipView, redDotView;
        TextView titleView;

        public void bind(final MenuItemModel item) {
            // Icon and title come from resource ids on the model, resolved against the application
            // context.
            iconView.setImageDrawable(AppContextHolder.getContext().getResources().getDrawable(item.iconId));
            titleView.setText(AppContextHolder.getContext().getResources().getString(item.titleId));
            vipView.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
            // The config is reloaded on each bind, so the red dot reflects the update state at the
            // moment the row is drawn.
            UpdateConfig config = UpdateHelper.loadConfig();
            // The dot shows only for the settings entry when shouldShowUpdate passes for this
            // config and isUpdateRedShown is false. Every other case hides it, which also clears
            // it on recycled rows.
            if (item.titleId == R.string.setting
                    && UpdateHelper.shouldShowUpdate(config, true)
                    && !UpdateHelper.isUpdateRedShown()) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up all four children once; bind uses each one, so popup_menu_item must contain
         * every id.
         */
        private PopupMenuViewHolder(View itemView) {
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            vipView = itemView.findViewById(R.id.iv_vip);
            redDotView = itemView.findViewById(R.id.red_dot_upgrade);
        }
    }
}
