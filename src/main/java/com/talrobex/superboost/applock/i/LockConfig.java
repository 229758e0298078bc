/*
 * Public mutable settings: a lock activity pair, left null here, plus defaults of password length
 * 4, reset delay 500 and 3 maximum attempts.
 */
package com.talrobex.superboost.applock.i;

import com.talrobex.superboost.ui.activity.lock.LockActivityPair;

public class LockConfig {

    public LockActivityPair lockActivity;

    private static final int DEFAULT_MIN_LENGTH = 4;
    private static final int DEFAULT_DELAY_MS = 500;
    private static final int DEFAULT_MAX_ATTEMPTS = 3;

    public int passwordLength = DEFAULT_MIN_LENGTH;

    public int resetDelay = DEFAULT_DELAY_MS;

    public int maxAttempts = DEFAULT_MAX_ATTEMPTS;
}
