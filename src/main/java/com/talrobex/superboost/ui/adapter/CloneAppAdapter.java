/*
 * Shows groups of apps as a sectioned RecyclerView list, using SectionedAdapter's flattening,
 * where each AppsCloneGroup is a title row followed by one row per app. App rows show a name, an
 * icon, a selection mark and a corner number. Tapping one flips the model's checked flag and then
 * notifies the OnAppClickListener, and getCheckedItems later gathers the checked apps. As a
 * SortDataSource it exposes the sort keys of the first type-1 group and maps a key to an adapter
 * position with getFlatPosition, whose results stay cached until a full data-set change clears
 * them.
 */
package com.talrobex.superboost.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.superboost.R;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.dualspace.model.AppsCloneGroup;
import com.talrobex.superboost.ui.widget.CornerNumView;
import com.talrobex.superboost.ui.widget.sort.SortDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloneAppAdapter extends SectionedAdapter<AppsCloneGroup, CloneAppAdapter.GroupViewHolder, CloneAppAdapter.AppViewHolder>
        implements SortDataSource<AppItemModel> {

    /**
     * Holds key-to-position results of getFlatPosition. Only the onChanged callback registered in
     * the constructor clears it, and notifyDataSetChanged (from replaceItems, for example)
     * triggers that callback. Range notifications such as the one addItems sends leave the entries
     * in place.
     */
    private Map<String, Integer> positionCache = new HashMap<>();

    public interface OnAppClickListener {

        /**
         * Called after the app's checked flag has been updated; the two indices are the group
         * index and the index within that group as they were when the row was bound.
         */
        public void onAppClick(AppItemModel item, int positionOfGroup, int positionOfItem);
    }


    static class AppViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        ImageView checkView;
        CornerNumView numView;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            iconView = (ImageView) itemView.findViewById(R.id.img_app_icon);
            checkView = (ImageView) itemView.findViewById(R.id.ck_select_app);
            numView = (CornerNumView) itemView.findViewById(R.id.corner_num);
        }


        /**
         * The check mark's selected state mirrors item.checked, and the corner number always shows
         * getShowUid as text.
         */
        private void bindApp(AppItemModel item) {
            nameView.setText(item.getAppName());
            iconView.setImageDrawable(item.getLogoDrawable());
            checkView.setSelected(item.checked);
            numView.setNum(String.valueOf(item.getShowUid()));
            numView.setVisibility(View.VISIBLE);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        private void bindGroup(AppsCloneGroup group) {
            Context context = titleView.getContext();

            titleView.setText(context.getString(R.string.app_clones_group_title, group.getLabel(context), String.valueOf(group.size())));
        }
    }

    private OnAppClickListener listener;

    public CloneAppAdapter(List<AppsCloneGroup> groups) {
        super(groups);

        // Clears the cached flat positions on a full data change so getFlatPosition does not
        // return positions computed for the old groups.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                positionCache.clear();
            }
        });
    }

    /**
     * 显示应用列表时，判断指定的项是否为组头
     */
    public boolean isGroupTitle(int position) {
        if (items.isEmpty())
            return false;

        // Only one position is ever treated as the title, and group sizes are not consulted: 1
        // when the first group has type 0, otherwise 0.
        if (items.get(0).getType() == 0)
            return position == 1;
        else
            return position == 0;
    }

    /**
     * 判断指定项是否为项而非组头(可能为项或组头)
     */
    public boolean isChildItem(int position) {
        if (items.isEmpty())
            return false;

        // The lookup also resolves header rows to their group, so a header inside a type-0 group
        // returns true. A position past the end gives a group index equal to the group count, and
        // items.get then throws.
        int groupPostion = getPositionInfo(position).groupIndex;
        AppsCloneGroup group = items.get(groupPostion);
        if (group.getType() == 0) return true;
        // Within a type-1 group every position except the one isGroupTitle reports counts as a
        // child; groups of any other type return false.
        if (group.getType() == 1) {
            if (items.get(0).getType() == 0)
                return position != 1;
            else
                return position != 0;
        }
        return false;
    }

    /**
     * 返回选择项列表
     */
    @WorkerThread
    public List<AppItemModel> getCheckedItems() {

        // Walks every group in order and skips null and unchecked apps. contains drops duplicates
        // by equals, and each collected app has isNeedDown reset to false as a side effect.
        List<AppItemModel> checkItems = new ArrayList<>();
        for (AppsCloneGroup appsCloneGroup : items) {
            for (int i = 0; i < appsCloneGroup.size(); i++) {
                AppItemModel item = appsCloneGroup.getItem(i);
                if (item != null && item.checked && !checkItems.contains(item)) {
                    item.isNeedDown = false;
                    checkItems.add(item);
                }
            }
        }

        return checkItems;
    }

    @Override
    protected GroupViewHolder createGroupViewHolder(ViewGroup parentViewGroup) {
        Context context = parentViewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.clone_app_item_group_layout, parentViewGroup, false);
        return new GroupViewHolder(view);
    }

    public void setOnAppClickListener(OnAppClickListener listener) {

        this.listener = listener;
    }

    @Override
    protected AppViewHolder createChildViewHolder(ViewGroup parentViewGroup) {
        Context context = parentViewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_select_app, parentViewGroup, false);
        return new AppViewHolder(view);
    }

    @Override
    protected void bindGroupViewHolder(GroupViewHolder holder, int groupIndex) {
        AppsCloneGroup group = getItem2(groupIndex);
        holder.bindGroup(group);
    }

    @Override
    protected void bindChildViewHolder(final AppViewHolder holder, final int groupIndex, final int childIndex, boolean lastIndex) {
        final AppItemModel app = getItem2(groupIndex).getItem(childIndex);
        // A null app leaves the holder with whatever an earlier bind set, including its old click
        // listener.
        if (app == null) return;
        holder.bindApp(app);
        // This replaces any child click listener that SectionedAdapter.onCreateViewHolder attached
        // to itemView, and it captures the indices of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is flipped first and then copied to the model, so the
                // two stay equal.
                holder.checkView.setSelected(!holder.checkView.isSelected());
                app.checked = holder.checkView.isSelected();

                if (null != listener)
                    listener.onAppClick(app, groupIndex, childIndex);
            }
        });
    }

    @Override
    protected int getChildCount(AppsCloneGroup items) {
        return items.size();
    }

    @Override
    public List<String> getKeys() {

        // Sort keys come from the first type-1 group only; the result is null when there is none.
        for (AppsCloneGroup group : getItems()) {
            if (group.getType() == 1)
                return group.getSortKey();
        }
        return null;
    }

    /**
     * 获取首字符对应的第一个应用项所在项列表中位置（应用列表容器中的位置）
     */
    public int getFlatPosition(String escapeChar) {
        Integer cached = positionCache.get(escapeChar);
        if (cached != null) {
            return cached;
        }

        // Each group adds its header row plus either its full app count (type 0) or getItemIndex
        // for the key, and every group in the list is walked. Example: a type-0 group of 3 apps
        // followed by a type-1 group whose getItemIndex returns 5 gives 3+1+5+1 = 10.
        int pos = 0;
        for (AppsCloneGroup group : items) {
            pos += (group.getType() == 0) ? group.getChilds().size() : group.getItemIndex(escapeChar);
            pos += 1;
        }
        positionCache.put(escapeChar, pos);
        return pos;
    }

    @Override
    @NonNull
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }


}
