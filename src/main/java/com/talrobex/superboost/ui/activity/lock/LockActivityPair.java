/*
 * Holds a verify-activity class and its matching create-activity class. Both fields stay null when
 * the no-argument constructor is used.
 */
package com.talrobex.superboost.ui.activity.lock;

public class LockActivityPair {
    public Class<? extends BaseLockVerifyActivity> verifyActivity;
    public Class<? extends BaseLockCreateActivity> createActivity;

    public LockActivityPair() {
    }

    public LockActivityPair(Class<? extends BaseLockVerifyActivity> verifyActivity, Class<? extends BaseLockCreateActivity> createActivity) {
        this.verifyActivity = verifyActivity;
        this.createActivity = createActivity;
    }
}
