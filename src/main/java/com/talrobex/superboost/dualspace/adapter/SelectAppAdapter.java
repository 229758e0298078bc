/*
 * Shows a grid of apps the user can tick, each row with a name, an icon and a checkbox that
 * mirrors the model's checked flag. Tapping a row toggles the checkbox, writes the new state back
 * to the model and reports it, with the list size, to the CheckChangeListener. While disabled is
 * true, taps are ignored. The list is held by reference, so setApps swaps in a new list and
 * refreshes the grid.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.superboost.R;
import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.List;

public class SelectAppAdapter extends BaseAdapter {
    private final Context context;
    List<AppItemModel> apps;
    CheckChangeListener checkListener;
    /**
     * Read at tap time, so changing it takes effect without a refresh.
     */
    public boolean disabled;
    public SelectAppAdapter(Context context, List<AppItemModel> apps) {
        this.apps = apps;
        this.context = context;
    }

    public void setApps(List<AppItemModel> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectAppViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the grid attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_select_app, null);
            holder = new SelectAppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectAppViewHolder) convertView.getTag();
        }
        holder.bind(apps.get(position));
        return convertView;
    }

    public void setCheckListener(CheckChangeListener listener) {
        this.checkListener = listener;
    }

    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked, int totalCount);
    }

    class SelectAppViewHolder {
        public View itemView;
        public TextView nameView;
        public ImageView iconView;
        public CheckBox checkBox;

        /**
         * Each bind installs a fresh click listener, so a recycled row's listener always captures
         * the model now shown in it.
         */
        void bind(final AppItemModel model) {
            nameView.setText(model.getAppName());
            // Set on every bind because a reused checkbox keeps the state of its previous row.
            checkBox.setChecked(model.checked);
            iconView.setImageDrawable(model.getLogoDrawable());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SelectAppAdapter.this.disabled) {
                        return;
                    }
                    // Toggling first and then reading isChecked keeps the model and the box in
                    // step.
                    checkBox.toggle();
                    model.checked = checkBox.isChecked();
                    if (SelectAppAdapter.this.checkListener != null) {
                        // totalCount is the size of the whole list, not the number of ticked apps;
                        // counting ticked apps is left to the listener.
                        SelectAppAdapter.this.checkListener.onCheckChanged(checkBox.isChecked(), SelectAppAdapter.this.apps.size());
                    }
                }
            });
        }

        private SelectAppViewHolder(View view) {
            this.itemView = view;
            nameView = view.findViewById(R.id.tv_app_name);
            iconView = view.findViewById(R.id.img_app_icon);
            checkBox = view.findViewById(R.id.ck_select_app);
        }
    }
}
