package com.talrobex.superboost.report;

import android.text.TextUtils;

import com.talrobex.framework.util.DateUtil;
import com.talrobex.superboost.base.AppPrefs;
import com.talrobex.superboost.util.pref.SharedPrefs;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.Date;

/**
 * Reports that must reach the server at least once: on start it sends again the install, update
 * and open reports whose last attempt failed (NormalStatRequest stores each outcome under
 * AppPrefs.SP_CACHE_REPORT_PREFIX + action), and the daily "service_alive" report when today's
 * has not gone out yet.
 */
public class ReportManager {

    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void start() {
        retryIfFailed(AppPrefs.SP_CACHE_REPORT_NEW_INSTALL, StatisticsManager.AppEnvEvents.APP_NEW_INSTALL);
        retryIfFailed(AppPrefs.SP_CACHE_REPORT_UPDATE, StatisticsManager.AppEnvEvents.APP_UPDATE);
        retryIfFailed(AppPrefs.SP_CACHE_REPORT_OPEN, StatisticsManager.AppEnvEvents.APP_OPEN);
        reportDailyAlive();
    }

    /** A stored false means the last attempt failed; a missing key means nothing is pending. */
    private void retryIfFailed(String key, String action) {
        if (!SharedPrefs.getBoolean(key, true)) {
            StatisticsManager.getInstance().sendNormal(StatisticsManager.AppEnvEvents.APP_ENV, action, true);
        }
    }

    /** Sends today's service_alive report unless the last successful one was sent today. */
    private void reportDailyAlive() {
        String today = DateUtil.format(new Date());
        long lastSuccess = SharedPrefs.getLong(AppPrefs.SP_DAILY_NOTIFY_SUCC_TIME, 0L);
        if (lastSuccess > 0 && TextUtils.equals(today, DateUtil.format(new Date(lastSuccess)))) {
            return;
        }
        StatisticsManager.getInstance().sendWithExtra(StatisticsManager.ServiceAliveEvents.SERVICE_ALIVE,
                StatisticsManager.ServiceAliveEvents.SERVICE, today, true);
    }
}
