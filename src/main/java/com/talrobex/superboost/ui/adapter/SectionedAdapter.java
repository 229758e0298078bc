/*
 * Flattens a list of groups into RecyclerView positions. Each group takes one header row followed
 * by getChildCount(group) child rows, and subclasses supply that count plus the creation and
 * binding of both holder kinds. The total is cached in itemCount, so every change to items has to
 * go through recalculateItemCount, while position lookups walk the groups from the start on every
 * call. For groups of sizes 2, 0 and 3, header 0 is at 0 with its children at 1-2, header 1 is at
 * 3, and header 2 is at 4 with its children at 5-7, eight rows in all.
 */
package com.talrobex.superboost.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.superboost.ui.widget.OnRecyclerItemClickListener;
import com.talrobex.superboost.ui.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    /**
     * Value of PositionInfo.childIndex for a header row.
     */
    public static final int GROUP_MARKER = -1;
    public static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_CHILD = 2;
    private int itemCount;
    private OnViewClickListener groupClickListener;
    private OnRecyclerItemClickListener childClickListener;

    /**
     * The list passed in is stored by reference, so appendItems and replaceItems also change the
     * caller's list.
     */
    protected List<G> items;

    public SectionedAdapter(List<G> items) {
        this.items = items == null ? new ArrayList<G>() : items;
        // This calls the subclass's getChildCount before the subclass constructor body has run, so
        // implementations must not depend on subclass fields.
        recalculateItemCount();
    }


    private void appendItems(List<G> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    private void recalculateItemCount() {
        final int groupCount = items.size();
        int itemCount = groupCount;

        for (G group : items) {
            itemCount += getChildCount(group);
        }
        this.itemCount = itemCount;
    }

    /**
     * Sends no change notification; the caller has to notify the adapter after swapping the list.
     */
    public void setItems(List<G> items) {
        this.items = items==null?new ArrayList<G>():items;
        recalculateItemCount();
    }

    /**
     * 子项在所有组中的序号（不计组头）
     */
    public int getFlatIndex(int groupPostion, int childPostion) {
        // Counts only the children of earlier groups, not their headers. With group sizes 2, 0 and
        // 3, group 2 child 1 gives 2+0+1 = 3.
        int count = 0;
        for (int i = 0; i < groupPostion; i++) {
            count += getChildCount(items.get(i));
        }
        return count + childPostion;
    }

    public G getItem2(int pos) {
        return items.get(pos);
    }

    public PositionInfo getPositionInfo(int position) {
        PositionInfo positionIndex = new PositionInfo();
        int itemCount = 0;

        // itemCount tracks the first row of the current group. Example with sizes 2, 0, 3:
        // position 4 passes group 0 (child index 3 is not below 2, so itemCount becomes 3), passes
        // the empty group 1, and matches header 2. Position 7 gives group 2, child 2, with
        // lastChild set.
        for (G group : items) {
            if (position == itemCount) {
                positionIndex.childIndex = GROUP_MARKER;
                return positionIndex;
            }

            itemCount++;
            int childCount = getChildCount(group);
            if (childCount > 0) {
                positionIndex.childIndex = position - itemCount;
                if (positionIndex.childIndex < childCount) {
                    if (positionIndex.childIndex == childCount - 1) {
                        positionIndex.lastChild = true;
                    }
                    return positionIndex;
                }

                itemCount += childCount;
            }

            positionIndex.groupIndex++;
        }

        // Past the last row, groupIndex equals the group count and childIndex keeps its last
        // computed value.
        return positionIndex;
    }

    public List<G> getItems() {
        return items;
    }

    public int getGroupCount() {
        return items.size();
    }

    public int getGroupCountOrZero() {
        return items != null ? items.size() : 0;
    }


    public OnRecyclerItemClickListener getChildClickListener() {
        return childClickListener;
    }

    public OnViewClickListener getGroupClickListener() {
        return groupClickListener;
    }

    public void addItems(List<G> items) {
        // The offset is the old count, so the inserted range covers exactly the new rows. Example:
        // 8 rows plus one group of 2 children gives notifyItemRangeInserted(8, 3).
        final int offset = getItemCount();
        appendItems(items);
        recalculateItemCount();
        notifyItemRangeInserted(offset, this.itemCount - offset);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_GROUP:
                final GVH groupViewHolder = createGroupViewHolder(parentViewGroup);
                viewHolder = groupViewHolder;

                // Listeners are attached only to holders created while one is set, so a listener
                // set later reaches only holders created afterwards. The inner null check covers a
                // listener that has since been cleared.
                if (groupClickListener != null) {
                    groupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (groupClickListener != null) {
                                // The position is read at click time so that it follows later
                                // inserts and removals; clicks at NO_POSITION are ignored.
                                int pos = groupViewHolder.getAdapterPosition();
                                if (pos == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                int groupIndex = getPositionInfo(pos).groupIndex;
                                groupClickListener.onViewClick(v, groupIndex);
                            }
                        }
                    });
                }

                break;

            default:
                final CVH childViewHolder = createChildViewHolder(parentViewGroup);
                viewHolder = childViewHolder;

                if (childClickListener != null) {
                    childViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (childClickListener != null) {
                                int pos = childViewHolder.getAdapterPosition();
                                if (pos == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                PositionInfo positionInfo = getPositionInfo(pos);
                                childClickListener.onItemChildClick(v, childViewHolder, positionInfo.groupIndex, positionInfo.childIndex);
                            }
                        }
                    });
                }

                break;
        }

        return viewHolder;
    }

    public enum ItemType {
        GROUP_TITLE,
        FIRST_CHILD,
        NOT_FIRST_CHILD
    }

    /**
     * 一个项的组信息(组索引、子项索引、是否为最后一个子项)
     */
    public static class PositionInfo {
        public int groupIndex;        //组索引
        public int childIndex = -1;   //子项索引
        public boolean lastChild = false; //是否为组内最后一个子项
    }


    public ItemType getItemType(int position) {
        int itemCount = 0;
        for (G group : items) {
            if (position == itemCount) {
                return ItemType.GROUP_TITLE;
            }

            // Account for group offset
            int childCount = getChildCount(group);
            itemCount++;
            // An empty group's header is followed directly by the next group's header, so
            // FIRST_CHILD needs a non-zero child count.
            if (position == itemCount && childCount != 0) {
                return ItemType.FIRST_CHILD;
            }

            itemCount += childCount;
            if (position < itemCount) {
                return ItemType.NOT_FIRST_CHILD;
            }
        }

        // Reached for any position at or beyond the item count; getItemViewType passes the
        // exception on.
        throw new IllegalStateException("Could not find item type for item position " + position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * 判断指定位置的子项是否位于该组网格的最后一行
     *
     * @param groupIndex 组索引
     * @param position   项位置
     * @param spanCount  每行项数
     */
    public boolean isLastInRow(int groupIndex, int position, int spanCount) {
        if (getItemViewType(position) == VIEW_TYPE_GROUP) {
            return false;
        } else {
            // firstPostion ends at the header row of groupIndex, so the caller must pass the group
            // that actually holds the position.
            int firstPostion = 0;
            for (int i = 0; i < groupIndex; i++) {
                firstPostion += 1 + getChildCount(getItem2(i));
            }

            if (position <= firstPostion) {
                return false;
            } else {
                int count = getChildCount(getItem2(groupIndex));
                // Compares the child's grid row with the group's last row. Example: with the
                // header at 4, 3 children and spanCount 2, position 7 is in row (7-4-1)/2 = 1 and
                // the last row is (3-1)/2 = 1, so the result is true; position 5 is in row 0, so
                // it is false.
                return ((position - firstPostion - 1) / spanCount) == ((count - 1) / spanCount);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on getItemViewType having produced a group holder for header rows and a
        // child holder for all other rows.
        PositionInfo positionInfo = getPositionInfo(position);
        if (positionInfo.childIndex == GROUP_MARKER) {
            bindGroupViewHolder((GVH) holder, positionInfo.groupIndex);
            return;
        }
        bindChildViewHolder((CVH) holder, positionInfo.groupIndex, positionInfo.childIndex, positionInfo.lastChild);
    }

    protected abstract int getChildCount(G items);

    protected abstract CVH createChildViewHolder(ViewGroup parentViewGroup);

    protected abstract void bindChildViewHolder(CVH holder, int groupIndex, int childIndex, boolean lastIndex);

    protected abstract GVH createGroupViewHolder(ViewGroup parentViewGroup);

    protected abstract void bindGroupViewHolder(GVH holder, int groupIndex);

    public int getTotalChildCount() {
        int childCount = 0;
        for (G group : items) {
            childCount += getChildCount(group);
        }
        return childCount;
    }

    public void setOnGroupClickListener(OnViewClickListener listener) {
        this.groupClickListener = listener;
    }

    public void setOnChildClickListener(OnRecyclerItemClickListener listener) {
        this.childClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        switch (getItemType(position)) {
            case GROUP_TITLE:
                return VIEW_TYPE_GROUP;

            default:
                return VIEW_TYPE_CHILD;
        }
    }

    public void replaceItems(List<G> items) {
        if (items == null) {
            return;
        }

        // A different list is copied into the current one, which keeps its identity. Passing the
        // current list lets a caller edit it in place and then only refresh. A null argument
        // changes nothing and sends no notification.
        if (items != this.items) {
            this.items.clear();
            appendItems(items);
        }

        recalculateItemCount();
        notifyDataSetChanged();
    }


}
