/*
 * Splits a flat app list into pages of columns × rows items and gives each ViewPager page a
 * DragGridView with its own LauncherGridAdapter. Page grids are cached in pageViews by page index;
 * when a cached page is instantiated again, only its adapter's data is replaced through
 * updateApps. setAppList clears that cache, and because getItemPosition always answers
 * POSITION_NONE, its notifyDataSetChanged makes the pager rebuild every page. The click,
 * long-click and drag listeners are attached only when a grid is first created, so the setters
 * must run before pages are instantiated.
 */
package com.talrobex.superboost.dualspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrobex.superboost.R;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.ui.DragGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LauncherPagerAdapter extends PagerAdapter {

    private static final String TAG = "LauncherPagerAdapter";

    private Context context;

    /**
     * Pages are 3 × 3 by default; setColumns changes only the column count, and nothing here
     * changes rows.
     */
    private int columns = 3;
    private int rows = 3;
    private AdapterView.OnItemClickListener itemClickListener;

    private ArrayList<AppItemModel> apps = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Public cache of page grids, keyed by page index. destroyItem never removes entries; only
     * setAppList clears them.
     */
    public HashMap<Integer, DragGridView> pageViews;
    private DragGridView.DragListener dragMoveListener;

    public LauncherPagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageViews = new HashMap<>();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getItemsPerPage() {
        return columns * rows;
    }

    public void setDragMoveListener(DragGridView.DragListener listener) {
        this.dragMoveListener = listener;
    }

    public void setAppList(List<AppItemModel> applicationInfos) {
        pageViews.clear();
        apps.clear();
        apps.addAll(applicationInfos);
        notifyDataSetChanged();
    }

    public int getPageOfApp(AppItemModel app) {
        // Empty input maps to page 0. An app not in the list gives indexOf -1, and -1 / 9 is 0 in
        // integer division, so it also lands on page 0. With a 3×3 grid, index 10 is on page 1.
        if (apps == null || apps.isEmpty() || app == null) {
            return 0;
        }
        return apps.indexOf(app)/(columns * rows);
    }

    @Override
    public int getCount() {
        if (apps == null || apps.size() == 0) {
            return 0;
        }
        // Rounds up so that a partly filled last page still counts: 10 apps at 9 per page give
        // ceil(1.11) = 2 pages.
        return (int) Math.ceil(apps.size() * 1.0 / (columns * rows));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int totalCount = apps.size();
        // Slice bounds with 10 apps and 9 per page: page 1 has sIndex 9, and since 10 - 9 is not
        // more than 9, eIndex is 10, so the page holds one app.
        int sIndex = position * getItemsPerPage();
        int eIndex = totalCount - sIndex > getItemsPerPage()?(sIndex + getItemsPerPage()):totalCount;
        // subList is a view backed by apps, but LauncherGridAdapter copies it with addAll, so each
        // page keeps its own list.
        List<AppItemModel> currentPageApps = apps.subList(sIndex,eIndex);
        DragGridView pageView;
        // A cached grid keeps its adapter and listeners; only its items are replaced, and
        // updateApps does not notify the grid itself.
        if (pageViews.containsKey(position)) {
            pageView = pageViews.get(position);
            LauncherGridAdapter adapter = (LauncherGridAdapter) pageView.getAdapter();
            adapter.updateApps(currentPageApps);
        } else {
            // The layout's root must be a DragGridView or the cast throws. With a null parent the
            // grid is attached only by addView below.
            pageView = (DragGridView) inflater.inflate(R.layout.grid_view_folder, null);
            pageViews.put(position, pageView);
            // The page index doubles as the grid's view id.
            pageView.setId(position);
            LauncherGridAdapter adapter = new LauncherGridAdapter(context, currentPageApps);
            //为gridView设置adapter
            pageView.setAdapter(adapter);
            // The same adapter handles long clicks, which is how a press on a real app starts a
            // drag in this page.
            pageView.setOnItemLongClickListener(adapter);
            pageView.setOnItemClickListener(itemClickListener);
            pageView.setDragMoveListener(dragMoveListener);
        }
        container.addView(pageView);
        return pageView;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys all
        // pages and instantiates them again with their current slices.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public interface FolderItemListener {
        void onItemAction(View itemView, AppItemModel app, int index);
    }
}
