/*
 * Lists installed apps in groups so the user can pick apps to clone, and keeps checked state
 * across reloads. onResume calls loadApps, which builds the clone groups on a background thread.
 * It copies each app's checked flag over from selectedApps by package name, then on the main
 * thread hands the groups to the adapter and updates the title and clone button. A clone starts
 * from the clone button (startClone) or from the search screen (submitSelected). Either path shows
 * the loading placeholder, sets isCloning and asks VirtualAppManager to install the filtered list.
 * onAppsRefreshed then clears isCloning and, inside CloneAppActivity, finishes the screen. While
 * isCloning is true, back presses and repeated clone clicks do nothing.
 */
package com.talrobex.superboost.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.gyf.immersionbar.ImmersionBar;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.base.BaseFragment;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.dualspace.model.AppsCloneGroup;
import com.talrobex.superboost.ui.activity.CloneAppActivity;
import com.talrobex.superboost.ui.adapter.CloneAppAdapter;
import com.talrobex.superboost.ui.widget.BottomSpaceItemDecoration;
import com.talrobex.superboost.ui.widget.e.PlaceholderManager;
import com.talrobex.superboost.ui.widget.e.c.LoadingPlaceholder;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderApi;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderController;
import com.talrobex.superboost.ui.widget.sort.SortRecyclerView;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Picker screen listing installed apps in groups. The user checks apps and the clone button hands
 * them to VirtualAppManager. The fragment registers as its listener in bindViews and unregisters
 * in onDestroy.
 */
