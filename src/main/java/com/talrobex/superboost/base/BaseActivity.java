/*
 * Base activity for the app's screens. onCreate runs AppInstrumentation.a, then the framework
 * setup, then the onAfterCreate hook for subclasses, and on releases above Android 11 also
 * KeepAliveService.a. onResume runs the app-lock check on every return to the foreground. The
 * destroyed flag lets subclasses and their callbacks tell whether the activity is still usable,
 * and getLoadingAnimation hands out a spinner animation.
 */
package com.talrobex.superboost.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.elrozo.virtual.client.hook.delegate.AppInstrumentation;
import com.elrozo.virtual.client.stub.KeepAliveService;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.MainActivity;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.util.ShortcutHandleActivity;
import com.talrobex.superboost.va.VappLoadingActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    public static final boolean DEBUG = false;
    private boolean destroyed = false;

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Looks only at the top task. Returns true when its top activity's class, compared in lower
     * case, is none of the three in-app activities listed below. Returns false when the service is
     * missing, no task is returned or the top activity is one of them.
     */
    protected boolean isTopActivityExternal() {
        ActivityManager activityManager = (ActivityManager) SuperBoostApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        } else {
            List<String> innerActivityName = new ArrayList<>();
            innerActivityName.add(MainActivity.class.getName().toLowerCase());
            innerActivityName.add(VappLoadingActivity.class.getName().toLowerCase());
            innerActivityName.add(ShortcutHandleActivity.class.getName().toLowerCase());
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);// 顶部任务栈信息
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                LogUtils.info("AdManager", runningTaskInfos.get(0).topActivity.getClassName());
                if (!innerActivityName.contains(runningTaskInfos.get(0).topActivity.getClassName().toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppInstrumentation.a(this);
        super.onCreate(savedInstanceState);
        // Reset here and set in onDestroy, so isActivityDestroyed() is true only after destruction
        // has begun.
        destroyed = false;
        // Runs after super.onCreate, so subclasses get a created activity in the hook;
        // BaseFragmentActivity sets its FragmentManager before this point for that reason.
        onAfterCreate();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            KeepAliveService.a(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAppLock();
    }

    private void checkAppLock() {
        // Runs on every resume with the app's own package name and null for the other two
        // arguments.
        AppLockManager.safeLock(null, "com.talrobex.superboost", null);
    }

    protected void onAfterCreate() {
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @NonNull
    protected Animation getLoadingAnimation() {
        // Rotates 0° to 360° around the view's own centre (0.5 of its width and height), one turn
        // per second at constant speed, repeating until cancelled; a new instance is built on each
        // call.
        Animation loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        return loadingAnimation;
    }
}
