/*
 * Entry point of the app lock. init stores the context and LockConfig, loads settings, sets up
 * fingerprint support and registers a screen-off receiver; it must run before isLockShowing, which
 * reads the config. safeLock and lock open the verify screen and keep the caller's LockCallback in
 * a single field, which notifyResult later calls with the outcome. The start methods open the
 * create screen in set, modify, verify or reset mode.
 */
package com.talrobex.superboost.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.applock.i.AppLockParam;
import com.talrobex.superboost.applock.i.LockConfig;
import com.talrobex.superboost.applock.h.FingerprintHelper;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.ui.activity.lock.BaseLockCreateActivity;
import com.talrobex.superboost.ui.activity.lock.BaseLockVerifyActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppLockManager {

    public static final int TYPE_PATTERN = 0b001;
    public static final int TYPE_PASSWORD = 0b010;

    public static final int MODE_SET = 0b001;
    public static final int MODE_MODIFY = 0b010;
    public static final int MODE_VERIFY = 0b011;


    public static final int ACTION_ENABLE = 0b001;
    public static final int ACTION_DISABLE = 0b010;


    /**
     * Shows the verify screen only when the user holds the VIP or LOCK privilege and
     * AppLockDataManager reports the lock active. Otherwise the callback, if one is given, gets
     * true at once, as if unlocking had succeeded. The screen is started from the AppContextHolder
     * context, not from a caller activity.
     */
    public static void safeLock(Intent intent, String title, AppLockManager.LockCallback unLockCallBack) {
        if ((VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.VIP) ||
                VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.LOCK))
                && AppLockDataManager.getInstance().isLockActive()
        ) {
            AppLockParam appLockParam = AppLockParam.create(intent, title);
            AppLockManager.getInstance().lock(AppContextHolder.getContext(), appLockParam, unLockCallBack);
        } else {
            if (unLockCallBack != null) {
                unLockCallBack.onResult(true);
            }
        }
    }


    public interface LockCallback {

        void onResult(boolean success);
    }

    private static class InstanceHolder {
        final static AppLockManager INSTANCE = new AppLockManager();
    }

    public static AppLockManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AppLockManager() {
    }

    /**
     * Shared by every lock request: each lock call overwrites callback, so notifyResult reaches
     * only the most recent caller.
     */
    private Context context;
    private LockConfig config;
    private LockCallback callback;

    private void registerScreenOffReceiver() {
        // Each call registers a new receiver on the application context, and this class
        // unregisters none.
        BoastEventReceiver boastEventReceiver = new BoastEventReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        AppContextHolder.getContext().registerReceiver(boastEventReceiver, filter);
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context, LockConfig config) {
        // context is stored before the null check, so it is kept even when the config is rejected
        // with IllegalArgumentException.
        this.context = context;
        if (config == null || config.lockActivity == null) {
            throw new IllegalArgumentException("AppLockConfig is null");
        }
        this.config = config;
        // Settings load before updateScreenLock(true), which sets the lock-enabled flag when the
        // open switch is on, so a fresh start behaves like a screen-off.
        AppLockDataManager.getInstance().loadSetting();
        FingerprintHelper.getInstance().init(context);
        registerScreenOffReceiver();
        AppLockDataManager.getInstance().updateScreenLock(true);
    }

    public LockConfig getConfig() {
        return config;
    }

    public void lock(Context context, @NonNull AppLockParam param, LockCallback callback) {
        LogUtils.debug("AppLockTrace", "AppLockManager lock " + param);
        this.callback = callback;
        // 未指定类型时默认为 1
        if (param.lockType == 0) {
            param.lockType = 1;
        }
        // pwdType is always overwritten with the stored password type, whatever the caller put in
        // the param. A lockType other than 1 only logs an error; the callback is still stored but
        // this method never calls it.
        param.pwdType = AppLockDataManager.getInstance().getLockType();
        if (1 == param.lockType) {
            BaseLockVerifyActivity.start(context, param);
        } else {
            LogUtils.error("AppLockManager", "不支持的lockType类型");
        }
    }


    public void startCreateLock(Activity context, int lockType, int requestCode) {
        BaseLockCreateActivity.start(context, lockType, MODE_SET, requestCode);
    }


    /**
     * Opens the create screen in its reset mode (4, outside the MODE_ constants): a new lock of
     * lockType without the old one, after a verified e-mail code.
     */
    public void startDisableLock(Activity context, int lockType, boolean openFingerUnlock) {
        BaseLockCreateActivity.start(context, lockType, 4, openFingerUnlock);
    }

    public void startModifyLock(Activity context, int lockType, int requestCode) {
        BaseLockCreateActivity.start(context, lockType, MODE_MODIFY, requestCode);
    }

    /**
     * True while a verify screen is open (AppLockLifecycleCallbacks tracks it).
     */
    public boolean isLockShowing() {
        // Throws NullPointerException if init has not set config.
        return LockedActivityStack.isActivityRunning(config.lockActivity.verifyActivity.getName());
    }

    /**
     * Does nothing when no callback was stored. The stored callback is not cleared, so a second
     * call notifies it again.
     */
    public void notifyResult(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    public void startVerifyLock(Activity context, int requestCode) {
        // Opens the create screen, not the verify screen, in MODE_VERIFY with the stored password
        // type.
        BaseLockCreateActivity.start(context, AppLockDataManager.getInstance().getLockType(), MODE_VERIFY, requestCode);
    }


    /**
     * Source-only marker annotations with no members; they carry no values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockModeDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LockActionDef {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LockTypeDef {
    }

}