public class CloneAppFragment extends BaseFragment implements VirtualAppManager.AppChangeListener,
        AppSearchFragment.SearchTextListener, AppSearchFragment.OnAppSelectListener,
        AppSearchFragment.AppProvider, View.OnClickListener, CloneAppAdapter.OnAppClickListener{
    private SortRecyclerView appsRecyclerView;
    private CloneAppAdapter appAdapter;
    /**
     * Maps package name to the model from the most recent load. loadApps rewrites it on a
     * background thread, and findAppByPackage reads it for the search screen.
     */
    private Map<String, AppItemModel> selectedApps = new HashMap<>();
    private PlaceHolderController placeholderView;
    /**
     * Set when an install starts and cleared only in onAppsRefreshed. While set, clone clicks are
     * ignored, back is swallowed and loadApps leaves the loading placeholder showing.
     */
    private boolean isCloning = false;
    private TextView cloneButton;
    private TextView searchView;
    private ImageView emptyView;
    private TextView titleText;

    public static CloneAppFragment newInstance() {
        Bundle args = new Bundle();
        CloneAppFragment fragment = new CloneAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the adapter's checked items. An empty selection finishes the host activity instead of
     * cloning. Completion is reported later through onAppsRefreshed, not by the return of
     * installAppList.
     */
    private void startClone() {
        List<AppItemModel> selected = appAdapter.getCheckedItems();
        if (selected.isEmpty()) {
            // 没有选择应用，直接关闭
            _mActivity.finish();
            return;
        }

        onTextChanged2(getString(R.string.cloning_application));
        isCloning = true;
        VirtualAppManager.getInstance().installAppList(GooglePrecondition.getInstance().filterVisibleApps(selected));
    }

    /**
     * Shows the loading placeholder before the background work starts. The placeholder is hidden
     * again on the main thread once results arrive, unless a clone is running.
     */
    protected void loadApps() {
        onTextChanged2(getString(R.string.loading));
        ThreadHelper.runOnBackground(new Runnable() {

            @Override
            public void run() {
                // When the installed-app list is not ready yet, pending tasks are cancelled and
                // this thread blocks until the list exists, so buildCloneGroups works from a
                // complete list.
                if (!VirtualAppManager.getInstance().isInstalledAppListReady()) {
                    VirtualAppManager.getInstance().cancelAllAppsTask();
                    VirtualAppManager.getInstance().waitForAllApps();
                }

                // 加载已经安装的双开应用
                final List<AppsCloneGroup> appsGroup = VirtualAppManager.getInstance().buildCloneGroups();
                // 保存选择的应用的状态
                Map<String, AppItemModel> newSelected = new HashMap<>();
                // Example: an app checked in the previous load that appears again gets checked =
                // true on its new model. Packages missing from the new groups drop out, because
                // the map is rebuilt from scratch.
                for (AppsCloneGroup group : appsGroup) {
                    for (int i = 0; i < group.size(); i++) {
                        AppItemModel child = group.getItem(i);
                        if (child != null) {
                            AppItemModel preSelected = selectedApps.get(child.getPackageName());
                            if (preSelected != null) {
                                child.checked = preSelected.checked;
                            }
                            newSelected.put(child.getPackageName(), child);
                        }
                    }
                }

                // The existing map is emptied and refilled in place, so findAppByPackage keeps
                // reading the same map object.
                selectedApps.clear();
                if (!newSelected.isEmpty()) {
                    selectedApps.putAll(newSelected);
                }

                ThreadHelper.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // The result arrives asynchronously, so views are not touched once
                        // detached or finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // 如果还没有开始clone
                            if (!isCloning) {
                                // While cloning, the placeholder stays up with its cloning text
                                // until onAppsRefreshed hides it.
                                onClear();
                            }

                            if (appsGroup.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            appAdapter.replaceItems(appsGroup);
                            // The count and the button state come from the adapter after
                            // replaceItems, so they include the checked flags carried over above.
                            List<AppItemModel> selected = appAdapter.getCheckedItems();
                            updateTitle(selected.size());

                            cloneButton.setEnabled(!selected.isEmpty());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClear() {
        // Hides the loading placeholder registered in bindViews.
        placeholderView.hidePlaceHolder(LoadingPlaceholder.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VirtualAppManager.getInstance().removeListener(this);
        selectedApps.clear();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the clone button, the search field and the toolbar back button,
        // distinguished by view id.
        switch (v.getId()) {
            case R.id.btn_clone:
                if (isCloning) {
                    return;
                }
                // 克隆应用
                StatisticsManager.getInstance().sendNormal("ADD_PAGE", "clone_click", false);
                startClone();
                break;
            case R.id.search:
                // 搜索对话框
                StatisticsManager.getInstance().sendNormal("ADD_PAGE", "search_click", false);
                // The fragment passes itself as two of the search screen's callbacks, which is how
                // submitSelected and onTextChanged2 get called from there.
                AppSearchFragment searchFragment = AppSearchFragment.newInstance(
                        CloneAppFragment.this, CloneAppFragment.this);
                start((ISupportFragment) searchFragment, ISupportFragment.SINGLETOP);
                break;
            case R.id.toolbar_nav_button:
                _mActivity.onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Counts as the end of a clone only when isCloning is set; refreshes at other times are
     * ignored. Only a CloneAppActivity host is finished; in other hosts just the flag is reset.
     */
    @Override
    public void onAppsRefreshed() {
        if (isCloning) {
            isCloning = false;
            // 如果启动独立的clone页面，先关闭Placeholder，再关闭当前页面
            if (_mActivity instanceof CloneAppActivity) {
                onClear();
                requireActivity().finish();
            }
        }
    }

    @Override
    public void onAppsChanged(List<AppItemModel> newAppsGroup) {
    }

    /**
     * Reloads every time the fragment resumes, so selections and installed apps stay current after
     * returning from the search screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 初始化
        loadApps();
    }

    /**
     * Shows the loading placeholder and writes the given text into it from the onShown callback,
     * once the placeholder view exists.
     */
    @Override
    public void onTextChanged2(final String text) {
        placeholderView.showPlaceHolder(LoadingPlaceholder.class,
                new PlaceHolderApi.PlaceHolderCallback() {

                    @Override
                    public void onShown(@NonNull View holderView) {
                        TextView tvLoading = holderView.findViewById(R.id.tv_loading);
                        tvLoading.setText(text);
                    }
                });
    }

    @Override
    public AppItemModel findAppByPackage(String pkg) {
        // Returns null for packages not seen in the most recent load.
        return selectedApps.get(pkg);
    }

    @Override
    protected void initView(@NonNull View view) {
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .titleBar(view.findViewById(R.id.nav_bar)).init();
    }

    @Override
    protected void bindViews(View view) {
        appsRecyclerView = view.findViewById(R.id.rv_apps);
        searchView = view.findViewById(R.id.search);
        cloneButton = view.findViewById(R.id.btn_clone);
        titleText = view.findViewById(R.id.toolbar_title);
        emptyView = view.findViewById(R.id.empty);
        titleText.setText(getString(R.string.app_select_count, String.valueOf(0), String.valueOf(0)));

        StatisticsManager.getInstance().sendNormal("ADD_PAGE", "show", false);
        // Four-column grid in which items of view type 1 fill the whole row and every other item
        // takes one cell.
        GridLayoutManager lm = new GridLayoutManager(requireContext(), 4);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return appAdapter.getItemViewType(position) == 1
                        ? 4 : 1;
            }
        });

        appsRecyclerView.setOnSortKeySelectedListener(new SortRecyclerView.OnKeySelectedListener() {
            @Override
            public void onKeySelected(String key) {
                // Empty sort keys are ignored; any other key scrolls to the adapter's flat
                // position for that key.
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                appsRecyclerView.scrollToPosition(appAdapter.getFlatPosition(key));
            }
        });
        appsRecyclerView.setLayoutManager(lm);

        appsRecyclerView.addItemDecoration(new BottomSpaceItemDecoration(
                DensityUtils.dp2px(requireContext(), 60.0F), DensityUtils.dp2px(requireContext(), 16.0F),
                3));

        // Starts with no data; loadApps supplies the groups.
        appAdapter = new CloneAppAdapter(null);
        appAdapter.setOnAppClickListener(this);
        appsRecyclerView.setSortAdapter(appAdapter);

        cloneButton.setOnClickListener(this);

        view.findViewById(R.id.toolbar_nav_button).setOnClickListener(this);
        searchView.setOnClickListener(this);

        // LoadingPlaceholder is the only placeholder type registered, bound to the host activity.
        placeholderView = new PlaceholderManager.Builder()
                .addPlaceholders(LoadingPlaceholder.class)
                .build()
                .bind(_mActivity);

        VirtualAppManager.getInstance().addListener(this);
    }

    @Override
    public boolean onBackPressedSupport() {
        // 正在克隆中，不允许退出
        if (isCloning) {
            return true;
        }

        requireActivity().finish();
        return true;
    }

    @Override
    public void submitSelected(List<AppItemModel> selectedApps) {
        if (selectedApps != null && !selectedApps.isEmpty()) {
            onTextChanged2(getString(R.string.cloning_application));
            isCloning = true;
            final List<AppItemModel> filter = GooglePrecondition.getInstance().filterVisibleApps(selectedApps);
            VirtualAppManager.getInstance().installAppList(filter);
        }
    }

    @Override
    public void onAppClick(AppItemModel model, int groupPosition, int childPosition) {
        // Recomputes the button state and title count from the adapter's checked items, then
        // rebinds the whole list so every checkbox reflects the change.
        List<AppItemModel> selected = appAdapter.getCheckedItems();
        cloneButton.setEnabled(!selected.isEmpty());
        updateTitle(selected.size());
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the groups and takes the total from the last group's child count. Example: 3
     * checked and a last group of 20 apps formats the title with "3" and "20". With no groups the
     * title keeps its previous text.
     */
    private void updateTitle(int selectedCount) {
        List<AppsCloneGroup> g = VirtualAppManager.getInstance().buildCloneGroups();
        if (!g.isEmpty()) {
            AppsCloneGroup allGroup = g.get(g.size() - 1);
            titleText.setText(getString(R.string.app_select_count, String.valueOf(selectedCount), String.valueOf(allGroup.getChilds().size())));
        }
    }

    @Override
    public void onAppSelected(AppItemModel model, int childPosition) {
        // Same refresh as onAppClick, for selections made through the search screen.
        List<AppItemModel> selected = appAdapter.getCheckedItems();
        cloneButton.setEnabled(!selected.isEmpty());
        updateTitle(selected.size());
        appAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clone_app;
    }
}
