/*
 * Lays out one row of equally sized square keys in a three-column grid, splitting the spare width
 * into equal gaps before, between and after the keys. The owner must call setItemSize before the
 * first measure, because both the row height and each key's box come from it. With the default of
 * 0, the row collapses to just the vertical space. The width is taken from the parent's spec as
 * given.
 */
package com.talrobex.superboost.applock.view.numpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.R;

public class LockNumberRowLayout extends ViewGroup {
    public static final int COLUMN_COUNT = 3;
    private int itemSize;
    private int verticalSpace;

    public LockNumberRowLayout(Context context) {
        this(context, null);
    }

    public LockNumberRowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockNumberRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        verticalSpace = (int) context.getResources().getDimension(R.dimen.lock_button_vertical_space);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtils.error("devuser", "onLayout");

        int childCount = getChildCount();

        int width = getMeasuredWidth();
        // Three columns need four gaps. With width 1080 and itemSize 240, 360 px remain, so each
        // gap is 90 and the keys start at x = 90, 420 and 750.
        int horizontalSpace = (width - (itemSize * COLUMN_COUNT)) / (COLUMN_COUNT + 1);
        for (int index = childCount - 1; index >= 0; index--) {
            View view = getChildAt(index);
            // Each child is placed verticalSpace down from the top, and its box is forced to
            // itemSize square whatever it measured.
            view.layout(horizontalSpace * (index + 1) + itemSize * index,
                    verticalSpace,
                    horizontalSpace * (index + 1) + itemSize * (index + 1),
                    verticalSpace + itemSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.error("devuser", "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                // measureChildWithMargins reads the child's params as MarginLayoutParams, so
                // children must be added with margin-capable params, as the LinearLayout params
                // the number pad uses are.
                measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // The row's height comes only from itemSize plus verticalSpace, not from the children's
        // measured sizes or the height spec.
        setMeasuredDimension(width, itemSize + verticalSpace);
    }


}
