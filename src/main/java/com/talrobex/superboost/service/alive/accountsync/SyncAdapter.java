/*
 * Sync adapter whose sync callback moves no data: each time the system runs a sync, it wakes the
 * boost service with a fixed reason and asks the main-process pull-alive service to start.
 * SyncService creates it and gives its binder to the framework.
 */
package com.talrobex.superboost.service.alive.accountsync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

import com.talrobex.superboost.service.SuperBoostService;
import com.talrobex.superboost.service.alive.MainProcessPullAliveService;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
    ContentResolver contentResolver;

    /**
     * Reason passed to SuperBoostService.wakeUp, so wake-ups from a sync can be told apart from
     * receiver ones, which use the "receiver_for_" prefix.
     */
    static final String SYNC_REASON = "syncAdapter";
    
    /**
     * Variant that also takes the parallel-sync flag, marked for API 11 and up.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) { 
        super(context, autoInitialize, allowParallelSyncs);
        contentResolver = context.getContentResolver();
    }
    
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        contentResolver = context.getContentResolver();
    }
    
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    	// Every argument is ignored and syncResult is never written.
    	Context context = this.getContext();
    	SuperBoostService.wakeUp(context, SYNC_REASON);
    	MainProcessPullAliveService.pullAlive(context);
    }
}
