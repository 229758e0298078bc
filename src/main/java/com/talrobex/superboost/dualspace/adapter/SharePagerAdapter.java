/*
 * Pages share targets for a ViewPager, eight per page in grids four columns wide. setShareItems
 * builds every page grid up front into pageViews, and instantiateItem only adds the prebuilt grid
 * to the pager. Because getItemPosition returns POSITION_NONE, the notifyDataSetChanged after a
 * new list makes the pager drop its old pages and take the new ones.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrobex.superboost.R;
import com.talrobex.superboost.share.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter {
    private static final String TAG = "SharePagerAdapter";

    private Context context;
    private List<GridView> pageViews;
    private ArrayList<ShareTarget> shareItems = new ArrayList<>();

    public static final int ITEMS_PER_PAGE = 8;
    public static final int COLUMNS = 4;

    /**
     * Read only while pages are built, so it must be set before setShareItems for the grids to
     * receive it.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public SharePagerAdapter(Context context) {
        this.context = context;
        pageViews = new ArrayList<>();
    }

    private void populatePages() {
        int pageCount = 0;
        // Ceiling division: 17 items give 17 / 8 = 2, plus 1 for the remainder, so 3 pages; 16
        // items give exactly 2; an empty list gives none.
        if (shareItems.size() % ITEMS_PER_PAGE == 0) {
            pageCount = shareItems.size() / ITEMS_PER_PAGE;
        } else {
            pageCount = shareItems.size() / ITEMS_PER_PAGE + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout's root must be a GridView or the cast throws.
            GridView pageView = (GridView) inflater.inflate(R.layout.grid_view_share, null);
            // Each page adapter gets the full list and its page index and takes its own slice.
            ShareChannelAdapter adapter = new ShareChannelAdapter(shareItems, i);
            pageView.setNumColumns(COLUMNS);
            pageView.setOnItemClickListener(itemClickListener);
            pageView.setSelector(context.getResources().getDrawable(R.drawable.color_selector));
            pageView.setAdapter(adapter);
            pageViews.add(pageView);
        }
    }

    public void setShareItems(List<ShareTarget> shareItems) {
        this.shareItems.clear();
        this.shareItems.addAll(shareItems);
        // Old grids are discarded before rebuilding, so pages never pile up across calls.
        pageViews.clear();
        populatePages();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The prebuilt view is both added and returned, which matches the identity check in
        // isViewFromObject.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
