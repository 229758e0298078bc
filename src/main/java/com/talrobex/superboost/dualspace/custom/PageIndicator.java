/*
 * Contract for page indicators: they receive ViewPager page-change callbacks and can be bound to a
 * pager and moved to a page.
 */
package com.talrobex.superboost.dualspace.custom;

import androidx.viewpager.widget.ViewPager;

/**
 * 翻页指示器统一接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void selectPage( ViewPager viewPager, int position );

    public void setViewPager( ViewPager view );

    public void setCurrentItem( int item );
}
