/*
 * Bound service that hands one process-wide SyncAdapter to the sync framework: onCreate builds it
 * once under a lock and onBind returns its binder, so onBind relies on onCreate having run first.
 */
package com.talrobex.superboost.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
	
    /**
     * Static, so every instance of this service in the process shares one adapter.
     */
    private static SyncAdapter syncAdapter;
    
    private static final Object syncAdapterLock = new Object();

    
    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
