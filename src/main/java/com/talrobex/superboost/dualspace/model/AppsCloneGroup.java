/*
 * Holds one section of the clone list, recommended or all apps, as a flat item list plus a map
 * from sort key to items that keeps keys in insertion order. addItem with a key fills both the
 * list and the map. getItemIndex turns a key into a start offset by summing the sizes of the
 * buckets added before it.
 */
package com.talrobex.superboost.dualspace.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.superboost.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsCloneGroup {
    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_NORMAL = 1;

    private int mLabelId;
    private List<AppItemModel> mChilds = new ArrayList<>();
    private Map<String, List<AppItemModel>> mKeys = new LinkedHashMap<>();
    private int mType;

    public AppsCloneGroup(int type) {
        mType = type;
        // Any other type leaves mLabelId at 0, and getLabel then returns null.
        if (type == TYPE_NORMAL) {
            mLabelId = R.string.app_all;
        } else if (type == TYPE_RECOMMEND) {
            mLabelId = R.string.app_recommend;
        }
    }

    public int getType() {
        return mType;
    }

    public void addItem(AppItemModel appItemModel) {
        if (appItemModel != null) {
            mChilds.add(appItemModel);
        }
    }

    /**
     * The flat list always receives the item, but a bucket skips any item it already holds by
     * equals, meaning the same package and userId.
     */
    public void addItem(String key, AppItemModel appItemModel) {
        if (appItemModel == null) {
            return;
        }
        mChilds.add(appItemModel);
        List<AppItemModel> items = mKeys.get(key);
        if (items == null) {
            items = new ArrayList<>();
            mKeys.put(key, items);
        }

        if (!items.contains(appItemModel)) {
            items.add(appItemModel);
        }
    }

    /**
     * For example, with bucket A of 2 items and bucket B of 3, key A gives 0 and B gives 2, while
     * a key never added gives 5, the total.
     */
    public int getItemIndex(String key) {
        int index = 0;
        for (Map.Entry<String, List<AppItemModel>> entry : mKeys.entrySet()) {
            if (TextUtils.equals(key, entry.getKey())) {
                break;
            }
            index += entry.getValue().size();
        }
        return index;
    }

    public int size() {
        return mChilds.size();
    }

    /**
     * Reorders only the flat list; the buckets and key order stay as they were added.
     */
    public void sort(Comparator<AppItemModel> comparator) {
        if (!mChilds.isEmpty() && comparator != null) {
            Collections.sort(mChilds, comparator);
        }
    }

    /**
     * Returns the live list, so a caller's changes affect the group.
     */
    public List<AppItemModel> getChilds() {
        return mChilds;
    }

    public List<String> getSortKey() {
        return new ArrayList<>(mKeys.keySet());
    }

    public String getLabel(Context context) {
        if (mLabelId > 0) {
            return context.getString(mLabelId);
        }
        return null;
    }

    @Nullable
    public AppItemModel getItem(int groupPosition) {
        if (groupPosition < mChilds.size() && groupPosition >= 0) {
            return mChilds.get(groupPosition);
        }
        return null;
    }
}
