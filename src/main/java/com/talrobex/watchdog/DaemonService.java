package com.talrobex.watchdog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The daemon: a sticky service in a second process (":core"). Each start, including the
 * system's restart after the main process died, sends the daemon broadcast that the app's
 * DaemonReceiver answers by waking the main process.
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(new Intent(WatchDog.ACTION_DAEMON_WAKE).setPackage(getPackageName()));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
