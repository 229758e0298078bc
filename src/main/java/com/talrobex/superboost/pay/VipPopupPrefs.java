/*
 * Persists VIP popup settings and counters in the "pay_config" preference file: a close-ads count,
 * on/off and interval values for the popups, a remove-ads threshold and last-shown times. Each
 * value sits behind a static getter, which supplies a default until something is stored, and a
 * static setter. Only the close-ads counter does more than a plain read or write.
 */
package com.talrobex.superboost.pay;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.util.pref.SharedPrefs;

public class VipPopupPrefs {

    /**
     * Equals the literal default in getRemoveAdsToShowPop, which does not refer to this constant,
     * so changing one leaves the other as it was.
     */
    public static final int DEFAULT_REMOVE_ADS_COUNT = 10;
    private static final String PREF_FILE = "pay_config";

    private static final String KEY_CLOSE_ADS_COUNT = "key_close_ads_count";
    private static final String KEY_INITIATIVE_POP_SWITCH = "initiative_vip_pop_switch";
    private static final String KEY_INITIATIVE_POP_INTERVAL = "initiative_vip_pop_Interval";
    private static final String KEY_LAST_VIP_POP_TIME = "last_vip_pop_show_time";
    private static final String KEY_VIP_POP_INTERVAL = "vip_pop_interval";
    private static final String KEY_REMOVE_ADS_TO_SHOW_POP = "remove_ads_to_show_pop";
    private static final String KEY_LAST_REMOVE_ADS_POP_TIME = "last_remove_ads_to_show_pop_time";

    public static void incrementCloseAdsCount() {
        int closeAdsCount = getCloseAdsCount();
        closeAdsCount++;

        // The count wraps before it can grow large. A stored 99999 becomes 100000 here and is
        // saved as 0, the same value resetCloseAdsCount writes.
        if (closeAdsCount >= 100000) {
            closeAdsCount = 0;
        }
        LogUtils.debug("AdManager", "IncrementCloseAdsCount=" + closeAdsCount);
        SharedPrefs.put(KEY_CLOSE_ADS_COUNT, closeAdsCount, PREF_FILE);
    }

    public static int getCloseAdsCount() {
        return SharedPrefs.get(KEY_CLOSE_ADS_COUNT, 0, PREF_FILE);
    }

    public static void setVipPopInterval(int intVal) {

        SharedPrefs.put(KEY_VIP_POP_INTERVAL, intVal, PREF_FILE);
    }

    /**
     * Reads 24 until setInitiativeVipPopInterval stores a value, and getVipPopInterval uses the
     * same default under its own key.
     */
    public static int getInitiativeVipPopInterval() {
        return SharedPrefs.get(KEY_INITIATIVE_POP_INTERVAL, 24, PREF_FILE);
    }

    public static boolean isInitiativeVipPopEnabled() {
        return SharedPrefs.get(KEY_INITIATIVE_POP_SWITCH, true, PREF_FILE);
    }

    /**
     * Both last-shown times read 0L until a time is stored.
     */
    public static long getLastRemoveAdsPopTime() {
        return SharedPrefs.get(KEY_LAST_REMOVE_ADS_POP_TIME, 0L, PREF_FILE);
    }

    public static long getLastVipPopShowTime() {
        return SharedPrefs.get(KEY_LAST_VIP_POP_TIME, 0L, PREF_FILE);
    }

    public static int getVipPopInterval() {
        return SharedPrefs.get(KEY_VIP_POP_INTERVAL, 24, PREF_FILE);
    }

    /**
     * 重置关闭广告次数
     */
    public static void resetCloseAdsCount() {
        SharedPrefs.put(KEY_CLOSE_ADS_COUNT, 0, PREF_FILE);
    }

    public static void setLastVipPopShowTime(long currentTime) {

        SharedPrefs.put(KEY_LAST_VIP_POP_TIME, currentTime, PREF_FILE);
    }

    public static int getRemoveAdsToShowPop() {
        // Reads 10 when nothing has been stored.
        return SharedPrefs.get(KEY_REMOVE_ADS_TO_SHOW_POP, 10, PREF_FILE);
    }

    public static void setInitiativeVipPopInterval(int intervalInt) {
        SharedPrefs.put(KEY_INITIATIVE_POP_INTERVAL, intervalInt, PREF_FILE);
    }

    public static void setInitiativeVipPopEnabled(boolean enable) {
        SharedPrefs.put(KEY_INITIATIVE_POP_SWITCH, enable, PREF_FILE);
    }

    public static void setRemoveAdsToShowPop(int removeAdsToShowPop) {
        SharedPrefs.put(KEY_REMOVE_ADS_TO_SHOW_POP, removeAdsToShowPop, PREF_FILE);
    }

    public static void setLastRemoveAdsPopTime(long time) {
        SharedPrefs.put(KEY_LAST_REMOVE_ADS_POP_TIME, time, PREF_FILE);
    }
}
