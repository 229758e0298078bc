/*
 * Tracks activities through weak references, so the list never keeps an Activity from being
 * collected; AppLockLifecycleCallbacks adds verify screens and removes destroyed activities.
 * Lookups match by exact class name, and most of them drop references whose activity has been
 * collected as they iterate. The finish methods end matching activities and remove them from the
 * list.
 */
package com.talrobex.superboost.applock;

import android.app.Activity;
import android.text.TextUtils;

import com.talrobex.framework.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LockedActivityStack {
    /**
     * Wrapped as a synchronized list, so each single add or remove call is atomic.
     */
    private static final List<WeakReference<Activity>> activities = Collections.synchronizedList(new ArrayList<>());

    /**
     * Class names that finishAllExceptWhitelist leaves open.
     */
    private static final List<String> WHITELIST = new ArrayList<>(2);


    public static void add(Activity activity) {
        // Null or already finishing activities are not tracked.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        activities.add(activityWeakReference);
    }

    public static void remove(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> next = iterator.next();
            Activity activityRef = next.get();
            // Removes every entry pointing at this activity, and also any cleared reference met
            // during the pass.
            if (activityRef == null || activityRef == activity) {
                iterator.remove();
            }
        }
    }


    public static boolean isActivityRunning(String className) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> next = iterator.next();
            Activity activityRef = next.get();
            if (activityRef == null) {
                iterator.remove();
            } else {
                // Returns on the first live match. An activity that is finishing does not count as
                // running, for example a verify screen after finish() but before onDestroy.
                if (TextUtils.equals(activityRef.getClass().getName(), className) && !activityRef.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void finishByClassName(String className) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> next = iterator.next();
            Activity activityRef = next.get();
            if (activityRef == null) {
                iterator.remove();
            } else {
                if (TextUtils.equals(activityRef.getClass().getName(), className)) {
                    // Matches that are already finishing stay in the list until
                    // onActivityDestroyed removes them.
                    if (!activityRef.isFinishing()) {
                        activityRef.finish();
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 关闭除了白名单页面的其它页面
     */
    public static void finishAllExceptWhitelist() {
        if (activities.isEmpty()) {
            return;
        }
        LogUtils.debug("ActivityLifecycle", "finishAllActivity size " + activities.size());
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> next = iterator.next();
            Activity activityRef = next.get();
            // Cleared references are skipped here but not removed, and whitelisted activities stay
            // tracked.
            if (activityRef != null) {
                if (WHITELIST.contains(activityRef.getClass().getName())) {
                    continue;
                }
                if (!activityRef.isFinishing()) {
                    activityRef.finish();
                    iterator.remove();
                }
            }

        }
    }

    /**
     * 关闭所有页面
     */
    public static void forceFinishAll() {
        if (activities.isEmpty()) {
            return;
        }
        LogUtils.error("ActivityLifecycle", "forceFinishAllActivity size " + activities.size());
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> next = iterator.next();
            Activity activityRef = next.get();
            // Calls finish even on activities already finishing, and removes every entry, cleared
            // references included, so the list ends empty.
            if (activityRef != null) {
                activityRef.finish();
            }
            iterator.remove();

        }
    }



}
