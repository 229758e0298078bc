/*
 * Searches the apps listed by VirtualAppManager by name, shows matches in a three-column grid
 * where the user ticks them, then hands the ticked ones back. Text changes go through filterApps,
 * which debounces through SearchHandler for 250 ms before startSearch runs a SearchTask. The task
 * resolves models through the injected AppProvider in the background, filters them by name and
 * posts them to AppAdapter. Taps toggle each model's checked flag and notify OnAppSelectListener,
 * and the clone button submits all checked models to AppProvider. A KeyboardObserver listener
 * resizes the list container as the soft keyboard appears and disappears.
 */
package com.talrobex.superboost.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.base.BaseFragment;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.ui.widget.CornerNumView;
import com.talrobex.superboost.ui.widget.GridItemDecoration;
import com.talrobex.superboost.ui.widget.SearchView;
import com.talrobex.superboost.util.AppNameComparator;
import com.talrobex.superboost.util.KeyboardObserver;
import com.talrobex.superboost.util.WeakHandler;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AppSearchFragment extends BaseFragment {
    public static final String TAG = "AppSearchFragment";

    @ViewInject(R.id.search_bar)
    private SearchView searchBar;
    @ViewInject(R.id.search_list)
    private RecyclerView searchList;
    @ViewInject(R.id.btn_clone)
    private TextView cloneButton;
    @ViewInject(R.id.search_list_container)
    private LinearLayout searchListContainer;

    private AppProvider appProvider;
    private AppAdapter adapter;
    private OnAppSelectListener appSelectListener;
    /**
     * Holds the fragment weakly and carries the pending debounced search; onDestroy clears it.
     */
    private SearchHandler searchHandler = new SearchHandler(this);
    private KeyboardObserver.OnKeyboardChangeListener keyboardListener = new KeyboardObserver.OnKeyboardChangeListener() {
        @Override
        public void onKeyboardShown(int offset) {
            // 键盘弹起后，调整列表高度。保证界面好看。
            if (searchListContainer != null) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) searchListContainer.getLayoutParams();
                // The list height follows the keyboard offset: with a 2000 px screen, an offset of
                // 800, a top offset of 0 and a 150 px search bar it becomes 2000 - 800 + 0 - 150 =
                // 1050.
                layoutParams.height = DensityUtils.getScreenHeight(SuperBoostApplication.getAppContext()) - offset + DensityUtils.getViewTopOffset(SuperBoostApplication.getAppContext(), searchListContainer) - searchBar.getHeight();
                searchListContainer.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onKeyboardHidden(int offset) {
            // 键盘隐藏，调整高度。
            if (searchListContainer != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        searchListContainer.getLayoutParams();
                // Same sum as when shown but without subtracting the keyboard offset, so the same
                // example yields 1850.
                layoutParams.height = DensityUtils.getScreenHeight(SuperBoostApplication.getAppContext()) + DensityUtils.getViewTopOffset(SuperBoostApplication.getAppContext(), searchListContainer) - searchBar.getHeight();
                searchListContainer.setLayoutParams(layoutParams);
            }
        }
    };

    public AppSearchFragment() {
    }

    private void hideSoftKeyboard() {
        // Posted to the search bar's queue so the hide runs after the current event, using the
        // bar's window token.
        searchBar.post(new Runnable() {
            @Override
            public void run() {
                // The posted Runnable runs later; skip when getActivity() returns null, since
                // getSystemService is called on it.
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            }
        });
    }

    private void registerKeyboardListener() {
        // Both references are dereferenced at once, so the observer receives the listener field
        // itself; registration is skipped while _mActivity is null.
        WeakReference<KeyboardObserver.OnKeyboardChangeListener> ref = new WeakReference<>(keyboardListener);
        WeakReference<Activity> activityRef = new WeakReference<Activity>(_mActivity);
        if (activityRef.get() == null || ref.get() == null) {
            return;
        }
        KeyboardObserver.register(activityRef.get(), ref.get());
    }

    /**
     * Maps each item from VirtualAppManager to the provider's model for the same package, dropping
     * packages the provider does not know. With no items or no provider, as after the no-argument
     * constructor, it returns an empty list. Called from SearchTask's background thread.
     */
    private List<AppItemModel> getSearchableApps() {
        List<AppItemModel> ret = new ArrayList<>();
        List<AppItemModel> selected = VirtualAppManager.getInstance().getItems();
        if (selected == null || selected.isEmpty() || appProvider == null) {
            return ret;
        }
        for (AppItemModel item : selected) {
            AppItemModel app = appProvider.findAppByPackage(item.getPackageName());
            if (app != null) {
                ret.add(app);
            }
        }
        return ret;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending debounced search so it cannot fire after the fragment is gone.
        searchHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reruns the search for whatever text is in the bar, refreshing results on returning to
        // this screen.
        filterApps(searchBar.getInputText());
    }

    private void showResults(List<AppItemModel> models) {
        adapter.setItems(models);
    }

    private void startSearch(String value) {
        // filterApps passes only trimmed, non-blank text; an empty value starts no task.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        new SearchTask(this).execute(value);
    }

    @Override
    protected void initView(@NonNull View view) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .titleBar(view.findViewById(R.id.search_bar))
                .init();
    }

    @Override
    protected void bindViews(View parent) {
        ViewInjector.injectWithFinder(this, parent);
        // Three columns; the decoration is given the same column count and 10 dp spacing values.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        searchList.setLayoutManager(layoutManager);
        searchList.addItemDecoration(new GridItemDecoration(3,
                DensityUtils.dp2px(getContext(), 10.0F), DensityUtils.dp2px(getContext(), 10.0F), DensityUtils.dp2px(getContext(), 10.0F)));
        adapter = new AppAdapter();
        // The listener comes from the constructor, so it is null for a fragment built without
        // arguments.
        adapter.setOnAppSelectListener(appSelectListener);
        searchList.setAdapter(adapter);

        searchBar.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the bar hides the keyboard first, then leaves this screen through
                // the activity's back handling.
                hideSoftKeyboard();
                _mActivity.onBackPressed();
            }
        });
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterApps(s.toString());
            }
        });
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked state lives on the models, so the adapter's current items are scanned
                // and only ticked ones submitted; nothing happens without a provider.
                AppProvider provider = appProvider;
                if (provider != null) {
                    provider.submitSelected(adapter.getCheckedApps());
                }
            }
        });
        registerKeyboardListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_app_frament;
    }

    public AppSearchFragment(AppProvider appProvider, OnAppSelectListener selectListener) {
        super();
        this.appProvider = appProvider;
        this.appSelectListener = selectListener;
    }

    public static AppSearchFragment newInstance(AppProvider appProvider,
                                                OnAppSelectListener selectListener) {
        AppSearchFragment fragment = new AppSearchFragment(appProvider, selectListener);
        return fragment;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }


    /**
     * Each call cancels the queued search and queues the trimmed keyword 250 ms later, so typing
     * a, ab, abc quickly runs one search for abc. Blank or whitespace-only text clears the grid at
     * once.
     */
    private void filterApps(String keyword) {
        searchHandler.removeMessages(SearchHandler.MSG_SEARCH);
        if (!TextUtils.isEmpty(keyword.trim())) {
            Message message = searchHandler.obtainMessage(SearchHandler.MSG_SEARCH);
            message.obj = keyword.trim();
            searchHandler.sendMessageDelayed(message, 250);
        } else {
            adapter.setItems(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Waits 250 ms before focusing the input and opening the keyboard, and does nothing if the
        // activity is gone by then.
        searchBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                searchBar.requestInputFocus();
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchBar.getInputEditView(), 0);

            }
        }, 250);
    }

    /**
     * Wraps the fragment weakly so a queued message does not keep it alive; MSG_SEARCH carries the
     * trimmed keyword in obj.
     */
    private static class SearchHandler extends WeakHandler<AppSearchFragment> {
        private static final int MSG_SEARCH = 1001;

        public SearchHandler(AppSearchFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onMessage(AppSearchFragment fragment, Message msg) {
            // The handler can outlive the view; messages arriving after it is destroyed are
            // dropped.
            if (fragment == null || fragment.isViewDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_SEARCH:
                    fragment.startSearch((String) msg.obj);
                    break;
            }
        }
    }

    private static class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {
        private List<AppItemModel> items = new ArrayList<>();
        private OnAppSelectListener selectListener;

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_select_app, parent, false);
            return new AppViewHolder(itemView);
        }

        public void setOnAppSelectListener(OnAppSelectListener listener) {
            selectListener = listener;
        }

        /**
         * Scans only the items currently shown, so ticked apps filtered out by a later search are
         * not returned.
         */
        private List<AppItemModel> getCheckedApps() {
            List<AppItemModel> checked = new ArrayList<>();
            for (AppItemModel item : items) {
                if (item.checked) {
                    checked.add(item);
                }
            }
            return checked;
        }

        @Override
        public void onBindViewHolder(@NonNull final AppViewHolder holder, final int position) {
            final AppItemModel model = items.get(position);
            if (model == null) {
                return;
            }
            holder.bind(model);
            // A tap flips the check image and copies the new state into the model, which
            // getCheckedApps reads; the listener receives the model and the position it was bound
            // at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.setSelected(!holder.checkBox.isSelected());
                    model.checked = holder.checkBox.isSelected();
                    if (selectListener != null) {
                        selectListener.onAppSelected(model, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Copies into the adapter's own list, so null or empty input leaves zero items; every
         * visible cell is then rebound.
         */
        private void setItems(List<AppItemModel> list) {
            items.clear();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView appName;
        ImageView appIcon;
        ImageView checkBox;
        CornerNumView numView;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.tv_app_name);
            appIcon = itemView.findViewById(R.id.img_app_icon);
            checkBox = itemView.findViewById(R.id.ck_select_app);
            numView = itemView.findViewById(R.id.corner_num);
        }

        private void bind(AppItemModel item) {
            appName.setText(item.getAppName());
            appIcon.setImageDrawable(item.getLogoDrawable());
            checkBox.setSelected(item.checked);
            // The corner badge shows the model's show uid as text.
            numView.setNum(String.valueOf(item.getShowUid()));
        }
    }

    private static class SearchTask extends AsyncTask<String, Void, List<AppItemModel>> {
        private WeakReference<AppSearchFragment> activityRef;

        private SearchTask(AppSearchFragment activity) {
            this.activityRef = new WeakReference<AppSearchFragment>(activity);
        }

        @Override
        protected List<AppItemModel> doInBackground(String... strings) {
            // Returns null when the fragment or its view is gone; onPostExecute then shows
            // nothing.
            if (activityRef.get() == null || activityRef.get().isViewDestroyed()) {
                return null;
            }
            List<AppItemModel> searchable = activityRef.get().getSearchableApps();
            // Sorting before filtering keeps results in AppNameComparator order; both sides are
            // lower-cased, so the keyword Chat finds an app named WeChat.
            Collections.sort(searchable, new AppNameComparator());
            String keyword = strings[0];
            List<AppItemModel> ret = new ArrayList<>();
            for (AppItemModel appItemModel : searchable) {
                if (!TextUtils.isEmpty(appItemModel.appName) && !TextUtils.isEmpty(keyword)
                        && matches(appItemModel.appName.toLowerCase(), keyword.toLowerCase())) {
                    ret.add(appItemModel);
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<AppItemModel> appItemModels) {
            super.onPostExecute(appItemModels);
            // Rechecks the fragment on the main thread because it may have been destroyed while
            // the task ran.
            AppSearchFragment fragment = activityRef.get();
            if (fragment != null && !fragment.isViewDestroyed()) {
                fragment.showResults(appItemModels);
            }
        }

        /**
         * The pattern must match the whole content, and the .* on both sides turns that into a
         * substring test: matches("wechat", "chat") is true, matches("chat", "wechat") false.
         */
        public static boolean matches(String content, String keyword) {
            // The keyword is matched literally, not as a regular expression.
            return Pattern.matches(".*(" + Pattern.quote(keyword) + ").*", content);
        }
    }

    /**
     * Fired after a tap has already updated the model's checked flag.
     */
    public interface OnAppSelectListener {
        void onAppSelected(AppItemModel app, int position);
    }

    /**
     * Supplies the app models searched here by package name and receives the final selection.
     */
    public interface AppProvider {
        void submitSelected(List<AppItemModel> selected);

        AppItemModel findAppByPackage(String pkg);
    }

    public interface SearchTextListener {
        void onTextChanged2(String text);

        void onClear();
    }
}
