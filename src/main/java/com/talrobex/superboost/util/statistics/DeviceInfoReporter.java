/*
 * Builds Android Bundles describing the device and app for several report kinds through a lazily
 * created singleton. Each report method allocates a fresh Bundle, fills the shared keys through
 * putCommonParams, then adds its own keys, such as the formatted current date, a stored previous
 * version or a caller-given show state.
 */
package com.talrobex.superboost.util.statistics;

import android.os.Build;
import android.os.Bundle;

import com.talrobex.framework.util.DateUtil;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.util.DeviceId;
import com.talrobex.superboost.util.pref.SharedPrefs;

import java.util.Date;

public class DeviceInfoReporter {

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partly constructed instance; the lock is taken only while the field is still null.
     */
    private volatile static DeviceInfoReporter instance = null;
    public static final String SHOW_CACHE = "show_cache";
    public static final String SHOW_REAL = "show_real";

    private DeviceInfoReporter() {
        initialize();
    }

    private void initialize() {

    }

    /**
     * Writes the six keys every report shares: region and mid come from app config and DeviceId,
     * and the rest from android.os.Build. app_version is the same fixed number that
     * NormalStatRequest sends as appver.
     */
    private void putCommonParams(Bundle rb) {
        rb.putString("region", AppConfig.countryCode);
        rb.putString("android_version", Build.VERSION.RELEASE);
        rb.putInt("app_version", 50081);
        rb.putString("mid", DeviceId.getMid());
        rb.putString("brand", Build.BRAND);
        rb.putString("model", Build.MODEL);
    }

    public static DeviceInfoReporter getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoReporter.class) {
                if (instance == null) {
                    instance = new DeviceInfoReporter();
                }
            }
        }
        return instance;
    }

    public void reportOpen() {
        Bundle rb = new Bundle();
        putCommonParams(rb);
    }


    public void reportInstall() {
        Bundle rb = new Bundle();
        putCommonParams(rb);
        rb.putString("date", DateUtil.format(new Date()));
    }

    public void reportDaily() {
        Bundle rb = new Bundle();
        putCommonParams(rb);
        rb.putString("date", DateUtil.format(new Date()));
    }

    public void reportOldVersion() {
        Bundle rb = new Bundle();
        putCommonParams(rb);
        // Falls back to 0 when nothing is stored under that key in that preferences file.
        int v = SharedPrefs.getInt("sp_app_update", 0, "sp_app_file");
        rb.putInt("old_version", v);
    }

    public void reportLaunch() {
        Bundle rb = new Bundle();
        putCommonParams(rb);
    }

    public void reportShowState(String state) {
        Bundle rb = new Bundle();
        putCommonParams(rb);
        rb.putString("show_state", state);
    }
}
