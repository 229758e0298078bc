/*
 * Static accessors over the "lock_config" SharedPreferences, reached through the context that
 * AppLockManager holds. Single-value getters and setters touch one key each, while load and save
 * move the six LockSettings fields in one pass; the open-status key sits beside them but outside
 * LockSettings. Every write goes through apply, so readers see the new value at once and it
 * reaches disk in the background. Getter fallbacks match the LockSettings defaults, so an empty
 * store loads the same values as new LockSettings().
 */
package com.talrobex.superboost.applock.i;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrobex.superboost.applock.AppLockManager;

public class LockPrefs {


    private static int cachedValue;

    private static final String KEY_CURRENT_PWD_TYPE = "key_current_pwd_type";

    private static final String KEY_PATTERN_PWD = "key_pattern_pwd";

    private static final String KEY_NUMBER_PWD = "key_number_pwd";

    private static final String KEY_IS_OPEN_FINGERPRINT = "key_is_open_fingerprint";

    private static final String KEY_VIBRATION = "key_vibration";

    private static final String KEY_REMIND_NEW_APP = "key_remind_new_app";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("lock_inner_config", Context.MODE_PRIVATE);
    }


    public static int getPwdType() {
        SharedPreferences prefs = getConfigPrefs();
        // Falls back to 1 when no type has been stored.
        return prefs.getInt(KEY_CURRENT_PWD_TYPE, 1);
    }

    public static String getNumberPwd() {
        SharedPreferences prefs = getConfigPrefs();
        // An unset number password reads as the empty string, not null.
        return prefs.getString(KEY_NUMBER_PWD, "");
    }

    /**
     * Writes only this key; the other settings keep their stored values.
     */
    public static void setRemindNewApp(boolean b) {
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putBoolean(KEY_REMIND_NEW_APP, b);
        edit.apply();
    }

    public static String getPatternPwd() {
        SharedPreferences prefs = getConfigPrefs();
        return prefs.getString(KEY_PATTERN_PWD, "");
    }


    /**
     * Opens the store on every call, so each accessor depends on
     * AppLockManager.getInstance().getContext() returning a usable Context.
     */
    private static SharedPreferences getConfigPrefs() {
        return AppLockManager.getInstance().getContext().getSharedPreferences("lock_config", Context.MODE_PRIVATE);
    }


    public static boolean isFingerprintOpen() {
        SharedPreferences prefs = getConfigPrefs();
        return prefs.getBoolean(KEY_IS_OPEN_FINGERPRINT, false);
    }

    public static boolean isVibrationOn() {
        SharedPreferences prefs = getConfigPrefs();
        // Vibration counts as on until it is stored as false.
        return prefs.getBoolean(KEY_VIBRATION, true);
    }

    public static boolean isRemindNewApp() {
        SharedPreferences prefs = getConfigPrefs();
        return prefs.getBoolean(KEY_REMIND_NEW_APP, true);
    }

    public static void save(LockSettings settings) {
        // A null settings object writes nothing.
        if (settings == null) {
            return;
        }

        // One editor and one apply write all six keys together; lockEnabled is not among them.
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putInt(KEY_CURRENT_PWD_TYPE, settings.pwdType);
        edit.putString(KEY_PATTERN_PWD, settings.patternPwd);
        edit.putString(KEY_NUMBER_PWD, settings.numberPwd);
        edit.putBoolean(KEY_IS_OPEN_FINGERPRINT, settings.fingerprintOpen);
        edit.putBoolean(KEY_VIBRATION, settings.vibrationOn);
        edit.putBoolean(KEY_REMIND_NEW_APP, settings.remindNewApp);
        edit.apply();
    }

    public static void setPatternPwd(String patternPwd) {
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putString(KEY_PATTERN_PWD, patternPwd);
        edit.apply();
    }

    public static void setVibrationOn(boolean vibrationOn) {
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putBoolean(KEY_VIBRATION, vibrationOn);
        edit.apply();
    }


    private static final String KEY_OPEN_STATUS = "key_open_status";

    public static boolean isOpenStatus() {
        // Defaults to true when the key was never written.
        return getConfigPrefs().getBoolean(KEY_OPEN_STATUS, true);
    }

    public static void setOpenStatus(boolean openStatus) {
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putBoolean(KEY_OPEN_STATUS, openStatus);
        edit.apply();
    }

    public static LockSettings load() {
        // Each key falls back to the same default as its LockSettings field, so missing keys leave
        // the object as constructed.
        LockSettings settings = new LockSettings();
        SharedPreferences prefs = getConfigPrefs();
        settings.pwdType = prefs.getInt(KEY_CURRENT_PWD_TYPE, 1);
        settings.patternPwd = prefs.getString(KEY_PATTERN_PWD, "");
        settings.numberPwd = prefs.getString(KEY_NUMBER_PWD, "");
        settings.fingerprintOpen = prefs.getBoolean(KEY_IS_OPEN_FINGERPRINT, false);
        settings.vibrationOn = prefs.getBoolean(KEY_VIBRATION, true);
        settings.remindNewApp = prefs.getBoolean(KEY_REMIND_NEW_APP, true);
        return settings;
    }

    public static void setPwdType(int type) {
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putInt(KEY_CURRENT_PWD_TYPE, type);
        edit.apply();
    }

    public static void setNumberPwd(String pwd) {
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putString(KEY_NUMBER_PWD, pwd);
        edit.apply();
    }

    public static void setFingerprintOpen(boolean open) {
        SharedPreferences.Editor edit = getConfigPrefs().edit();
        edit.putBoolean(KEY_IS_OPEN_FINGERPRINT, open);
        edit.apply();
    }
}
