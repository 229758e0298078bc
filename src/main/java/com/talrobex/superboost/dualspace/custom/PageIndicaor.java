/*
 * Keeps a row of dot views in step with a ViewPager. setViewPager registers this view as the
 * pager's page-change listener and builds the dots with reset, one per adapter page. Each
 * onPageSelected then moves the selection through setCurrentItem, which unselects and resets the
 * previously selected dot before selecting the new one. When animation is enabled and an animator
 * class is set, the new dot is also animated.
 */
package com.talrobex.superboost.dualspace.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrobex.superboost.R;

/**
 * Row of dots, one per page of the bound ViewPager. The dot of the current page is selected and,
 * with animation enabled, played with the indicator animator (for example ScaleAnimator).
 */
public class PageIndicaor extends LinearLayout implements PageIndicator {
    private ViewPager viewPager;
    private boolean animationEnabled;
    private Class<? extends ViewAnimator> animatorClass;
    /**
     * Index of the selected dot, kept so the next change can unselect it.
     */
    private int currentItem;

    public PageIndicaor(Context context) {
        this(context, null);
    }

    public PageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public PageIndicaor setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
        return this;
    }

    public PageIndicaor setIndicatorAnimator(Class<? extends ViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
        return this;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaches from the previous pager so its page changes stop moving these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        reset();
    }

    /**
     * Rebuilds the dots from the adapter's page count, e.g. after the pages changed.
     */
    public void reset() {
        removeAllViews();
        // With no pager or no adapter the count is 0, and no dots are built.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int margin = getResources().getDimensionPixelSize(R.dimen.page_indicator_dot_margin);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.page_indicator_dot);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        if (count > 0) {
            // Clamps to the last dot. For example, a pager on item 5 with 3 pages selects dot 2.
            setCurrentItem(Math.min(viewPager.getCurrentItem(), count - 1));
        }
    }

    @Override
    public void selectPage(ViewPager viewPager, int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void setCurrentItem(int item) {
        // getChildAt gives null for an index past the end, for example after reset shrank the row,
        // so the old dot is then skipped.
        View old = getChildAt(currentItem);
        if (old != null) {
            old.setSelected(false);
            ViewAnimator.resetViewProperties(old);
        }
        currentItem = item;
        View dot = getChildAt(item);
        if (dot == null) {
            return;
        }
        dot.setSelected(true);
        // Builds a fresh animator through its no-argument constructor for each selection. If that
        // fails, the failure is only printed and the dot stays selected without animation.
        if (animationEnabled && animatorClass != null) {
            try {
                animatorClass.newInstance().start(dot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scroll progress is ignored; only a completed page selection moves the dot.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
