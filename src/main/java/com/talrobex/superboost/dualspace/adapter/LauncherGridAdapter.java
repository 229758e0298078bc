/*
 * Backs one launcher grid page: it keeps its own copy of the page's app items and renders each one
 * through a LauncherItemView held in a tag-stored holder. A long press on a real item, meaning
 * anything but the add-symbol entry, asks a DragGridView parent to start dragging. The DragAdapter
 * callbacks then act on the same list: setHiddenPosition blanks one slot, swapItems shifts an item
 * to a new index, and removeItem deletes one. Of these, only setHiddenPosition and removeItem call
 * notifyDataSetChanged; updateApps and swapItems change the data without refreshing.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.ui.DragGridView;
import com.talrobex.superboost.ui.widget.LauncherItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherGridAdapter extends BaseAdapter implements DragGridView.DragAdapter, AdapterView.OnItemLongClickListener {
    // 拖动过程中被“隐藏”以实现占位效果的位置
    public int hidePosition = -1;
    /**
     * Filled by addAll from the list the caller passes in, so later edits to the caller's list
     * don't reach this adapter unless updateApps is called.
     */
    private ArrayList<AppItemModel> apps = new ArrayList<>();
    private Context context;

    public LauncherGridAdapter(Context context, List<AppItemModel> list) {
        super();
        this.context = context;
        this.apps.addAll(list);
    }

    @Override
    public void setHiddenPosition(int position) {
        hidePosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LauncherViewHolder holder;
        // A LauncherItemView is built only when the grid has no recycled view to offer; reused
        // views find their holder through the tag.
        if (convertView == null) {
            convertView = new LauncherItemView(context);
            holder = new LauncherViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LauncherViewHolder) convertView.getTag();
        }
        // 绑定数据
        holder.bindData(position);
        // Visibility is set in both branches because a recycled view keeps whatever state its last
        // position left. INVISIBLE keeps the cell's space, so the other cells don't shift.
        if (position == hidePosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions and the add-symbol entry return false, which leaves the long
        // click unconsumed and starts no drag.
        if (position < 0 || position >= apps.size()) {
            return false;
        }
        if (apps.get(position).isAddSymbol) {
            return false;
        }
        // Only a DragGridView parent is told to begin dragging, but true is returned in either
        // case, so the long click counts as handled.
        if (parent instanceof DragGridView) {
            ((DragGridView) parent).postLongPress();
        }
        return true;
    }

    /**
     * 更新数据
     */
    public void updateApps(List<AppItemModel> list) {
        // No notifyDataSetChanged is called here, so the grid shows the new items only after
        // something else refreshes it.
        apps.clear();
        apps.addAll(list);
    }

    /**
     * 把 fromPosition 的item移动到 toPosition，中间的item依次移位
     *
     * @param fromPosition 正在拖动的item
     * @param toPosition   目标位置
     */
    @Override
    public void swapItems(int fromPosition, int toPosition) {

        // Only toPosition is range-checked; fromPosition must already be a valid index.
        if (toPosition >= apps.size() || toPosition < 0) {
            return;
        }

        // The dragged item is taken before the loops run, which then write it back at its target.
        AppItemModel fromItem = apps.get(fromPosition);

        // Adjacent swaps carry the item step by step. Moving from 1 to 3 on [A,B,C,D]: swap(1,2)
        // gives [A,C,B,D], then swap(2,3) gives [A,C,D,B]. The items in between each shift back by
        // one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(apps, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(apps, i, i - 1);
            }
        }
        apps.set(toPosition, fromItem);
    }

    @Override
    public void removeItem(int position) {
        // Indices at or past the end are ignored.
        if (apps == null || position >= apps.size()) {
            return;
        }
        apps.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Binds from the adapter's own list. The constructor accepts only a LauncherItemView and
     * throws IllegalStateException for any other view.
     */
    private final class LauncherViewHolder {
        LauncherItemView itemView;

        public LauncherViewHolder(View view) {
            if (!(view instanceof LauncherItemView)) {
                throw new IllegalStateException("view must be LauncherItemView");
            }
            itemView = (LauncherItemView) view;
        }

        public void bindData(int position) {
            AppItemModel app = apps.get(position);
            itemView.setData(app);
        }

    }
}
