package com.talrobex.superboost.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends SupportFragment {
    /**
     * Holds the first non-null context passed in. onDetach() clears it, so it can be null afterwards.
     */
    private Context context;
    private boolean viewDestroyed = false;
    /**
     * The root view is reused while the fragment lives. onDestroyView() clears it, so the next
     * onCreateView(...) inflates and binds again.
     */
    private View rootView;

    public Context getAppContext() {
        return context;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    /**
     * 保存宿主 Context，仅在尚未保存时赋值
     */
    public void attachContext(Context context) {
        // Null is ignored, and a set context is not replaced until onDetach() clears it.
        if (this.context == null && context != null) {
            this.context = context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 视图销毁后释放根视图
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        rootView = null;
    }

    /**
     * 清理 context
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        viewDestroyed = false;
        // bindViews runs only on a fresh inflation; a reused root view keeps its bindings.
        // attachToRoot is false because the returned view is attached by the caller.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            bindViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike bindViews, initView runs every time a view is handed out, even when rootView is
        // reused.
        initView(view);
    }

    protected abstract void bindViews(View rootView);

    /**
     * 布局资源 id
     */
    protected abstract int getLayoutId();

    protected void initView(@NonNull View view) {
    }

}
