package com.talrobex.watchdog;

import androidx.annotation.NonNull;

/**
 * The host app's side of the keep-alive: hidden-API access, its own alive service, and the
 * statistics of every wake-up.
 */
public interface WatchEventCallback {

    /** Called before the watchdog uses hidden APIs on Android P and later. */
    void makeSureReflectHideApiAfterP();

    /**
     * Starts the app's own alive service. Returns false when the app has none, so the watchdog
     * starts its own AliveService.
     */
    boolean startOwnAliveService();

    /**
     * Records a wake-up.
     *
     * @param s     what woke up (alive service, job, account sync, daemon)
     * @param pfrom why it woke up
     */
    void stat(@NonNull String s, @NonNull String pfrom);
}
