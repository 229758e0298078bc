/*
 * Maps app ad positions to configured ad units and delegates interstitial and banner work to
 * HuaweiAdProvider objects cached per unit. Each public method first resolves the unit the same
 * way: a non-empty adKey wins, otherwise the position's typeMap entry is used. An empty or unknown
 * result ends the call early as a failure.
 */
package com.talrobex.superboost.ad.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.huawei.hms.ads.BannerAdSize;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.ad.provider2.HuaweiAdProvider;

public class DefaultAdProvider extends AdProvider {


    {
        // Instance initializer: fills typeMap with nine position-to-unit pairs (three splash, five
        // interstitial, one banner); other positions resolve to null.
        typeMap.put(AdConstants.AdScene.SPLASH_LAUNCH, AdConstants.AdUnitId.SPLASH_LAUNCH);
        typeMap.put(AdConstants.AdScene.SPLASH_VAPP, AdConstants.AdUnitId.SPLASH_VAPP);
        typeMap.put(AdConstants.AdScene.SPLASH_SHORTCUT, AdConstants.AdUnitId.SPLASH_SHORTCUT);

        typeMap.put(AdConstants.AdScene.INSERT_MAIN, AdConstants.AdUnitId.INSERT_MAIN);
        typeMap.put(AdConstants.AdScene.INSERT_RESUME, AdConstants.AdUnitId.INSERT_RESUME);
        typeMap.put(AdConstants.AdScene.INSERT_VAPP, AdConstants.AdUnitId.INSERT_VAPP);
        typeMap.put(AdConstants.AdScene.INSERT_SHORTCUT, AdConstants.AdUnitId.INSERT_SHORTCUT);
        typeMap.put(AdConstants.AdScene.INSERT_BG_SCREEN_ON, AdConstants.AdUnitId.INSERT_BG_SCREEN_ON);
        typeMap.put(AdConstants.AdScene.BANNER_MAIN, AdConstants.AdUnitId.BANNER_MAIN);
    }


    @Override
    public String resolveAdType(String adPosition) {
        // Returns null for any position not in typeMap; callers treat that as empty.
        return typeMap.get(adPosition);
    }

    @Override
    public void loadAd(Context context, String adPosition, String adKey, AdManager.AdLoadCallback callback) {
        String adUnit = resolveAdType(adPosition);
        if (!TextUtils.isEmpty(adKey)) {
            adUnit = adKey;
        }

        // Reached when adKey is empty and the position is unmapped; the callback gets a failure
        // instead of a load starting.
        if (TextUtils.isEmpty(adUnit)) {
            AdManager.notifyFailure(callback);
            return;
        }

        com.talrobex.superboost.ad.provider2.AdProvider adProvider = getOrCreateAd(AdConstants.AdFormat.INSERT, adPosition, adUnit);
        adProvider.loadInterstitial(context, callback);
    }

    @Override
    public void showAd(Context context, String adPosition, String adKey) {
        // The readiness check resolves the same unit below, so an unready or unresolvable unit
        // returns silently.
        if (!isAdReady(adPosition, adKey)) {
            return;
        }

        String adUnit = resolveAdType(adPosition);
        if (!TextUtils.isEmpty(adKey)) {
            adUnit = adKey;
        }
        if (getOrCreateAd(AdConstants.AdFormat.INSERT, adPosition, adUnit).isReady()) {
            getOrCreateAd(AdConstants.AdFormat.INSERT, adPosition, adUnit).showInterstitial(context);
        }
    }

    @Override
    public boolean isAdReady(String adPosition, String adKey) {
        String adUnit = resolveAdType(adPosition);
        if (!TextUtils.isEmpty(adKey)) {
            adUnit = adKey;
        }
        if (TextUtils.isEmpty(adUnit)) {
            return false;
        }
        com.talrobex.superboost.ad.provider2.AdProvider adProvider = getOrCreateAd(AdConstants.AdFormat.INSERT, adPosition, adUnit);
        return adProvider.isReady();
    }

    @Override
    public com.talrobex.superboost.ad.provider2.AdProvider getOrCreateAd(AdConstants.AdFormat format, String adPosition, String adKey) {
        // The cache key is the unit alone, so the first call fixes the format and position for
        // that unit. For example, a unit first created as INSERT is returned unchanged later by a
        // BANNER request.
        com.talrobex.superboost.ad.provider2.AdProvider adProvider = adsById.get(adKey);
        if (null == adProvider) {
            adProvider = new HuaweiAdProvider(format, adKey, adPosition);
            adsById.put(adKey, adProvider);
        }
        return adProvider;
    }

    @Override
    public boolean loadBanner(Context context, String adPosition, String adKey, ViewGroup container, BannerAdSize size, AdManager.AdLoadListener listener) {
        String adUnit = resolveAdType(adPosition);
        if (!TextUtils.isEmpty(adKey)) {
            adUnit = adKey;
        }

        // With no unit, the listener hears a failure and the method returns false, as in the base
        // class.
        if (TextUtils.isEmpty(adUnit)) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return false;
        }
        com.talrobex.superboost.ad.provider2.AdProvider adProvider = getOrCreateAd(AdConstants.AdFormat.BANNER, adPosition, adUnit);
        return adProvider.showBanner(context, container, size, listener);
    }
}
