/*
 * Handles the install-referrer broadcast. It reports the raw referrer extra as an app_env event.
 * It then parses the referrer as a query string and, if a utm_source value is present, reports
 * that value as the install channel. It stops early on a null intent or an empty referrer.
 */
package com.talrobex.superboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talrobex.superboost.util.statistics.StatisticsManager;

/**
 * 接收安装来源广播，统计 referrer，并解析 utm_source 渠道值做统计
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    public static final String TAG = "InstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        StatisticsManager.getInstance().sendWithExtra("app_env", "app_new_install_referrer", referrer, false);
        // Adding the "?" prefix lets Uri read the bare referrer as a query, so
        // "utm_source=a&utm_medium=b" gives utm_source "a".
        Uri url = Uri.parse("?" + referrer);
        String utm_source = url.getQueryParameter("utm_source");
        if (TextUtils.isEmpty(utm_source)) {
            return;
        }
        StatisticsManager.getInstance().sendWithExtra("app_env", "app_new_install_channel", utm_source, true);
    }
}
