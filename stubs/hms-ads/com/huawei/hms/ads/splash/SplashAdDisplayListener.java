// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads.splash;

/**
 * Display callbacks of a splash ad. Every method does nothing by default.
 */
public class SplashAdDisplayListener {

    public SplashAdDisplayListener() {
    }

    public void onAdShowed() {
    }

    public void onAdClick() {
    }
}
