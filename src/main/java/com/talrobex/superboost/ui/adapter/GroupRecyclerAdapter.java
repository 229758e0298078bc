/*
 * Flattens a list of groups into one RecyclerView list where each group gives a title row followed
 * by its child rows, with the number of children reported by the subclass. The cached count,
 * view-type lookup and flat-to-(group, child) mapping all walk mGroups in order through
 * getChildCount, so they agree only while the child counts match the last recount. Subclasses
 * create and bind both holder kinds, and this class wires clicks back to group and child indices.
 */
package com.talrobex.superboost.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.superboost.ui.listener.OnChildClickListener;
import com.talrobex.superboost.ui.listener.OnGroupClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder treats any type other than
     * TYPE_GROUP as a child.
     */
    private static final int TYPE_CHILD = 2;
    public static final int TYPE_GROUP = 1;

    public enum ItemType {
        GROUP_TITLE, FIRST_CHILD, NOT_FIRST_CHILD
    }

    protected List<G> mGroups; // 分组集合
    /**
     * Cached sum of one title plus its children per group; it is stale after mGroups or a child
     * count changes until updateItemCount runs again.
     */
    private int mItemCount = 0; // 所有项（组和子项）的总数量
    private OnGroupClickListener mOnGroupClickListener;
    private OnChildClickListener mOnChildClickListener;
    public static final int INVALID_POSITION = -1;

    public GroupRecyclerAdapter(List<G> groups) {
        // The caller's list is kept by reference, not copied, so add and update change that same
        // list.
        mGroups = groups == null ? new ArrayList<G>() : groups;
        updateItemCount();
    }

    //添加数据
    private void addGroups(List<G> groups) {
        if (groups != null) {
            mGroups.addAll(groups);
        }
    }

    //更新item的数量
    private void updateItemCount() {
        int count = 0;
        for (G group : mGroups) {
            count += 1 + getChildCount(group);
        }
        mItemCount = count;
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    //子项在所有子项中的序号（不计组标题）
    public int getItemPosition(int groupIndex, int itemIndex) {
        // Counts children only and skips titles: with child counts [2, 3], group 1 item 0 gives 2
        // + 0 = 2. itemIndex is not checked against the group's size.
        int temp = 0;
        for (int i = 0; i < groupIndex; i++) {
            G group = mGroups.get(i);
            temp += getChildCount(group);
        }
        return temp + itemIndex;
    }

    //获取item的类型
    @Override
    public int getItemViewType(int position) {
        ItemType type = getItemType(position);
        return type == ItemType.GROUP_TITLE ? TYPE_GROUP : TYPE_CHILD;
    }

    /**
     * Walks the groups, keeping position at each title's flat index: with child counts [2, 3],
     * index 3 is the second title, 4 its first child, and 5 and 6 later children. An index past
     * the last row throws.
     */
    public ItemType getItemType(int i) {
        int position = 0;
        for (G group : mGroups) {
            final int groupIndex = position;
            final int childCount = getChildCount(group);

            if (i == groupIndex) {
                return ItemType.GROUP_TITLE;
            }

            // A group with no children has no first child, so i == groupIndex + 1 falls through to
            // the next group's title check.
            if (i == 1 + groupIndex && childCount != 0) {
                return ItemType.FIRST_CHILD;
            } else {
                // position now points at the group's last child, so any i up to it that gets here
                // is a later child; the increment below moves on to the next title.
                position += childCount;
            }
            // 不是第一个item
            if (i < 1 + position) {
                return ItemType.NOT_FIRST_CHILD;
            }
            // 相当于 I++
            position += 1;
        }
        throw new IllegalStateException("Could not find item type for item position " + i);
    }

    // 返回分组集合
    public List<G> getGroup() {
        return mGroups;
    }

    public G getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    // 返回分组集合的长度，如mGroups=[1, [1A, 1B]]，则返回2
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            final GVH holder = onCreateGroupViewHolder(parent);
            // The handler is attached only if a listener is already set when the holder is
            // created, so listeners must be registered before rows are built.
            if (mOnGroupClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnGroupClickListener != null) {
                            final int adapterPosition = holder.getAdapterPosition();
                            // NO_POSITION occurs while the holder's row is being removed or is
                            // pending layout, and the click is then dropped.
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            final int groupIndex = getGroupChildPosition(adapterPosition).groupIndex;
                            mOnGroupClickListener.onGroupClick(v, groupIndex);
                        }
                    }
                });
            }
            return holder;
        } else {
            final CVH holder = onCreateChildViewHolder(parent);
            if (mOnChildClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnChildClickListener != null) {
                            final int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            final GroupChildPosition position = getGroupChildPosition(adapterPosition);
                            mOnChildClickListener.onChildClick(v, holder, position.groupIndex, position.childIndex);
                        }
                    }
                });
            }
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        GroupChildPosition position = getGroupChildPosition(i);
        // A childIndex of -1 marks a title row; the casts rely on onCreateViewHolder having built
        // the matching holder kind for the view type.
        if (position.childIndex == -1) {
            onBindGroupViewHolder((GVH) holder, position.groupIndex);
        } else {
            onBindChildViewHolder((CVH) holder, position.groupIndex, position.childIndex,
                    position.lastInGroup);
        }
    }

    /**
     * 获取第一个是组标识还是子项标识
     * 传入一个数据重新排列的编号，返回对应（组标识位置为-1， 子项位置为对应在组内的位置）
     */
    public GroupChildPosition getGroupChildPosition(int flatPosition) {
        // index holds the flat position of the current group's title; groupIndex goes up once for
        // each group that does not contain the target.
        int index = 0;
        final GroupChildPosition groupChildPosition = new GroupChildPosition();

        for (G group : mGroups) {
            if (flatPosition == index) {
                groupChildPosition.childIndex = -1;
                return groupChildPosition;
            }
            index++;

            final int childCount = getChildCount(group);
            if (childCount > 0) {
                // With child counts [2, 3] and flatPosition 6, group 0 gives 6 - 1 = 5, which is
                // not below 2, so index becomes 3. Group 1 gives 6 - 4 = 2, which is below 3 and
                // equals 3 - 1, so lastInGroup is set.
                groupChildPosition.childIndex = flatPosition - index;

                if (groupChildPosition.childIndex < childCount) {
                    // is it the last child item in group?
                    if (groupChildPosition.childIndex == childCount - 1) {
                        groupChildPosition.lastInGroup = true;
                    }
                    // the id was found within this group, no need to continue
                    break;
                }

                index += childCount;
            }
            groupChildPosition.groupIndex++;
        }
        return groupChildPosition;
    }

    /**
     * 添加更多数据
     */
    public void add(List<G> groups) {
        // The old count is the flat position where the new rows start, and the inserted range is
        // the growth after the recount.
        int itemCount = getItemCount();
        addGroups(groups);
        updateItemCount();
        notifyItemRangeInserted(itemCount, mItemCount - itemCount);
    }

    /**
     * 更新数据
     */
    public void update(List<G> groups) {
        if (groups == null) {
            return;
        }
        // When the adapter's own list is passed in, clearing first would empty it before the copy,
        // so only the recount runs.
        if (groups != mGroups) {
            mGroups.clear();
            addGroups(groups);
        }
        updateItemCount();
        notifyDataSetChanged();
    }

    protected abstract int getChildCount(G g);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, boolean isLastChild);

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    public void updateAdapterData(List<G> list) {
        // Swaps the list reference and recounts, but makes no notify call, so RecyclerView hears
        // nothing of the change from this method.
        mGroups = list == null ? new ArrayList<G>() : list;
        updateItemCount();
    }

    /**
     * Result of getGroupChildPosition; lastInGroup is only ever set to true, on the group's final
     * child.
     */
    public static class GroupChildPosition {
        public int groupIndex;
        public int childIndex = -1;
        public boolean lastInGroup = false;
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        mOnGroupClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public OnChildClickListener getOnChildClickListener() {
        return mOnChildClickListener;
    }

    public OnGroupClickListener getOnGroupClickListener() {
        return mOnGroupClickListener;
    }

    public int getGroupSize() {
        return mGroups != null ? mGroups.size() : 0;
    }

    public int getChildCounts() {
        int childCounts = 0;
        for (G group : mGroups) {
            childCounts += getChildCount(group);
        }
        return childCounts;
    }

    //判断一个view是否是在GridView中最后的一行
    public boolean isGridRecyclerLastLines(int groupIndex, int position, int columns) {
        // True only for a child in the last row of its group when children are laid out in rows
        // columns wide; titles always give false.
        int ret = getItemViewType(position);
        if (ret == TYPE_GROUP) {
            return false;
        }

        // groupPosition ends as the flat index of the title of groupIndex.
        int groupPosition = 0;
        for (int i = 0; i < groupIndex; ++i) {
            groupPosition += 1 + getChildCount(getGroup(i));
        }

        if (position <= groupPosition) {
            return false;
        }

        // Compares the child's row within its group with the group's last row: with columns 3,
        // five children and the title at 4, position 9 gives (9 - 4 - 1) / 3 = 1 and (5 - 1) / 3 =
        // 1, so true, while position 6 gives 0, so false.
        int lines = (position - groupPosition - 1) / columns;
        int groupLines = (getChildCount(getGroup(groupIndex)) - 1) / columns;
        return lines == groupLines;
    }
}
