/*
 * Mutable holder for one app's check data: the Activity, its icon, the current
 * CheckStateHolder.CheckState and an optional NextCheckState, plus an optional app name, package
 * name and AppItemModel. The constructor sets every field, and each field can be replaced later
 * through its setter. Values are stored as given, with no checks.
 */
package com.talrobex.superboost.dualspace.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.superboost.util.check.CheckStateHolder;
import com.talrobex.superboost.util.check.state.NextCheckState;

/**
 * check bean
 */
public class CheckStateBean {
    /**
     * Activity
     */
    @NonNull
    private Activity mActivity;
    /**
     * 应用名
     */
    @Nullable
    private String  mAppName;
    /**
     * 图标
     */
    @NonNull
    private Drawable mIcon;
    /**
     * 应用信息
     */
    @Nullable
    private AppItemModel mInfo;
    /**
     * 下一个状态
     */
    @Nullable
    private NextCheckState mNextCheckState;
    /**
     * 包名
     */
    @Nullable
    private String        mPkgName;
    /**
     * 检测状态
     */
    @NonNull
    private CheckStateHolder.CheckState mState;

    public CheckStateBean(@NonNull Activity activity, @NonNull Drawable icon, @NonNull CheckStateHolder.CheckState state, @Nullable String appName, @Nullable AppItemModel info, @Nullable String pkgName, @Nullable NextCheckState nextCheckState) {
        mActivity = activity;
        mIcon = icon;
        mState = state;
        mAppName = appName;
        mInfo = info;
        mPkgName = pkgName;
        mNextCheckState = nextCheckState;
    }

    @NonNull
    public Activity getActivity() {
        return mActivity;
    }

    @Nullable
    public String getAppName() {
        return mAppName;
    }

    @NonNull
    public Drawable getIcon() {
        return mIcon;
    }

    @Nullable
    public AppItemModel getInfo() {
        return mInfo;
    }

    @Nullable
    public NextCheckState getNextCheckState() {
        return mNextCheckState;
    }

    @Nullable
    public String getPkgName() {
        return mPkgName;
    }

    @NonNull
    public CheckStateHolder.CheckState getState() {
        return mState;
    }

    public void setActivity(@NonNull Activity activity) {
        mActivity = activity;
    }

    public void setAppName(@Nullable String appName) {
        mAppName = appName;
    }

    public void setIcon(@NonNull Drawable icon) {
        mIcon = icon;
    }

    public void setInfo(@Nullable AppItemModel info) {
        mInfo = info;
    }

    public void setNextCheckState(@Nullable NextCheckState nextCheckState) {
        mNextCheckState = nextCheckState;
    }

    public void setPkgName(@Nullable String pkgName) {
        mPkgName = pkgName;
    }

    /**
     * Setters overwrite the field in place and notify no one, so any code holding this bean sees
     * the new value on its next getter call.
     */
    public void setState(@NonNull CheckStateHolder.CheckState state) {
        mState = state;
    }
}
