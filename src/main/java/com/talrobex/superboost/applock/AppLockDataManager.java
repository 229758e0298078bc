/*
 * Keeps the app-lock settings in memory as one LockSettings object and writes every change through
 * LockPrefs, with a few lock flags kept in AppSettings. The object is loaded lazily by loadSetting
 * or getSetting. Most getters and setters read or write its fields directly, so loadSetting must
 * have run first (AppLockManager.init calls it), or they throw NullPointerException. isLockActive
 * combines the LockPrefs open switch, the AppSettings lock-enabled flag and hasPassword to decide
 * whether the lock applies.
 */
package com.talrobex.superboost.applock;

import android.text.TextUtils;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.applock.i.LockPrefs;
import com.talrobex.superboost.applock.i.LockSettings;

public class AppLockDataManager {

    private LockSettings setting;

    /**
     * Hold the passwords that clearSetting wipes, captured just before it empties them; both are
     * null until clearSetting runs.
     */
    public String previousNumberPassword;
    public String previousPatternPassword;

    private static class InstanceHolder {
        final static AppLockDataManager INSTANCE = new AppLockDataManager();
    }

    public static AppLockDataManager getInstance() {
        return AppLockDataManager.InstanceHolder.INSTANCE;
    }

    /**
     * A null argument is ignored, leaving the cached object and the stored values unchanged;
     * otherwise the object replaces the cached one and is saved whole.
     */
    public void setSetting(LockSettings setting) {
        if (setting == null) {
            return;
        }
        this.setting = setting;
        LockPrefs.save(setting);
    }

    public LockSettings getSetting() {
        if (setting == null) {
            loadSetting();
        }
        return setting;
    }


    public int getLockType() {
        return setting.pwdType;
    }

    /**
     * 熄屏更新锁屏状态
     */
    public void updateScreenLock(boolean isLocked) {
        // Acts only when the lock's open switch in LockPrefs is on; when the switch is off, the
        // AppSettings flag keeps its old value.
        if (LockPrefs.isOpenStatus()) {
            AppSettings.setCurrentLockTypeEnable(isLocked);
        }
    }

    /**
     * Reads fingerprintOpen, the same field setLockEnabled writes.
     */
    public boolean isLockEnabled() {
        return setting.fingerprintOpen;
    }


    public void setLockEnabled(boolean isLockEnabled) {
        setting.fingerprintOpen = isLockEnabled;
        LockPrefs.setFingerprintOpen(isLockEnabled);
    }


    public boolean isAutoLockEnabled() {
        return setting.vibrationOn;
    }

    public void setLockType(int lockType) {
        setting.pwdType = lockType;
        LockPrefs.setPwdType(lockType);
    }

    public String getPatternPassword() {
        if (setting == null) {
            return "";
        }
        return setting.patternPwd;
    }

    public boolean hasPassword() {
        // True when either password is non-empty; both getters give an empty value while no
        // setting is loaded, so this is false before loadSetting.
        return (!TextUtils.isEmpty(getPatternPassword())) || !TextUtils.isEmpty(getNumberPassword());
    }

    public String getNumberPassword() {
        if (setting == null) {
            return "";
        }
        return setting.numberPwd;
    }

    public void loadSetting() {
        // Loads from LockPrefs only when nothing is cached, so repeated calls keep the in-memory
        // object. If loading yields null, a default LockSettings is used so that later field
        // access does not fail.
        if (setting == null) {
            setting = LockPrefs.load();
        }
        if (setting == null) {
            LogUtils.error("AppLockDataMgr", "LockSpUtil.getAppLockSetting() failure");
            setting = new LockSettings();
        }
    }

    public boolean isLockOnExit() {
        return setting.remindNewApp;
    }

    public void setLockOnExit(boolean isLockOnExit) {
        setting.remindNewApp = isLockOnExit;
        LockPrefs.setRemindNewApp(isLockOnExit);
    }

    public boolean isLockActive() {
        // 判断通用开关：  true表示开
        boolean isLockOpen = LockPrefs.isOpenStatus();
        if (!isLockOpen) {
            return false;
        }
        // 判断当前锁定状态是否可用
        if (!AppSettings.isCurrentLockTypeEnable()) {
            return false;
        }
        // 判断密码是否设定
        boolean isPasswordReady = hasPassword();
        return isPasswordReady;
    }

    public void clearSetting() {
        LogUtils.debug("AppLockDataMgr", "====clear app lock setting====");
        AppSettings.setLockTimeType(1);
        // Passwords are copied before the setters below empty them, so callers can still read them
        // after the reset. setLockEnabled(false) at the end clears fingerprintOpen.
        previousNumberPassword = getNumberPassword();
        previousPatternPassword = getPatternPassword();
        setNumberPassword("");
        setPatternPassword("");
        LockPrefs.setOpenStatus(false);
        AppSettings.setRetrieveEmail("");
        setLockEnabled(false);
    }

    public void setPatternPassword(String password) {
        setting.patternPwd = password;
        LockPrefs.setPatternPwd(password);
    }

    public void setNumberPassword(String numberPassword) {
        setting.numberPwd = numberPassword;
        LockPrefs.setNumberPwd(numberPassword);
    }

    public void setAutoLockEnabled(boolean isAutoLockEnabled) {
        setting.vibrationOn = isAutoLockEnabled;
        LockPrefs.setVibrationOn(isAutoLockEnabled);
    }

    private AppLockDataManager() {
    }
}
