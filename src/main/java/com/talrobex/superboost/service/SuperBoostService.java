package com.talrobex.superboost.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.util.statistics.StatisticsManager;

/**
 * The app's background service, woken by the keep-alive parts (account sync, daemon receiver).
 * Each wake-up is recorded with its reason.
 */
public class SuperBoostService extends Service {

    private static final String TAG = "SuperBoostService";
    static final String EXTRA_REASON = "reason";

    /** Starts the service with the reason it was woken for. */
    public static void wakeUp(Context context, String reason) {
        try {
            context.startService(new Intent(context, SuperBoostService.class).putExtra(EXTRA_REASON, reason));
        } catch (RuntimeException e) {
            // Background start limits on Android O and later: the wake-up is only logged.
            LogUtils.warn(TAG, "wakeUp failed: " + reason, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String reason = intent == null ? null : intent.getStringExtra(EXTRA_REASON);
        if (reason != null) {
            LogUtils.debug(TAG, "waked:" + reason);
            StatisticsManager.getInstance().sendNormal(
                    StatisticsManager.ServiceAliveRecordEvents.SERVICE_ALIVE_RECORD, reason, false);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
