/*
 * Holds app-wide constants and process-wide locale values. When the class is first initialized,
 * e.g. on first use of a non-constant member, the static block fills languageCode and then
 * countryCode from the running application's configuration and telephony service. That
 * initialization must therefore happen after SuperBoostApplication.getInstance() can return the
 * application. isChineseLocale reads the configuration again on each call instead of using the
 * cached fields, and the nested interfaces group fixed size, time and path values.
 */
package com.talrobex.superboost.base;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.util.RtlUtils;

import java.io.File;
import java.util.Locale;

public class AppConfig {
    public static final int RETRY_COUNT = 10;
    public static final String APP_NAME = "superboost";
    public static String languageCode;
    public static String countryCode;
    public static boolean isChineseSimplified;
    public static String channelName = "superboost__huawei";

    static {
        initLanguage();
        initCountry();
    }

    /**
     * When the telephony service is missing, countryCode stays null. Otherwise the SIM country is
     * used, and an empty one falls back to the default locale's country. The result is upper-cased
     * again so both sources end in the same case, e.g. "us" becomes "US".
     */
    private static void initCountry() {
        TelephonyManager tm = (TelephonyManager) SuperBoostApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        countryCode = tm.getSimCountryIso().toUpperCase(Locale.ROOT);
        countryCode = TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry() : countryCode;
        countryCode = countryCode.toUpperCase(Locale.ROOT);
    }

    private static void initLanguage() {
        // Reads the legacy locale field of the current configuration; an empty language falls back
        // to English's code, "en".
        languageCode = SuperBoostApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = Locale.ENGLISH.getLanguage();
        }
    }

    public static boolean isFlagEnabled() {
        return RtlUtils.isRtl();
    }

    public static boolean isChineseLocale() {
        Locale current;
        // From API 24 the first entry of the configuration's locale list is taken; older releases
        // only have the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            current = SuperBoostApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            current = SuperBoostApplication.getInstance().getResources().getConfiguration().locale;

        }
        if (current != null) {
            String curLanguage = current.getLanguage();
            // toString() carries language, country and script together, e.g. "zh_CN_#Hans" or
            // "zh_HK", so the contains checks below match any of those parts.
            String locale = current.toString();
            // A "zh" locale returns true unless it is marked Hant, TW or HK. Hans is checked first,
            // so "zh_TW_#Hans" counts as simplified.
            if (TextUtils.equals(curLanguage, "zh")) {
                boolean isSimplified = locale.contains("Hans");
                if (isSimplified) {
                    return true;
                }
                boolean isChineseTraditional = locale.contains("Hant");
                if (isChineseTraditional) {
                    return false;
                }
                boolean isTaiwan = locale.contains("TW");
                if (isTaiwan) {
                    return false;
                }
                boolean isHK = locale.contains("HK");
                if (isHK) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 字符容量常量表
     */
    public interface SizeConstants {
        /**
         * 1024 × 1024 bytes.
         */
        long MEGABYTE = 1048576L;    // 1MB
    }

    /**
     * 时间常量表
     */
    public interface TimeConstants {
        long MILLIS_PER_SECOND = 1000L;              // 1秒的毫秒数
        /**
         * Each value builds on the one above: 60 × 1000, 60 × 60000, 24 × 3600000.
         */
        long MILLIS_PER_MINUTE = 60000L;             // 1分钟的毫秒数
        long MILLIS_PER_HOUR = 3600000L;             // 1小时的毫秒数
        long MILLIS_PER_DAY = 86400000L;             // 1天的毫秒数
    }

    /**
     * 路径常量表
     */
    public interface PathConstants {
        String APP_DIR_NAME = AppConfig.APP_NAME;
        /**
         * Relative paths under the app directory name, e.g. "superboost/log" where the separator
         * is '/'; the base directory is not chosen here.
         */
        String LOG_DIR = APP_DIR_NAME + File.separator + "log";
        String CRASH_DIR = APP_DIR_NAME + File.separator + "crash";
        String APK_DIR = APP_DIR_NAME + File.separator + "apk";
    }

}
