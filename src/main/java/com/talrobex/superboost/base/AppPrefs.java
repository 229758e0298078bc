/*
 * Names the preference keys and the preference file used by the app, and reads install and update
 * state from that file through SharedPrefs. All three getters read SP_APP_FILE and treat a missing
 * value as 0.
 */
package com.talrobex.superboost.base;

import com.talrobex.superboost.util.pref.SharedPrefs;

import java.util.concurrent.TimeUnit;

public class AppPrefs {
    //日常推送SP
    public static final String SP_DAILY_NOTIFY_SUCC_TIME = "sp_report_daily_notify_succ_timestamp";
    public static final String SP_DAILY_NOTIFY_FAILED_TIME = "sp_report_daily_notify_failed_timestamp";

    /**
     * The three cache-report keys below append a suffix to this prefix, e.g.
     * sp_cache_report_prefix_app_open.
     */
    public static final String SP_CACHE_REPORT_PREFIX = "sp_cache_report_prefix_";

    public static final String SP_CACHE_REPORT_NEW_INSTALL = SP_CACHE_REPORT_PREFIX + "app_new_install";
    public static final String SP_CACHE_REPORT_UPDATE = SP_CACHE_REPORT_PREFIX + "app_update";
    public static final String SP_CACHE_REPORT_OPEN = SP_CACHE_REPORT_PREFIX + "app_open";

    public static final String SP_APP_FILE = "sp_app_file";           //存放xml文件名
    public static final String SP_APP_NEW_INSTALL = "sp_app_new_install";
    public static final String SP_APP_UPDATE = "sp_app_update";
    public static final String SP_APP_INSTALL_TIME = "sp_app_install_time";
    public static final String SP_APP_LAST_UPDATE_TIME = "sp_app_last_update_time";

    public static final String SP_APP_OLD_VERSION = "sp_app_old_version";
    public static final String APP_VERSION_LINK_FILE = "app_version_link.file";

    public static final String FROM_SHORTCUT = "from_shortcut";

    public static final String FROM_SHORTCUT_DUALSPACE_SELF_UPDATE = "from_shortcut_dualspace_self_update_enable";

    /**
     * 获取app安装时间
     */
    public static long getInstallTime() {
        return SharedPrefs.getLong(AppPrefs.SP_APP_INSTALL_TIME, 0, AppPrefs.SP_APP_FILE);
    }

    /**
     * 是否是升级
     */
    public static boolean isUpdated() {
        // Any stored last-update time above 0 counts; the default 0 means no update was recorded.
        return SharedPrefs.getLong(AppPrefs.SP_APP_LAST_UPDATE_TIME, 0, AppPrefs.SP_APP_FILE) > 0;
    }

    /**
     * 是否是新的安装（安装不足24小时）
     */
    public static boolean isNewInstall() {
        // A missing install time reads as 0, so the difference is the whole current epoch time and
        // the result is false. Installed 10 hours ago: 36,000,000 ms < 86,400,000 ms, so true.
        return System.currentTimeMillis() - SharedPrefs.getLong(AppPrefs.SP_APP_INSTALL_TIME, 0, AppPrefs.SP_APP_FILE) < TimeUnit.HOURS.toMillis(24);
    }
}
