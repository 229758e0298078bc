// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads;

/**
 * Callbacks of a banner or interstitial ad. Every method does nothing by default.
 */
public class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    /** The load failed; errorCode 3 means no fill. */
    public void onAdFailed(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
