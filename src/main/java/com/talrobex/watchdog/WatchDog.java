package com.talrobex.watchdog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * The maker's keep-alive. Built with a Builder that picks the means: the alive service, a
 * periodic job, a daemon in a second process that wakes the main process through the app's
 * daemon receiver, and a sync account whose periodic sync the app's sync adapter serves. The
 * event handler registered with one Builder serves every WatchDog of the process.
 */
public class WatchDog {

    /** Period of the job and of the account sync. */
    static final long PERIOD_MS = 15 * 60 * 1000L;
    static final int JOB_ID = 0x5744;
    /** Broadcast the daemon sends to the app's DaemonReceiver. */
    public static final String ACTION_DAEMON_WAKE = "com.talrobex.watchdog.action.DAEMON_WAKE";

    private static WatchEventCallback eventHandler;

    private final Context context;
    private final boolean aliveService;
    private final boolean jobSchedule;
    private final boolean dualProcessDaemon;
    private final String accountType;
    private final String accountName;

    private WatchDog(Builder builder) {
        this.context = builder.context.getApplicationContext() != null
                ? builder.context.getApplicationContext() : builder.context;
        this.aliveService = builder.aliveService;
        this.jobSchedule = builder.jobSchedule;
        this.dualProcessDaemon = builder.dualProcessDaemon;
        this.accountType = builder.accountType;
        this.accountName = builder.accountName;
    }

    /**
     * Authority of the sync adapter that serves the account (the app's SyncService,
     * res/xml/syncadapter) and of the app's SyncProvider, without which no sync runs.
     */
    public static String getSyncAuthority(Context context) {
        return context.getPackageName() + ".watchdog.sync";
    }

    /** Passes a wake-up to the registered event handler, if any. */
    static void stat(String s, String from) {
        WatchEventCallback handler = eventHandler;
        if (handler != null) {
            handler.stat(s, from == null ? "" : from);
        }
    }

    /** Starts every means the Builder enabled. */
    public void startWatch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && eventHandler != null) {
            eventHandler.makeSureReflectHideApiAfterP();
        }
        if (aliveService) {
            startAliveService(context, "start_watch");
        }
        if (jobSchedule) {
            scheduleJob();
        }
        if (dualProcessDaemon) {
            startDaemon(context);
        }
        if (accountType != null) {
            registerSyncAccount();
        }
    }

    /** Starts the app's own alive service, or the watchdog's when the app has none. */
    static void startAliveService(Context context, String from) {
        WatchEventCallback handler = eventHandler;
        if (handler != null && handler.startOwnAliveService()) {
            return;
        }
        try {
            Intent intent = new Intent(context, AliveService.class).putExtra(AliveService.EXTRA_FROM, from);
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            // Background start limits: the job and the sync start it again later.
        }
    }

    static void startDaemon(Context context) {
        try {
            context.startService(new Intent(context, DaemonService.class));
        } catch (RuntimeException ignored) {
            // Background start limits: the next alive-service start tries again.
        }
    }

    private void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                .setPeriodic(PERIOD_MS)
                .setPersisted(false)
                .build();
        scheduler.schedule(job);
    }

    private void registerSyncAccount() {
        AccountManager manager = AccountManager.get(context);
        Account account = new Account(accountName, accountType);
        String authority = getSyncAuthority(context);
        try {
            manager.addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, PERIOD_MS / 1000);
        } catch (RuntimeException e) {
            // No authenticator for the type (e.g. the app's AuthenticatorService is not declared).
        }
    }

    /**
     * Picks the keep-alive means. registerEventHandler also serves the WatchDogs built later in
     * the same process.
     */
    public static class Builder {
        private final Context context;
        private boolean aliveService;
        private boolean jobSchedule;
        private boolean dualProcessDaemon;
        private String accountType;
        private String accountName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder registerEventHandler(WatchEventCallback handler) {
            eventHandler = handler;
            return this;
        }

        public Builder enableAliveService() {
            aliveService = true;
            return this;
        }

        public Builder enableJobSchedule() {
            jobSchedule = true;
            return this;
        }

        public Builder enableDualProcessDaemon() {
            dualProcessDaemon = true;
            return this;
        }

        /** Registers an account of accountType named name and syncs it periodically. */
        public Builder enableAccountSync(String accountType, String name) {
            this.accountType = accountType;
            this.accountName = name;
            return this;
        }

        public WatchDog build() {
            return new WatchDog(this);
        }
    }
}
