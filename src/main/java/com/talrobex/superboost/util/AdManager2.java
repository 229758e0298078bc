/*
 * Decides whether VIP prompts may be shown by running fixed chains of checks, where the first
 * failing check logs its reason and returns false. Inputs come from AppSettings flags,
 * VipPayManager support and purchase state, and counters and timestamps in VipPopupPrefs. Nothing
 * is stored here, so each call rereads those values and sees any show or close recorded elsewhere.
 */
package com.talrobex.superboost.util;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.pay.VipPopupPrefs;

import java.util.concurrent.TimeUnit;

public class AdManager2 {
    private static final String LOG_TAG = "AdManager";

    public static boolean shouldShowAd() {
        // When AppSettings.isFlag() is true, no other check runs.
        if (AppSettings.isFlag()) {
            return false;
        }
        if (!VipPayManager.isVipSupported()) {
            LogUtils.debug(LOG_TAG, "不支持Pay");
            return false;
        }

        // Owning either full VIP or REMOVE_ADS alone is enough to block.
        if (VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.VIP)
                || VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.REMOVE_ADS)) {
            LogUtils.debug(LOG_TAG, "is Vip Purchased");
            return false;
        }

        // 广告关闭次数小于云控阈值，不支持弹窗
        if (VipPopupPrefs.getCloseAdsCount() < VipPopupPrefs.getRemoveAdsToShowPop()) {
            // Example: with a threshold of 3, a close count of 2 lands here; at 3 the check
            // passes, so reaching the threshold is enough.
            LogUtils.debug(LOG_TAG, "当前广告关闭次数:" + VipPopupPrefs.getCloseAdsCount() + "次，小于云控阀值:" + VipPopupPrefs.getRemoveAdsToShowPop() + "次");
            return false;
        }

        // 广告展示时间间隔时间
        if (!isVipPopupTimeAllowed()) {
            LogUtils.debug(LOG_TAG, "广告展示间隔时间小于云控字段vip_pop_interval设置的时间");
            return false;
        }
        return true;
    }

    public AdManager2() {
    }

    /**
     * Returns a new object on each call; instances hold no state.
     */
    public static AdManager2 getInstance() {
        return new AdManager2();
    }

    /**
     * vip弹窗是否展示
     */
    public static boolean isVipPopupTimeAllowed() {
        // Both timestamps are measured against the same overall interval in hours. Example: 24 h
        // is 86,400,000 ms; a show 10 hours ago leaves 36,000,000 ms, which is smaller, so the
        // result is false. A gap exactly equal to the interval passes.
        long now = System.currentTimeMillis();
        // 主动型和整体两个字段的时间都读取
        if (now - VipPopupPrefs.getLastVipPopShowTime() < TimeUnit.HOURS.toMillis(VipPopupPrefs.getVipPopInterval())) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，主动型vip弹窗展示间隔时间小于(vip弹窗整体间隔时间)" +
                    VipPopupPrefs.getVipPopInterval() + " h");
            return false;
        }
        if (now - VipPopupPrefs.getLastRemoveAdsPopTime() < TimeUnit.HOURS.toMillis(VipPopupPrefs.getVipPopInterval())) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，去广告vip弹窗展示间隔时间小于" +
                    VipPopupPrefs.getVipPopInterval() + " h");
            return false;
        }
        // removeads权益去已经取得
        if (VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.VIP)
                || VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.REMOVE_ADS)) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，已购买vip");
            return false;
        }
        return true;
    }

    /**
     * 是否可以展示主动型次版弹窗
     */
    public boolean canShowInitiativeVipPopup() {
        if (!VipPopupPrefs.isInitiativeVipPopEnabled()) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，云控开关'initiative_vip_pop_switch'关闭");
            return false;
        }
        long now = System.currentTimeMillis();
        // The last show time is tested against both the initiative interval and the overall
        // interval, so the wait is effectively the larger of the two: with 12 h and 24 h, 24 h
        // must pass.
        if (now - VipPopupPrefs.getLastVipPopShowTime() < TimeUnit.HOURS.toMillis(VipPopupPrefs.getInitiativeVipPopInterval())) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，主动型vip弹窗展示间隔时间小于(主动型vip弹窗间隔时间)" + VipPopupPrefs.getInitiativeVipPopInterval() + " h");
            return false;
        }
        // 主动型和整体两个字段的时间都读取
        if (now - VipPopupPrefs.getLastVipPopShowTime() < TimeUnit.HOURS.toMillis(VipPopupPrefs.getVipPopInterval())) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，主动型vip弹窗展示间隔时间小于(vip弹窗整体间隔时间)" +
                    VipPopupPrefs.getVipPopInterval() + " h");
            return false;
        }
        if (now - VipPopupPrefs.getLastRemoveAdsPopTime() < TimeUnit.HOURS.toMillis(VipPopupPrefs.getVipPopInterval())) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，去广告vip弹窗展示间隔时间小于(vip弹窗整体间隔时间)" +
                    VipPopupPrefs.getVipPopInterval() + " h");
            return false;
        }
        // 打开过clone
        if (!AppSettings.hasLaunchCloneAppFlag()) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，没有打开过clone app");
            return false;
        }
        // vip可用
        if (!VipPayManager.isVipSupported()) {
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，不支持Pay");
            return false;
        }
        // vip全权益或者去广告已购买
        if (VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.VIP)
                || VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.REMOVE_ADS)
                && (!AppSettings.isPayEnable() || VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.MULTIPLE))
                && VipPayManager.getInstance().isPrivilegeGranted(SubscriptionCache.ProductType.LOCK)) {
            // Since && binds tighter than ||, the condition reads VIP || (REMOVE_ADS &&
            // (!isPayEnable || MULTIPLE) && LOCK). Full VIP always blocks, while REMOVE_ADS blocks
            // only together with LOCK and with pay disabled or MULTIPLE owned.
            LogUtils.debug(LOG_TAG, "vip弹窗不展示，已购买vip");
            return false;
        }
        return true;
    }
}
