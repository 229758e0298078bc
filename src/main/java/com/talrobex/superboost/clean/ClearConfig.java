/*
 * Stores the cleaning schedule and the recommendation switches in SharedPrefs through static
 * getters and setters, and decides from them whether an inside or outside clean is due. The two
 * nested ApiModule classes read server responses and write their values through those same
 * setters. The due checks therefore use whatever the last successful response supplied, or the
 * defaults of 3 days and 500 when nothing was stored. Stored times are subtracted from
 * System.currentTimeMillis(), so an unset time, which reads as 0, counts as long past.
 */
package com.talrobex.superboost.clean;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppUtils;
import com.talrobex.superboost.base.AppPrefs;
import com.talrobex.superboost.net.ApiModule;
import com.talrobex.superboost.util.pref.SharedPrefs;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ClearConfig {

    /**
     * Each key is read and written only by its matching accessor pair below, so renaming one
     * leaves any value already stored under the old key unread.
     */
    private static final String KEY_OUTSIDE_CLEAR_THRESHOLD = "outside_clear_threshold";
    private static final String KEY_LAST_IN_CLEAR_TIME = "last_in_clear_time";
    private static final String KEY_LAST_OUT_CLEAR_TIME = "last_out_clear_time";
    private static final String KEY_LAST_POP_OUT_CLEAR_TIME = "last_pop_out_clear_time";
    private static final String KEY_INSIDE_CLEAR_INTERVAL_DAYS = "inside_clear_interval_days";
    private static final String KEY_OUTSIDE_CLEAR_INTERVAL_DAYS = "outside_clear_interval_days";
    private static final String KEY_OUTSIZE_CLEAR_CREATE_SHORTCUT = "outsize_clear_create_shortcut";

    /**
     * 清扫推荐的键值
     */
    private static final String KEY_INNER_CLEAN_RECOMMEND_SHOW = "inner_clean_recommend_show";
    private static final String KEY_OUTSIDE_CLEAN_RECOMMEND_SHOW = "outside_clean_recommend_show";

    /**
     * 清理的来源
     */
    public static final int FROM_DEFAULT = 0x1;
    public static final String FROM_KEY = "from";
    public static final String FROM_EXIT_APP_CLICK = "from_exit_app_click";
    public static final String FROM_UNLOCK_CLICK = "from_unlock_click";
    public static final String FROM_SHORTCUT = "from_shortcut";

    /**
     * Fallback returned when no interval was stored, and substituted by the interval setters for
     * zero or negative input.
     */
    private static final int DEFAULT_INTERVAL_DAYS = 3;
    /**
     * Fallback returned by getOutsideClearThreshold when no value was stored; a server value, even
     * 0, replaces it.
     */
    private static final int DEFAULT_THRESHOLD = 500;

    public static void setLastInClearTime(long time) {
        SharedPrefs.putLong(KEY_LAST_IN_CLEAR_TIME, time);
    }

    public static void setLastOutClearTime(long time) {
        SharedPrefs.putLong(KEY_LAST_OUT_CLEAR_TIME, time);
    }

    public static void setLastPopOutClearTime(long time) {
        SharedPrefs.putLong(KEY_LAST_POP_OUT_CLEAR_TIME, time);
    }

    public static void setOutsideClearThreshold(long threshold) {
        SharedPrefs.putLong(KEY_OUTSIDE_CLEAR_THRESHOLD, threshold);
    }

    public static int getInsideClearIntervalDays() {
        return SharedPrefs.getInt(KEY_INSIDE_CLEAR_INTERVAL_DAYS, DEFAULT_INTERVAL_DAYS);
    }


    public static long getLastInClearTime() {
        return SharedPrefs.getLong(KEY_LAST_IN_CLEAR_TIME, 0L);
    }

    public static long getLastOutClearTime() {
        return SharedPrefs.getLong(KEY_LAST_OUT_CLEAR_TIME, 0L);
    }

    public static long getLastPopOutClearTime() {
        return SharedPrefs.getLong(KEY_LAST_POP_OUT_CLEAR_TIME, 0L);
    }


    public static boolean getOutsideCleanRecommendShow() {
        return SharedPrefs.getBoolean(KEY_OUTSIDE_CLEAN_RECOMMEND_SHOW, false);
    }

    public static int getOutsideClearIntervalDays() {
        return SharedPrefs.getInt(KEY_OUTSIDE_CLEAR_INTERVAL_DAYS, DEFAULT_INTERVAL_DAYS);
    }

    public static long getOutsideClearThreshold() {
        return SharedPrefs.getLong(KEY_OUTSIDE_CLEAR_THRESHOLD, (long) DEFAULT_THRESHOLD);
    }

    public static void enableOutsideClearShortcut() {
        SharedPrefs.putBoolean(KEY_OUTSIZE_CLEAR_CREATE_SHORTCUT, true);
    }

    public static void setInsideClearIntervalDays(int insideClearIntervalDays) {
        // Zero or negative input stores 3 instead, so a response that lacks the field, which
        // optInt reads as 0, still leaves a usable interval.
        SharedPrefs.putInt(KEY_INSIDE_CLEAR_INTERVAL_DAYS, insideClearIntervalDays <= 0 ? DEFAULT_INTERVAL_DAYS : insideClearIntervalDays);
    }

    public static void setOutsideClearIntervalDays(int outsideClearIntervalDays) {
        SharedPrefs.putInt(KEY_OUTSIDE_CLEAR_INTERVAL_DAYS, outsideClearIntervalDays <= 0 ? DEFAULT_INTERVAL_DAYS : outsideClearIntervalDays);
    }

    public static boolean getOutsideClearCreateShortcut() {
        return SharedPrefs.getBoolean(KEY_OUTSIZE_CLEAR_CREATE_SHORTCUT, false);
    }

    public static boolean getInnerCleanRecommendShow() {
        return SharedPrefs.getBoolean(KEY_INNER_CLEAN_RECOMMEND_SHOW, false);
    }

    public static void setInnerCleanRecommendShow(boolean show) {
        SharedPrefs.putBoolean(KEY_INNER_CLEAN_RECOMMEND_SHOW, show);
    }

    public static void setOutsideCleanRecommendShow(boolean show) {
        SharedPrefs.putBoolean(KEY_OUTSIDE_CLEAN_RECOMMEND_SHOW, show);
    }


    /**
     * 内部清理是否到期
     */
    public static boolean isInsideClearDue() {
        int intervalDays = getInsideClearIntervalDays();
        long lastInClearTime = getLastInClearTime();
        long currentTime = System.currentTimeMillis();
        // The clean is due only when the install is not new and at least intervalDays have passed
        // since the last inside clear. For example, with 3 days (259,200,000 ms) and a clear 2
        // days ago, the difference is below the limit and the result is false. A stored time of 0
        // makes the clean due on the first check after the new-install state ends.
        return !(AppPrefs.isNewInstall() || currentTime - lastInClearTime < TimeUnit.DAYS.toMillis(intervalDays));
    }

    /**
     * 外部清理是否到期
     */
    public static boolean isOutsideClearDue() {
        int interValDays = getOutsideClearIntervalDays();
        long lastPopOutTime = getLastPopOutClearTime();
        long lastOutSideTime = getLastOutClearTime();

        long currentTime = System.currentTimeMillis();
        // The clean is due only when every test fails: the install is not new, the app is not in
        // the foreground, a full day has passed since the last outside clear, and intervalDays
        // have passed since the last pop-out. With interval 3, an outside clear 30 hours ago and a
        // pop-out 2 days ago, the last test still holds, so the result is false.
        return !(AppPrefs.isNewInstall() || AppUtils.isAppInForeground()
                || currentTime - lastOutSideTime < TimeUnit.DAYS.toMillis(1)
                || currentTime - lastPopOutTime < TimeUnit.DAYS.toMillis(interValDays));
    }



    /**
     * 国际用户的垃圾清理推荐的位置读取
     */
    public static class ClearRecommendModule implements ApiModule {

        public static final String CONFIG_KEY = "getGuojiLajiqingliTuijianConfig";

        @Override
        public JSONObject getPostData() {
            // The request carries no parameters, only an empty JSON object.
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            // Results apply only when success is true and errno is 0; a response without
            // "errno" also reads as 0.
            if (success && response != null && response.optInt("errno") == 0) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    // An absent or empty data object leaves both stored switches unchanged.
                    if (data != null && data.length() > 0) {
                        // A missing field reads as false, so every non-empty data object
                        // overwrites both switches, not only the fields it contains.
                        boolean isInnerShow = data.optBoolean("is_inner_open");
                        setInnerCleanRecommendShow(isInnerShow);
                        boolean outsizeShow = data.optBoolean("is_outer_open");
                        setOutsideCleanRecommendShow(outsizeShow);
                    }
                } catch (Throwable e) {
                    LogUtils.error(CONFIG_KEY, e);
                }
            }
            // True is returned on every path, including failed requests and parse errors, which
            // are only logged.
            return true;
        }

        @Override
        public String getModuleName() {
            return CONFIG_KEY;
        }
    }



    /**
     * 国际用户清理配置
     */
    public static class ClearConfigModule implements ApiModule {

        private static final String TAG = "ClearConfigModule";
        public static final String CONFIG_KEY = "getGuojiLajiqingliConfig";

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null && response.optInt("errno") == 0) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        // optInt gives 0 for a missing field; the threshold stores that 0 as it
                        // is, while the two interval setters turn 0 into the 3-day default.
                        long threshold = data.optInt("waibu_qingli_fazhi");
                        int outsideDaysInterval = data.optInt("waibu_jiange_tianshu");
                        int insideDaysInterval = data.optInt("neibu_jiange_tianshu");
                        ClearConfig.setOutsideClearThreshold(threshold);
                        ClearConfig.setOutsideClearIntervalDays(outsideDaysInterval);
                        ClearConfig.setInsideClearIntervalDays(insideDaysInterval);
                    }
                } catch (Throwable e) {
                    LogUtils.error(CONFIG_KEY, e);
                }
            }
            // As in the recommendation module, true is returned whatever the outcome.
            return true;
        }

        @Override
        public String getModuleName() {
            return CONFIG_KEY;
        }
    }


}
