/*
 * Mutable snapshot of lock preferences; the first six defaults equal the fallbacks that
 * LockPrefs.load uses.
 */
package com.talrobex.superboost.applock.i;

public class LockSettings {

    public int pwdType = 1;

    public String patternPwd = "";

    public String numberPwd = "";

    public boolean fingerprintOpen = false;

    public boolean vibrationOn = true;

    public boolean remindNewApp = true;

    public boolean lockEnabled = false;
}
