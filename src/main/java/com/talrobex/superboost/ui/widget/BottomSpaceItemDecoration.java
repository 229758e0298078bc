/*
 * Adds a fixed gap under every item of a RecyclerView whose adapter is a SectionedAdapter, and
 * leaves other adapters to the base class's offsets. The gap comes from the constructor's
 * bottomSpacing argument and is applied to each child in getItemOffsets.
 */
package com.talrobex.superboost.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.superboost.ui.adapter.SectionedAdapter;

/**
 * 底部间距
 */

public class BottomSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private int mBottomSpacing;
    private int mSpacing;

    /**
     * @param spanCount     列数
     * @param bottomSpacing 底部间距
     * @param spacing       间隔
     */
    public BottomSpaceItemDecoration(int spanCount, int bottomSpacing, int spacing) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
        this.mBottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (adapter instanceof SectionedAdapter) {
            int count = ((SectionedAdapter) adapter).getGroupCount();
            // set replaces all four sides, so left, top and right become zero and only the bottom
            // gap is applied; with bottomSpacing 16, each item gets 16 pixels below it.
            outRect.set(0, 0, 0, mBottomSpacing);
        } else {
            // For any other adapter, or no adapter at all, the base decoration's offsets are used.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
