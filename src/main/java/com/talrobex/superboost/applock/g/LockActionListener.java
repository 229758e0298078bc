/*
 * Adds a lock-type setter and an unlock hook to LockEventListener.
 */
package com.talrobex.superboost.applock.g;

public interface LockActionListener extends LockEventListener {

    void setLockType(int type);

    void onUnlock();
}
