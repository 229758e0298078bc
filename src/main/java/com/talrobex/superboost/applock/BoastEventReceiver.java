/*
 * Receives ACTION_SCREEN_OFF and calls updateScreenLock(true), which turns the lock-enabled flag
 * back on when the lock's open switch is set; other actions are only logged. AppLockManager
 * registers it at runtime, since Android delivers screen-off only to receivers registered in code,
 * not through the manifest.
 */
package com.talrobex.superboost.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class BoastEventReceiver extends BroadcastReceiver {

    public static final int DELAY_MS = 200;
    private static final String TAG = "BoastEventReceiver";

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";
    private static final String REASON_LOCK = "lock";

    public BoastEventReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive: action: " + intent.getAction());
        if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())) {
            // 熄屏
            AppLockDataManager.getInstance().updateScreenLock(true);
        }
    }
}
