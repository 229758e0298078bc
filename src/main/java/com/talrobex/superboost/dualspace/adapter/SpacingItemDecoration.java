/*
 * Gives every RecyclerView item a 20dp gap below it and adds a 20dp gap above the first item only,
 * converting dp to pixels with the list's context.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.util.DensityUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.bottom = DensityUtils.dpToPx(parent.getContext(), 20.0F);
        // 第一个item顶部也留出间距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = DensityUtils.dpToPx(parent.getContext(), 20.0F);
        }
    }
}
