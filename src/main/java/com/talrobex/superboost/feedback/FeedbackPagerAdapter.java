/*
 * Pager adapter that turns a flat list of mail-app items into one GridView page per group of
 * PAGE_SIZE items. setItems copies the list and rebuilds every page view eagerly. instantiateItem
 * and destroyItem only attach and detach those cached views.
 */
package com.talrobex.superboost.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrobex.superboost.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPagerAdapter extends PagerAdapter {

    public static final int PAGE_SIZE = 4;
    public static final int COLUMNS = 4;

    private List<GridView> pages;

    private ArrayList<FeedbackItem> items;

    private AdapterView.OnItemClickListener itemClickListener;

    private Context context;

    public FeedbackPagerAdapter(Context context) {
        pages = new ArrayList<>();
        items = new ArrayList<>();
        this.context = context;
    }

    private void buildPages() {
        // Ceiling division: 9 items give 9 / 4 + 1 = 3 pages, 8 give 2, and an empty list gives 0.
        int pageCount = items.size() % PAGE_SIZE == 0 ? items.size() / PAGE_SIZE : items.size() / PAGE_SIZE + 1;
        pages.clear();
        for (int index = 0; index < pageCount; ++index) {
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.feedback_grid_view, null);
            // Each grid gets the whole shared item list plus its page index.
            FeedbackListAdapter adapter = new FeedbackListAdapter(items, index);
            gridView.setNumColumns(COLUMNS);
            // Uses the listener held at build time, so setItemClickListener has to be called
            // before setItems to reach these grids.
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setSelector(context.getResources().getDrawable(R.drawable.feedback_item_selector));
            gridView.setAdapter(adapter);
            pages.add(gridView);
        }
    }

    /**
     * 初始化所有item
     */
    public void setItems(List<FeedbackItem> items) {
        this.items.clear();
        this.items.addAll(items);
        buildPages();
        notifyDataSetChanged();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the GridView itself, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager drop and re-add all pages on
        // notifyDataSetChanged, which is needed because buildPages replaces every GridView.
        return POSITION_NONE;
    }
}
