/*
 * As Application activity callbacks, it feeds LockedActivityStack: each created activity whose
 * class is exactly AppLockVerifyActivity is added, and every destroyed activity is removed.
 * Matching uses the class name, so a subclass of AppLockVerifyActivity is not tracked. The other
 * lifecycle hooks do nothing.
 */
package com.talrobex.superboost.applock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.ui.activity.lock.AppLockVerifyActivity;

public class AppLockLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (AppLockVerifyActivity.class.getName().equals(activity.getClass().getName())) {
            LockedActivityStack.add(activity);
        }
        LogUtils.debug(TAG, "onActivityCreated " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Called for any activity, tracked or not; remove also drops references whose activity was
        // already collected.
        LockedActivityStack.remove(activity);
        LogUtils.error(TAG, "onActivityDestroyed " + activity);
    }
}
