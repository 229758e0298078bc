package com.talrobex.superboost.service.alive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service of the main process: starting it from another process (or from a receiver or sync
 * run) brings the main process up, which then runs the Application's start again. It stops at
 * once.
 */
public class MainProcessPullAliveService extends Service {

    public static void pullAlive(Context context) {
        try {
            context.startService(new Intent(context, MainProcessPullAliveService.class));
        } catch (RuntimeException ignored) {
            // Background start limits on Android O and later.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
