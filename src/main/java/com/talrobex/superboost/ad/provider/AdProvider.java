/*
 * Base class for ad handlers that turn an ad position, or an explicit ad key, into a cached
 * per-unit ad object. Subclasses implement loading, showing and readiness checks for
 * interstitials. They also implement the position-to-unit lookup that SplashAdController uses
 * through resolveAdType. Banners fail by default unless a subclass overrides loadBanner.
 */
package com.talrobex.superboost.ad.provider;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.hms.ads.BannerAdSize;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdProvider {


    /**
     * Cache of ad objects keyed by ad unit key; its ConcurrentHashMap lets lookups come from more
     * than one thread.
     */
    protected Map<String, com.talrobex.superboost.ad.provider2.AdProvider> adsById = new ConcurrentHashMap<>();
    /**
     * Maps an ad position to its default ad unit; subclasses fill it.
     */
    protected HashMap<String, String> typeMap = new HashMap<>();

    public abstract void loadAd(Context context, String adPosition, String adKey, AdManager.AdLoadCallback callback);

    public abstract void showAd(Context context, String adPosition, String adKey);

    public abstract boolean isAdReady(String adPosition, String adKey);

    public abstract com.talrobex.superboost.ad.provider2.AdProvider getOrCreateAd(AdConstants.AdFormat format, String adPosition, String adKey);

    /**
     * Default banner support always fails: it notifies the listener, if any, and returns false.
     */
    public boolean loadBanner(Context context, String adPosition, String adKey, ViewGroup container, BannerAdSize size, AdManager.AdLoadListener listener) {
        if (listener != null) {
            listener.onAdFailed();
        }
        return false;
    }

    public abstract String resolveAdType(String adPosition);
}
