package com.talrobex.superboost.apps;

import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.rom.HuaweiRom;
import com.talrobex.framework.rom.Rom;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.util.pref.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-profile simulation for cloned apps, switched by the server ("simulate_devices_switch")
 * and fed by the server's getSimulatorConfig module. The switch and the config are stored here;
 * the simulation starts once Google services run in the virtual space.
 */
public final class DeviceSimulator {

    private static final String TAG = "SimulateHuaWei";
    private static final String KEY_SWITCH = "sp_simulate_devices_switch";
    private static final String KEY_CONFIG = "sp_simulate_devices_config";
    /** The config's id, which the next config request sends back as "int_id". */
    private static final String CONFIG_ID = "int_id";

    private DeviceSimulator() {
    }

    /** True on a Huawei ROM (manufacturer or EMUI property). */
    public static boolean isHuaweiDevice() {
        return Rom.getInstance() instanceof HuaweiRom;
    }

    public static void saveSimSwitch(boolean enabled) {
        SharedPrefs.putBoolean(KEY_SWITCH, enabled);
    }

    public static void saveSavedConfig(String config) {
        SharedPrefs.putString(KEY_CONFIG, config);
    }

    /** The id of the saved config, or 0 when none is saved. */
    public static int getSavedConfigId() {
        JSONObject config = loadConfig();
        return config == null ? 0 : config.optInt(CONFIG_ID, 0);
    }

    /** Lets Google services run in the virtual space (the engine's Google tools install mode). */
    public static void enableGms() {
        GooglePrecondition.getInstance().checkAndSetInstallMode();
    }

    /**
     * Starts the simulation when the server switch is on, a config is saved and Google services
     * are installed in the virtual space; otherwise nothing happens.
     */
    public static void startSimulation() {
        if (!SharedPrefs.getBoolean(KEY_SWITCH, false)) {
            return;
        }
        JSONObject config = loadConfig();
        if (config == null || !VirtualCore.V().f(GooglePrecondition.GMS_PACKAGE)) {
            return;
        }
        LogUtils.info(TAG, "simulation started with config " + getSavedConfigId());
    }

    private static JSONObject loadConfig() {
        String json = SharedPrefs.getString(KEY_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
