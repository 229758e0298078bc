/*
 * Decides whether an ad may show for a scene by running checks in a fixed order; the first check
 * that fails logs and returns false. Global checks come first: the new-user window, the VIP
 * privilege and, for inserts, the global insert interval. Per-scene rules loaded from
 * AdConfigStore follow: the scene's own new-user window, its on/off switch and the minimum gap
 * since the scene's last show time. Elapsed milliseconds are compared with minute values converted
 * through TimeUnit.
 */
package com.talrobex.superboost.ad;

import android.text.TextUtils;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipPayManager;

import java.util.concurrent.TimeUnit;

public class AdGate {

    private static final int DEFAULT_DELAY_MS = 2000;

    /**
     * 全局插屏广告间隔配置
     */
    public static boolean isInGlobalInsertInterval() {
        // Example: with an interval of 30 minutes and the last insert 10 minutes ago, 600000 <
        // 1800000, so inserts stay blocked.
        return (System.currentTimeMillis() - AppSettings.getInsertAdTime()) <
               TimeUnit.MINUTES.toMillis(AppSettings.getInsertAdInterval());
    }

    /**
     * <pre>
     *    新用户屏蔽广告
     * </pre>
     */
    public static boolean isNewUserBlocked() {
        // Compares the time elapsed since install with the minutes AppSettings returns; 10 is the
        // argument passed to it.
        return System.currentTimeMillis() - com.talrobex.superboost.base.AppPrefs.getInstallTime() <
               TimeUnit.MINUTES.toMillis(AppSettings.getBgInsertAvoidNewUserTime(10));
    }

    /**
     * <pre>
     *     快捷方式场景插屏，低于版本上限时才判断
     * </pre>
     */
    public static boolean canShowShortcutInsert() {
        // Returns false whenever the configured maximum is 50081 or lower. Only above that do the
        // regular insert checks run.
        if (50081 >= AppSettings.getShortcutInsertMaxVersion()) {
            return false;
        }

        return canShowInsert(AdConstants.AdScene.INSERT_SHORTCUT);
    }

    public static boolean isVipUser() {
        // Either privilege is enough to hold back every ad path below.
        return VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.REMOVE_ADS)
                || VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.VIP);
    }

    /**
     * <pre>
     * false:invisible
     * 不显示的条件：
     * 1.全局屏蔽新用户
     * 2.vip
     * 3.没有该场景的配置
     * 4.新用户时间未过期
     * 5.广告被关闭开关
     * 6.在广告间隔时间内
     * </pre>
     */
    public static boolean canShowAd(String scene) {
        if (isNewUserBlocked()) {
            LogUtils.info(AdManager.LOG_TAG, "全局配置屏蔽新用户,不显示广告");
            return false;
        }
        if (isVipUser()) {
            LogUtils.info(AdManager.LOG_TAG, "Vip不显示广告");
            return false;
        }
        AdConfig config = AdConfigStore.getConfig(scene);
        if (config == null) {
            LogUtils.info(AdManager.LOG_TAG, "配置为空:" + scene);
            return false;
        }
        // Example: installed 5 minutes ago with newUserAvoidMinutes 10 gives 300000 < 600000, so
        // the ad is blocked. A value of 0 converts to 0 ms and lets any non-negative elapsed time
        // pass.
        if (System.currentTimeMillis() - com.talrobex.superboost.base.AppPrefs.getInstallTime() <
            TimeUnit.MINUTES.toMillis(config.newUserAvoidMinutes)) {
            LogUtils.info(AdManager.LOG_TAG, "屏蔽新用户:" + scene);
            return false;
        }
        if (!config.enabled) {
            // 广告位关闭，所有广告都关闭。
            LogUtils.info(AdManager.LOG_TAG, "开关关闭:" + scene);
            return false;
        }
        // Uses the per-scene timestamp from AdConfigStore, which is separate from the global
        // insert time that canShowInsert checks.
        if (System.currentTimeMillis() - AdConfigStore.getLastShowTime(scene) <
            TimeUnit.MINUTES.toMillis(config.showIntervalMinutes)) {
            LogUtils.info(AdManager.LOG_TAG, "间隔时间内:" + scene);
            return false;
        }
        return true;
    }

    /**
     * Runs the same order of checks as canShowAd, with the global insert interval added right
     * after the VIP check.
     */
    public static boolean canShowInsert(String scene) {
        if (isNewUserBlocked()) {
            LogUtils.info(AdManager.LOG_TAG, "全局配置屏蔽新用户,不显示广告");
            return false;
        }
        if (isVipUser()) {
            LogUtils.info(AdManager.LOG_TAG, "Vip不显示广告");
            return false;
        }
        // The screen-on scene skips the global interval but is still bound by its own
        // showIntervalMinutes below.
        if (isInGlobalInsertInterval() && !TextUtils.equals(scene, AdConstants.AdScene.INSERT_BG_SCREEN_ON)) {
            LogUtils.info(AdManager.LOG_TAG, "全局配置插屏广告间隔时间内，不显示广告");
            return false;
        }
        AdConfig config = AdConfigStore.getConfig(scene);
        if (config == null) {
            LogUtils.info(AdManager.LOG_TAG, "配置为空:" + scene);
            return false;
        }
        if (System.currentTimeMillis() - com.talrobex.superboost.base.AppPrefs.getInstallTime() <
            TimeUnit.MINUTES.toMillis(config.newUserAvoidMinutes)) {
            LogUtils.info(AdManager.LOG_TAG, "屏蔽新用户:" + scene);
            return false;
        }
        if (!config.enabled) {
            // 广告位关闭，所有广告都关闭。
            LogUtils.info(AdManager.LOG_TAG, "开关关闭:" + scene);
            return false;
        }
        if (System.currentTimeMillis() - AdConfigStore.getLastShowTime(scene) <
            TimeUnit.MINUTES.toMillis(config.showIntervalMinutes)) {
            LogUtils.info(AdManager.LOG_TAG, "间隔时间内" + scene);
            return false;
        }
        return true;
    }

}
