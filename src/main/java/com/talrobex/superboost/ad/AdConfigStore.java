/*
 * Reads and writes each scene's ad rule JSON and its last-show timestamp in one separate
 * preferences file. Both keys are a fixed prefix plus the scene name.
 */
package com.talrobex.superboost.ad;

import android.text.TextUtils;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.util.GsonUtils;
import com.talrobex.superboost.util.pref.SharedPrefs;

/**
 * <pre>
 * 广告配置和上次展示时间的存取
 * </pre>
 */
public class AdConfigStore {
    private static final String LAST_SHOW_KEY_PREFIX = "key_ad_last_show_time_prefix_";
    private static final String CONFIG_KEY_PREFIX = "key_ad_config_prefix_";
    private static final String CONFIG_FILE = "ads_file_config.cfg";

    public static AdConfig getConfig(String scene) {

        // An absent key reads as an empty string, so the caller gets a switched-off default
        // instead of a parsed config.
        String json = SharedPrefs.getString(CONFIG_KEY_PREFIX + scene, "", CONFIG_FILE);
        if (TextUtils.isEmpty(json)) {
            return AdConfig.createDefault(scene);
        } else {
            return GsonUtils.fromJson(json, AdConfig.class);
        }
    }

    public static void saveConfig(String scene, String ruleDesc) {
        LogUtils.info("AdManager", scene, ruleDesc);
        // Empty rules are dropped, so the config already stored for the scene stays in effect.
        if (!TextUtils.isEmpty(ruleDesc)) {
            SharedPrefs.putString(CONFIG_KEY_PREFIX + scene, ruleDesc, CONFIG_FILE);
        }
    }

    public static void saveLastShowTime(String scene, long currtime) {
        SharedPrefs.putLong(LAST_SHOW_KEY_PREFIX + scene, currtime, CONFIG_FILE);
    }

    public static long getLastShowTime(String scene) {
        // 0 means the scene has never shown an ad, so the elapsed time is measured from the epoch
        // and passes typical intervals.
        return SharedPrefs.getLong(LAST_SHOW_KEY_PREFIX + scene, 0L, CONFIG_FILE);

    }
}
