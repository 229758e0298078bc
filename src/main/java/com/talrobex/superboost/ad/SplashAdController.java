/*
 * Shows a full-screen splash ad for one ad position by walking an ordered chain of (source, ad
 * unit) pairs that AdManager provides. showAd starts the walk and arms a 3000 ms timeout.
 * showSplashAt skips entries until it finds a "1013" source, and loadSplashAd then asks the
 * SplashView to load it. The load and display callbacks either advance the chain on failure or
 * cancel or run the shared timeoutTask. That task is the caller's single "continue" signal,
 * whether the ad finishes, fails everywhere or is refused by AdGate.
 */
package com.talrobex.superboost.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.ui.activity.PurchaseVipActivity;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.List;

public class SplashAdController {
    /**
     * Delay before timeoutTask runs if no splash ad has loaded; onAdLoaded and onAdDismissed
     * cancel it, and release cancels it too.
     */
    private static final int loadTimeoutMs = 3000;
    private List<Pair<String, String>> sources;
    private Activity activity;
    private ViewGroup container;
    private SplashView splashView;
    private View logoView;
    private View extraView;
    private String adPosition;
    private final Runnable timeoutTask;
    private String adUnitId;
    private boolean clicked;
    /**
     * When true, the logo click opens the purchase screen with the application context and a true
     * flag; the convenience constructors always pass true.
     */
    private boolean vipOnly;
    /**
     * Passed to SplashView.load: -1 until updateOrientation runs, then 1 for portrait and 0 for
     * any other configuration.
     */
    private int orientation;

