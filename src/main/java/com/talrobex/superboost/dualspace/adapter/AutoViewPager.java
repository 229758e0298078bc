/*
 * A ViewPager subclass that adds no behaviour of its own: both constructors and onMeasure pass
 * straight to ViewPager, so it measures and pages exactly like ViewPager.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AutoViewPager extends ViewPager {
    public AutoViewPager(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
