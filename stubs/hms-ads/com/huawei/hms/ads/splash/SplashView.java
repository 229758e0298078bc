// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

/**
 * Splash ad view, placed in a layout. load fills at once with a plain placeholder labelled as an
 * ad (or reports onAdFailedToLoad), shows it for {@link #DISPLAY_MS} and then reports
 * onAdDismissed; its skip button dismisses it at once, and tapping it reports onAdClick.
 */
public class SplashView extends FrameLayout {

    /** How long a filled splash ad stays on screen before it dismisses itself. */
    static final long DISPLAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdDisplayListener displayListener;
    private SplashAdLoadListener loadListener;
    private final Runnable dismissTask = this::dismiss;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAudioFocusType(int type) {
    }

    public void load(String adId, int orientation, AdParam param, SplashAdLoadListener listener) {
        this.loadListener = listener;
        handler.post(() -> {
            if (!HwAds.hasFill()) {
                if (loadListener != null) {
                    loadListener.onAdFailedToLoad(HwAds.ERROR_NO_AD);
                }
                return;
            }
            showPlaceholder(adId);
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
            if (displayListener != null) {
                displayListener.onAdShowed();
            }
            handler.postDelayed(dismissTask, DISPLAY_MS);
        });
    }

    private void showPlaceholder(String adId) {
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad\n" + adId);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setOnClickListener(v -> {
            if (displayListener != null) {
                displayListener.onAdClick();
            }
        });
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button skip = new Button(getContext());
        skip.setText("Skip");
        skip.setOnClickListener(v -> dismiss());
        addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    private void dismiss() {
        handler.removeCallbacks(dismissTask);
        removeAllViews();
        if (loadListener != null) {
            SplashAdLoadListener listener = loadListener;
            loadListener = null;
            listener.onAdDismissed();
        }
    }

    /**
     * Load callbacks of a splash ad. Every method does nothing by default.
     */
    public static class SplashAdLoadListener {

        public void onAdLoaded() {
        }

        /** The load failed; errorCode 3 means no fill. */
        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
