/*
 * Represents one statistics event sent as an HTTP GET whose query carries the caller's action and
 * type, device and build fields, app config values and optional extras. StatisticsManager queues
 * these objects and calls send from its worker thread. send builds the URL through getUrl and
 * buildQuery, executes the call synchronously on the shared HttpClient client, and then lets
 * handleResult record the outcome in SharedPrefs. The constructors differ only in the extra
 * payload they set: none, one ex1 value or an array of values.
 */
package com.talrobex.superboost.util.statistics;

import android.os.Build;
import android.text.TextUtils;

import com.talrobex.framework.util.DateUtil;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.net.HttpClient;
import com.talrobex.superboost.util.DeviceId;
import com.talrobex.superboost.util.pref.SharedPrefs;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NormalStatRequest extends ReportTask {
    private static final String TAG = "NormalType";
    private static final String BASE_URL = "https://stats.example/stat";
    private static final String ENCODING = "UTF-8";
    /**
     * No constructor sets both ex1 and extraValues; buildQuery would give a non-empty ex1 priority
     * anyway.
     */
    private String action;
    private String ex1;
    private String type;
    private boolean reportEnabled;
    private String[] extraValues;

    public NormalStatRequest(String action, String type, boolean reportEnabled) {
        this.action = action;
        this.type = type;
        this.reportEnabled = reportEnabled;
    }

    public NormalStatRequest(String action, String type, String ex1, boolean reportEnabled) {
        this.action = action;
        this.type = type;
        this.ex1 = ex1;
        this.reportEnabled = reportEnabled;
    }

    public NormalStatRequest(String action, String type, String[] extraValues, boolean reportEnabled) {
        this.action = action;
        this.type = type;
        this.reportEnabled = reportEnabled;
        this.extraValues = extraValues;
    }

    /**
     * Every encoded value must be non-null, since URLEncoder.encode throws NullPointerException on
     * null. The catch returns null, although UTF-8 is a charset every Java platform must support.
     */
    private String buildQuery() {
        try {
            StringBuilder queryBuilder = new StringBuilder();

            queryBuilder.append("action=").append(URLEncoder.encode(action, ENCODING));
            queryBuilder.append("&appver=").append(URLEncoder.encode("50081", ENCODING));
            queryBuilder.append("&brand=").append(URLEncoder.encode(Build.BRAND, ENCODING));
            queryBuilder.append("&channel=").append(URLEncoder.encode(AppConfig.channelName, ENCODING));
            queryBuilder.append("&mid=").append(URLEncoder.encode(DeviceId.getMid(), ENCODING));
            queryBuilder.append("&model=").append(URLEncoder.encode(Build.MODEL, ENCODING));
            queryBuilder.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, ENCODING));
            queryBuilder.append("&sdk_int=").append(URLEncoder.encode(Build.VERSION.SDK_INT + "", ENCODING));
            queryBuilder.append("&type=").append(URLEncoder.encode(type, ENCODING));

            queryBuilder.append("&area=").append(URLEncoder.encode("apse", ENCODING));
            queryBuilder.append("&lang=").append(URLEncoder.encode(AppConfig.languageCode, ENCODING));
            queryBuilder.append("&user_country=").append(URLEncoder.encode(AppConfig.countryCode, ENCODING));

            if (!TextUtils.isEmpty(ex1)) {
                queryBuilder.append("&ex1=").append(URLEncoder.encode(ex1, ENCODING));
            } else if (extraValues != null && extraValues.length > 0) {
                for (int i = 0; i < extraValues.length; i++) {
                    // Extra values become ex1, ex2 and so on in array order; for example, {"a", "b
                    // b"} appends "&ex1=a&ex2=b+b" because URLEncoder turns spaces into plus
                    // signs.
                    queryBuilder.append("&ex" + (i + 1) + "=").append(URLEncoder.encode(extraValues[i], ENCODING));
                }
            }
            return queryBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getUrl() {
        String url = HttpClient.serverUrl(BASE_URL) + "?" + buildQuery();
        LogUtils.debug(TAG, "NormalType url :" + url);
        return url;
    }

    /**
     * Blocks on network I/O, so it must stay off the main thread; StatisticsManager reaches it
     * through flushQueue on its executor thread.
     */
    @Override
    public boolean send() {
        Response res = null;
        String url = getUrl();
        Request req = new Request.Builder().url(url).build();
        try {
            // If execute throws IOException, res stays null and the send counts as failed instead
            // of propagating.
            res = HttpClient.getClient().newCall(req).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean executeCmdResult = res != null && res.isSuccessful();
        if (res != null) {
            // Closing releases the response body and its connection; the success flag has already
            // been read.
            res.close();
        }
        handleResult(executeCmdResult);
        return executeCmdResult;
    }

    public String getAction() {
        return action;
    }

    public String getEx1() {
        return ex1;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores nothing unless the request was built with reportEnabled. For type service_alive, ex1
     * must parse as a yyyy-MM-dd date, and its epoch milliseconds become the success or failure
     * timestamp; a success also zeroes the failure timestamp. Any other type stores the boolean
     * under a key built from the action, so action app_open writes
     * sp_cache_report_prefix_app_open.
     */
    private void handleResult(boolean result) {
        if (!reportEnabled) {
            return;
        }
        if (TextUtils.equals("service_alive", type)) {
            if (result) {
                SharedPrefs.putLong("sp_report_daily_notify_succ_timestamp",
                        DateUtil.parse(ex1, "yyyy-MM-dd").getTime());
                SharedPrefs.putLong("sp_report_daily_notify_failed_timestamp", 0L);
            } else {
                SharedPrefs.putLong("sp_report_daily_notify_failed_timestamp",
                        DateUtil.parse(ex1, "yyyy-MM-dd").getTime());
            }
        } else {
            SharedPrefs.putBoolean("sp_cache_report_prefix_" + action, result);
        }
    }
}
