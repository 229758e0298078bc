// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Full-screen ad. loadAd fills at once (or reports no fill); show() opens
 * {@link InterstitialAdActivity}, a plain dialog labelled as an ad, whose dismissal reports
 * onAdClosed.
 */
public class InterstitialAd {

    /** Ads on screen, keyed by the id handed to {@link InterstitialAdActivity}. */
    static final SparseArray<InterstitialAd> SHOWING = new SparseArray<>();
    private static int nextId = 1;

    private final Context context;
    private String adId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        HwAds.post(() -> {
            if (listener == null) {
                loaded = HwAds.hasFill();
            } else if (HwAds.hasFill()) {
                loaded = true;
                listener.onAdLoaded();
            } else {
                listener.onAdFailed(HwAds.ERROR_NO_AD);
            }
        });
    }

    /**
     * Shows a loaded ad once. Does nothing when nothing is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        int id;
        synchronized (SHOWING) {
            id = nextId++;
            SHOWING.put(id, this);
        }
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.putExtra(InterstitialAdActivity.EXTRA_AD, id);
        intent.putExtra(InterstitialAdActivity.EXTRA_AD_ID, adId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void reportClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    void reportClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
