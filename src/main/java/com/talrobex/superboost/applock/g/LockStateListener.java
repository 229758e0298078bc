/*
 * Two parameterless callbacks, one for start and one for stop.
 */
package com.talrobex.superboost.applock.g;

public interface LockStateListener {

    void onStart();

    void onStop();
}
