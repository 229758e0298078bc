/*
 * Sends the user to another app or to a store page for it. Each entry point checks with
 * AppUtils.isAppInstalled whether a target is present, then either starts its launch intent or
 * falls back to a store or web URL, and every store or URL path ends in an ACTION_VIEW intent.
 * openAppMarket picks a store in a fixed order: Huawei market, then Google Play, then the
 * AppGallery web page. The class holds no state, so its methods can be called in any order.
 */
package com.talrobex.superboost.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talrobex.framework.util.AppUtils;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.AppConfig;

public class AppLauncher {

    public static final String SUPERCLEAN_PACKAGE = "com.talrobex.superclean";
    public static final String HUAWEI_APP_MARKET_PACKAGE = "com.huawei.appmarket";
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private static final String HUAWEI_BRAND = "huawei";
    public static final String HUAWEI_APP_GALLERY_URL =
            "https://appgallery.huawei.com/#/app/APPGALLERY_APP_ID";

    public static boolean isSuperCleanInstalled() {
        return AppUtils.isAppInstalled(SUPERCLEAN_PACKAGE);
    }

    /**
     * 启动超级清理：已安装则启动，未安装则跳转商店
     *
     * @param context   上下文
     * @param channelId 渠道ID
     */
    public static void launchSuperClean(Context context, String channelId) {
        if (isSuperCleanInstalled()) {
            // The launch intent comes from the application's package manager, not from the passed
            // context; when it is null nothing starts and no store is opened either.
            Intent intent = SuperBoostApplication.getInstance().getPackageManager()
                    .getLaunchIntentForPackage(SUPERCLEAN_PACKAGE);
            if (intent != null) {
                context.startActivity(intent);
            }
        } else {
            openAppGallery(context, SUPERCLEAN_PACKAGE, channelId);
        }
    }


    /**
     * 打开应用商店
     *
     * @param context 上下文
     * @param pkg     包名
     */
    public static void openAppMarket(Context context, String pkg) {
        // The channel name is read on each call, so the referrer carries whatever AppConfig holds
        // at that moment.
        String channelId = AppConfig.channelName;
        if (AppUtils.isAppInstalled(HUAWEI_APP_MARKET_PACKAGE)) {
            startMarketIntent(context, pkg, HUAWEI_APP_MARKET_PACKAGE);
        } else if (AppUtils.isAppInstalled(GOOGLE_PLAY_PACKAGE)) {
            // %% emits a literal %, so pkg "a.b" with channel "x" gives
            // ...details?id=a.b&referrer=utm_source%3Dx, %3D being the encoded form of =.
            String googlePlayUrl = String.format(
                    "https://play.google.com/store/apps/details?id=%s&referrer=utm_source%%3D%s",
                    pkg, channelId);
            openGooglePlayUrl(context, googlePlayUrl);
        } else {
            AppLauncher.openAppGallery(context, pkg, channelId);
        }
    }

    public static void openAppGallery(Context context, String packageName, String channelId) {
        String url = "https://appgallery.huawei.com/#/app/APPGALLERY_APP_ID";

        openUrl(context ,url);
    }

    /**
     * The first attempt is pinned to the Play Store package; ActivityNotFoundException triggers a
     * second attempt without setPackage, so any handler such as a browser can take the URL. Other
     * failures are only printed.
     */
    public static void openGooglePlayUrl(Context context, String googlePlayUrl) {
        try {
            Uri uri = Uri.parse(googlePlayUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            try {
                Uri uri = Uri.parse(googlePlayUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Any exception, including
     * no app handling the URL, is printed and swallowed, so callers get no failure signal.
     */
    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Intent buildMarketIntent(String pkg, String marketPackage) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void startMarketIntent(Context context, String pkg, String marketPackage) {
        try {
            // An empty or null package name returns before any intent is built, so no store opens.
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            Intent intent = buildMarketIntent(pkg, marketPackage);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installed packages start as in launchSuperClean; otherwise fallbackUrl is opened, and a null
     * or empty URL does nothing.
     */
    public static void launchOrOpen(Context context, String packageName, String fallbackUrl) {
        if (AppUtils.isAppInstalled(packageName)) {
            Intent intent = SuperBoostApplication.getInstance()
                    .getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        } else {
            if (!TextUtils.isEmpty(fallbackUrl)) {
                openUrl(context ,fallbackUrl);
            }
        }
    }
}