    /**
     * Only showAd calls this, and only for SPLASH_VAPP and SPLASH_SHORTCUT positions, so other
     * positions load with orientation -1.
     */
    public void updateOrientation() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        } else {
            orientation = 0;
        }
    }

    public SplashAdController(@NonNull Activity activity, @NonNull ViewGroup container,
                              @NonNull View splash, @NonNull View logoView,
                              @NonNull String adPosition, @NonNull Runnable timeoutTask) {
        this(activity, container, splash, logoView, adPosition, true, timeoutTask);
    }

    /**
     * Same as the first constructor, but also keeps loadingView, which onAdLoaded makes visible.
     */
    public SplashAdController(@NonNull Activity activity, @NonNull ViewGroup container,
                              @NonNull View splash,
                              @NonNull View loadingView, @NonNull View logoView, @NonNull String adPosition,
                              @NonNull Runnable timeoutTask) {
        this(activity, container, splash, logoView, adPosition, true, timeoutTask);
        this.extraView = loadingView;
    }

    public SplashAdController(@NonNull Activity activity, @NonNull ViewGroup container,
                              @NonNull View splash, @NonNull View logoView,
                              @NonNull String adPosition, boolean vipOnly,
                              @NonNull Runnable timeoutTask) {
        this.activity = activity;
        this.container = container;
        this.splashView = (SplashView) splash;
        this.logoView = logoView;
        this.adPosition = adPosition;
        this.timeoutTask = timeoutTask;
        this.clicked = false;
        this.vipOnly = vipOnly;
        this.orientation = -1;
        // The listener is attached here, so logoView reacts to clicks even before any ad loads.
        initClickListener();
    }

    private void initClickListener() {
        // Sends a "RECOMMEND_ADS" statistic tagged "removead_" plus the position each time it
        // opens the purchase screen.
        logoView.setOnClickListener(v -> {
            if (vipOnly) {
                PurchaseVipActivity.start(AppContextHolder.getContext(), true);
            } else {
                PurchaseVipActivity.start(activity, false);
            }
            StatisticsManager.getInstance().sendWithExtra("RECOMMEND_ADS",
                    "show",
                    "removead_" + adPosition, false);
        });
    }

    public void showAd() {
        if (TextUtils.equals(adPosition, AdConstants.AdScene.SPLASH_VAPP) || TextUtils.equals(adPosition, AdConstants.AdScene.SPLASH_SHORTCUT)) {
            updateOrientation();
        }
        // The scene switch is turned off before the attempt and back on only in onAdShowed, so it
        // stays off if nothing is shown.
        AdManager.getInstance().setSceneSwitch(adPosition, false);
        if (AdGate.canShowAd(adPosition)) {
            sources = AdManager.getInstance().getAdChain(adPosition);
            showSplashAt(sources, 0);
            // Posted after the chain walk starts, so a load that fails at once still waits out the
            // full delay before timeoutTask runs.
            ThreadHelper.postDelayed(timeoutTask, loadTimeoutMs);
        } else {
            // When AdGate refuses, the caller continues at once and no ad is requested.
            timeoutTask.run();
        }
    }

    /**
     * Recursively skips entries whose source is not "1013". For example, with chain [("a",""),
     * ("1013","u1")] and index 0, entry 0 is skipped and entry 1 loads with custom unit "u1".
     * Returns true only when the entry at showAdIndex itself starts a load.
     */
    private boolean showSplashAt(List<Pair<String, String>> chain, int showAdIndex) {

        if (activity.isFinishing()) {
            LogUtils.error("AdManager", "开屏Activity finish");
            return false;
        }

        if (chain == null) {
            return false;
        }

        // The end of the chain loads nothing, so the timeout alone moves the caller on.
        if (showAdIndex >= chain.size()) {
            LogUtils.debug("AdManager", "开屏所有广告源已经轮询完");
            return false;
        }

        Pair<String, String> sourcePair = chain.get(showAdIndex);
        if (sourcePair == null) {
            LogUtils.error("AdManager", "showSplashAd get pair is null");
            return false;
        }

        if (TextUtils.equals(sourcePair.first, "1013")) {
            loadSplashAd(sourcePair.second, showAdIndex);
            return true;
        } else {
            showSplashAt(chain, showAdIndex + 1);
            return false;
        }

    }

    /**
     * Writes a debug log line keyed "name___position" with the value; unlike recordEvent it sends
     * nothing to StatisticsManager.
     */
    private void logAdEvent(String event, String name, String value) {
        String msg = name + "___" + adPosition;
        LogUtils.debug("AdManager", msg, value);
    }

    /**
     * Cancels the pending timeout and clears the container; call it when the host screen goes away
     * so timeoutTask does not fire later.
     */
    public void release() {
        ThreadHelper.removeCallbacks(timeoutTask);
        if (container != null) {
            container.removeAllViews();
        }
    }

    //华为开屏广告---------------------------------------------------------------------------------------------
    private void loadSplashAd(String customAdUnitId, final int showAdIndex) {
        // The handler's mapping for the position is the default unit; a non-empty unit from the
        // chain entry replaces it, e.g. ("1013","u1") loads "u1".
        adUnitId = AdManager.getInstance().getAdHandler("1013").resolveAdType(adPosition);
        if (!TextUtils.isEmpty(customAdUnitId)) {
            adUnitId = customAdUnitId;
        }
        LogUtils.debug("AdManager", "screen Orientation=" + orientation);
        /*
         * 创建开屏加载过程监听接口
         */
        SplashView.SplashAdLoadListener splashLoadListener = new SplashView.SplashAdLoadListener() {
            @Override
            public void onAdLoaded() {
                if (loadedListener != null) {
                    loadedListener.onSplashLoaded();
                }
                // The logo, which opens the purchase screen, appears only when VIP purchase is
                // supported.
                if (VipPayManager.isVipSupported()) {
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    logoView.setVisibility(View.GONE);
                }
                if (extraView != null) {
                    extraView.setVisibility(View.VISIBLE);
                }
                LogUtils.debug("AdManager", "HMS开屏广告请求成功", adUnitId);
                logAdEvent("ad_preload_result", "hms_splash_done", adUnitId);
                // A loaded ad cancels the timeout, so from here the caller continues only through
                // onAdDismissed.
                ThreadHelper.removeCallbacks(timeoutTask);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.error("AdManager", "HMS 加载开屏失败" + "errorCode=" + errorCode + " 广告ID：" + adUnitId);
                logAdEvent("ad_preload_result", "hms_splash_failed", String.valueOf(errorCode));
                // Advances using the sources field from showAd, not a local chain, so showAd must
                // have run first.
                showSplashAt(sources, showAdIndex + 1);
            }

            @Override
            public void onAdDismissed() {
                LogUtils.error("AdManager", "HMS onAdDismissed", adUnitId);
                ThreadHelper.removeCallbacks(timeoutTask);
                // The callback is removed before it is run directly, so timeoutTask cannot also
                // fire later from the delayed post.
                ThreadHelper.runOnUiThread(timeoutTask);
            }
        };

        SplashAdDisplayListener displayListener = new SplashAdDisplayListener() {
            @Override
            public void onAdShowed() {
                LogUtils.debug("AdManager", "onAdShow 开屏广告展示", adUnitId);
                AdManager.getInstance().setSceneSwitch(adPosition, true);
                // Stores the show time for this position through AdConfigStore.
                AdConfigStore.saveLastShowTime(adPosition, System.currentTimeMillis());
                recordEvent("ad_result", "hms_splash_show", adUnitId);
            }

            @Override
            public void onAdClick() {
                LogUtils.debug("AdManager", "onAdClick 开屏广告点击", adUnitId);
                // Stays true for the rest of this controller's life; callers read it through
                // isClicked.
                clicked = true;
                logAdEvent("ad_result", "hms_splash_click", adUnitId);
            }
        };

        AdParam adParam = new AdParam.Builder().build();
        splashView.setAdDisplayListener(displayListener);
        // Sets the splash audio focus type to 1 before loading.
        splashView.setAudioFocusType(1);
        splashView.load(adUnitId, orientation, adParam, splashLoadListener);
        logAdEvent("ad_preload_result", "hms_splash_loading", adUnitId);
    }

    /**
     * Sends the statistic through sendNormal when extra is empty and through sendWithExtra
     * otherwise, then logs the same "type___position" message.
     */
    private void recordEvent(String event, String type, String extra) {
        String msg = type + "___" + adPosition;
        if (TextUtils.isEmpty(extra))
            StatisticsManager.getInstance().sendNormal(event, msg, false);
        else
            StatisticsManager.getInstance().sendWithExtra(event, msg, extra, false);
        LogUtils.debug("AdManager", msg, extra);
    }

    public interface SplashAdLoadedListener {
        void onSplashLoaded();
    }

    /**
     * Optional callback, null until setLoadedListener is called; onAdLoaded notifies it before
     * changing the logo's visibility.
     */
    SplashAdLoadedListener loadedListener;

    public void setLoadedListener(SplashAdLoadedListener listener) {
        this.loadedListener = listener;
    }

    public boolean isClicked() {
        return clicked;
    }
}
