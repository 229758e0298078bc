/*
 * Serves banner and interstitial ads from the HMS Ads SDK for one scene, and acts only when the
 * configured format matches the call. Interstitials are loaded ahead into a single cache slot that
 * counts as usable for 60 minutes. Showing empties the slot, so a loaded ad is shown at most once
 * until loadInterstitial refills it. showBanner sends the request, and its listener attaches the
 * view to the parent once the ad loads. The loading flags are set before a request and cleared in
 * the loaded and failed callbacks, which keeps requests from overlapping.
 */
package com.talrobex.superboost.ad.provider2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.ui.activity.FreeTrialActivity;
import com.talrobex.superboost.util.statistics.DeviceInfoReporter;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.concurrent.TimeUnit;

public class HuaweiAdProvider extends AdProvider {

    /**
     * Stays true from the start of a request until the SDK reports loaded or failed; while it is
     * true, loadInterstitial returns at once.
     */
    private boolean interstitialLoading = false;
    private CachedInterstitial interstitial;
    private boolean bannerLoading = false;
    private BannerView banner;

    public HuaweiAdProvider(AdConstants.AdFormat type, String posId, String scene) {
        super(type, posId, scene, 99);
    }

    @Override
    public boolean isReady() {
        // Ready means an ad is cached and was loaded less than 60 minutes ago; a stale ad stays in
        // the slot until a new load replaces it.
        return interstitial != null && interstitial.isFresh();
    }
    /**
     * Unlike showInterstitial, this skips the format check and does not call recordShow.
     */
    public boolean showCachedInterstitial() {
        if (interstitial != null && interstitial.isFresh()) {
            InterstitialAd ad = interstitial.getAd();
            ad.show();
            // Clearing the slot right after show means the next loadInterstitial fetches a new ad
            // instead of returning early on the fresh check.
            interstitial = null;

            StatisticsManager.getInstance().sendWithExtra("ad_result", withScene("hms_insert_show"), posId, false);
            LogUtils.debug("AdManager", withScene("hms_insert_show"));

            if(scene.equals(AdConstants.AdScene.INSERT_MAIN)){
                DeviceInfoReporter.getInstance().reportShowState("show_cache");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean showBanner(Context context, ViewGroup parent, BannerAdSize bannerAdSize, AdManager.AdLoadListener callback) {
        if (adType != AdConstants.AdFormat.BANNER) {
            return false;
        }

        // A second call while a banner is loading returns false without touching its callback, so
        // only the first request's listener reports the outcome.
        if (bannerLoading) {
            return false;
        }
        bannerLoading = true;
        // Each call replaces the previous banner view and destroys it before building a new one.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }

        banner = new BannerView(context);
        banner.setAdId(posId);
        banner.setBannerAdSize(bannerAdSize);
        banner.setAdListener(new AdListener() {

            boolean ignoreClose = false;

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtils.debug("AdManager", withScene("hms_main_banner_click"));
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtils.debug("AdManager", "banner onAdClosed");
                if (callback != null && !ignoreClose) {
                    callback.onAdClosed();
                }
                ignoreClose = false;
            }

            @Override
            public void onAdFailed(int i) {
                super.onAdFailed(i);
                // Clearing the flag and dropping the view lets the next showBanner start from
                // scratch.
                bannerLoading = false;
                if (banner != null) {
                    banner.destroy();
                    banner = null;
                }
                LogUtils.debug("AdManager", withScene("hms_main_banner_failed") + " errorCode=" + i);
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLoading = false;
                LogUtils.debug("AdManager", withScene("hms_main_banner_done") + " posId=" + posId);

                if (callback != null) {
                    callback.onAdLoaded(HuaweiAdProvider.this);
                }

                // The parent is emptied so that only this banner remains in it; the callback has
                // already been told of success before the view is attached.
                parent.removeAllViews();
                parent.addView(banner);

                LogUtils.debug("AdManager", withScene("hms_main_banner_show"));
                StatisticsManager.getInstance().sendWithExtra("ad_result", withScene("hms_main_banner_show"), posId, false);
            }
        });
        LogUtils.debug("AdManager", withScene("hms_main_banner_loading") + " AdId=" + posId);
        AdParam adParam = new AdParam.Builder().build();
        banner.loadAd(adParam);
        // True means only that the request was sent; the ad result arrives later through the
        // listener.
        return true;
    }

    @Override
    public boolean showInterstitial(Context context) {
        if (adType != AdConstants.AdFormat.INSERT) {
            return false;
        }
        // Nothing is loaded here: with no fresh cached ad this returns false, and the caller has
        // to load first.
        if (showCachedInterstitial()) {
            recordShow();
            return true;
        }
        return false;
    }

    @Override
    public void loadInterstitial(Context context, AdManager.AdLoadCallback callback) {
        if (adType != AdConstants.AdFormat.INSERT) {
            return;
        }

        // Both early returns leave the callback uncalled, so a caller gets no answer while a load
        // is running or while a fresh ad is cached.
        if (interstitialLoading) {
            return;
        }
        if (interstitial != null && interstitial.isFresh()) {
            return;
        }

        interstitialLoading = true;
        LogUtils.debug("AdManager", withScene("hms_insert_loading"), posId);
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdId(posId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtils.debug("AdManager", withScene("hms_insert_click"));
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                FreeTrialActivity.onVipPopupAdShown(scene);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is cached with the current time as its load time, which starts the
                // 60-minute window, before the flag is cleared and success is reported.
                interstitial = new CachedInterstitial(interstitialAd);
                interstitialLoading = false;
                LogUtils.debug("AdManager", withScene("hms_insert_done"));
                AdManager.notifySuccess(callback);
            }

            @Override
            public void onAdFailed(int i) {
                super.onAdFailed(i);
                interstitialLoading = false;
                LogUtils.error("AdManager", withScene("hms_insert_failed") + " Error=" + i);
                AdManager.notifyFailure(callback);
            }
        });

        AdParam adParam = new AdParam.Builder().build();
        interstitialAd.loadAd(adParam);
    }

    @Override
    public void destroy() {
        // Only the banner view is released here; the cached interstitial is untouched.
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void onVisibilityChanged(Context context, boolean isVisible) {
    }

    @Override
    public boolean showNative(Context context, View parent, boolean autoLoad, AdManager.AdShowCallback callback) {
        return false;
    }

    private static class CachedInterstitial {
        InterstitialAd ad;
        long loadTime;

        public CachedInterstitial(InterstitialAd ad) {
            this.ad = ad;
            this.loadTime = System.currentTimeMillis();
        }

        public InterstitialAd getAd() {
            return ad;
        }

        public boolean isFresh() {
            // Example: an ad loaded at time t is still fresh at t plus 59 minutes and stale from t
            // plus 60 minutes, because the comparison is strict.
            return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(60);
        }
    }
}
