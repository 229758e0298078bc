// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;

/**
 * Banner view. loadAd fills at once with a plain placeholder labelled as an ad, of the set size
 * (or reports no fill through onAdFailed). Tapping it reports onAdClicked.
 */
public class BannerView extends FrameLayout {

    private String adId;
    private BannerAdSize size = BannerAdSize.BANNER_SIZE_320_50;
    private AdListener listener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize size) {
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        HwAds.post(this::finishLoad);
    }

    private void finishLoad() {
        if (destroyed) {
            return;
        }
        if (!HwAds.hasFill()) {
            if (listener != null) {
                listener.onAdFailed(HwAds.ERROR_NO_AD);
            }
            return;
        }
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView label = new TextView(getContext());
        label.setText("Ad " + size + " " + adId);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        int width = size.getWidth() < 0 ? LayoutParams.MATCH_PARENT : (int) (size.getWidth() * density);
        addView(label, new LayoutParams(width, (int) (size.getHeight() * density), Gravity.CENTER));
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
