/*
 * Spaces the rows of a RecyclerView grid by working out, for each child, which row it falls in
 * from its adapter position and the span count. The first row gets firstRowTop above it, the last
 * row gets spacing above and lastRowBottom below, and every middle row gets spacing above. Left
 * and right offsets are never set.
 */
package com.talrobex.superboost.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private int firstRowTop;
    private int lastRowBottom;

    public GridItemDecoration(int spanCount, int spacing, int firstRowTop, int lastRowBottom) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.firstRowTop = firstRowTop;
        this.lastRowBottom = lastRowBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Making the position 1-based lets ceil(position / spanCount) give a 1-based row: with
        // spanCount 3, indexes 0..2 become 1..3 and all land in row 1. A view with no adapter
        // position (-1) becomes 0, gives row 0 and falls to the middle-row branch.
        int position = parent.getChildAdapterPosition(view) + 1;
        int totalPosition = parent.getAdapter().getItemCount();
        // With 7 items and 3 columns, totalRows is ceil(7/3) = 3, so position 7 (index 6) is alone
        // in the last row.
        int totalRows = (int) Math.ceil(totalPosition * 1f / spanCount);
        int rowIndex = (int) Math.ceil(position * 1f / spanCount);
        // Row 1 is tested first, so a grid with a single row gets only firstRowTop and never
        // lastRowBottom.
        if (rowIndex == 1) {
            outRect.top = firstRowTop;
        } else if (rowIndex == totalRows) {
            outRect.bottom = lastRowBottom;
            outRect.top = spacing;
        } else {
            outRect.top = spacing;
        }
    }
}
