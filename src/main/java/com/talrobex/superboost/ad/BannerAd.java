package com.talrobex.superboost.ad;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.hms.ads.BannerAdSize;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.ad.provider2.AdProvider;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.ui.activity.PurchaseVipActivity;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义banner广告
 */
public class BannerAd implements AdManager.AdLoadListener {

    protected AdProvider adLoader;

    protected Activity activity;
    protected ViewGroup container;
    private View closeView;
    protected String adPlace;
    protected float widthDp;
    protected float heightDp;
    protected boolean isRefreshing;
    protected AdConstants.AdFormat callback;
    //显示第几个广告源，从0开始
    protected int sourceIndex = 0;
    protected List<Pair<String, String>> adSources;
    private List<BannerAdSize> bannerSizes = new ArrayList<>();
    /**
     * Index into bannerSizes for the current attempt. Each source is tried with every size, in
     * list order, before the chain moves to the next source.
     */
    private int sizeIndex = 0;

    /**
     * Only this constructor wires the close view. Both constructors fill the size list.
     */
    public BannerAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull View closeView, @NonNull String adPlace, @NonNull AdConstants.AdFormat callback) {
        this.activity = activity;
        this.container = container;
        this.adPlace = adPlace;
        this.callback = callback;
        this.closeView = closeView;
        this.widthDp = 0;
        this.heightDp = 0;
        setupCloseListener();

        fillBannerSizes();


    }

    public BannerAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull String adPlace, @NonNull AdConstants.AdFormat callback, @NonNull float widthDp, @NonNull float heightDp) {
        this.activity = activity;
        this.container = container;
        this.adPlace = adPlace;
        this.callback = callback;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        fillBannerSizes();
    }

    //填充支持的Banner尺寸
    private void fillBannerSizes() {
        bannerSizes.add(BannerAdSize.BANNER_SIZE_320_50);
        bannerSizes.add(BannerAdSize.BANNER_SIZE_320_100);
        bannerSizes.add(BannerAdSize.BANNER_SIZE_300_250);
        bannerSizes.add(BannerAdSize.BANNER_SIZE_SMART);
    }

    private void setupCloseListener() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseVipActivity.start(SuperBoostApplication.getAppContext(), true);
                StatisticsManager.getInstance().sendWithExtra("RECOMMEND_ADS", "show", "removead_" + adPlace, false);
            }
        });
    }

    /**
     * Tries one source with one size. A source without a factory is skipped by advancing both the
     * argument and sourceIndex, so a later onAdFailed continues from the right source.
     */
    protected void tryShowAd(int adSourceIndex, BannerAdSize adSize) {
        if (adSources == null || adSourceIndex >= adSources.size()) {
            isRefreshing = false;
            LogUtils.info("AdManager", "所有Banner广告源轮询完了");
            return;
        }

        final Pair<String, String> pair = adSources.get(adSourceIndex);
        if (pair == null) {
            LogUtils.error("AdManager", "showAdInternal get pair is null");
            return;
        }

        com.talrobex.superboost.ad.provider.AdProvider adHandler = AdManager.getInstance().getAdHandler(pair.first);
        if (adHandler == null) {
            isRefreshing = false;
            sourceIndex++;
            tryShowAd( adSourceIndex + 1, adSize);
            LogUtils.info("AdManager", "show ad failed：factory is null");
            return;
        }

        adHandler.loadBanner(activity, adPlace, pair.second,container,adSize, this);
    }

    @Override
    public void onAdLoaded(AdProvider adLoader) {
        // The close view appears only after a successful load, and only when VIP purchase is
        // supported.
        if(closeView != null){
            if(VipPayManager.isVipSupported()){
                closeView.setVisibility(View.VISIBLE);
            }
        }
        this.adLoader = adLoader;
        isRefreshing = false;
    }


    @Override
    public void onAdFailed() {
        // With four sizes, a failure at size index 3 wraps to size 0 of the next source. Each
        // source therefore gets four failures before sourceIndex advances, and tryShowAd ends the
        // cycle once sourceIndex passes the last source.
        if (sizeIndex < bannerSizes.size() && sizeIndex >= 0) {
            String log = "load banner failed banner size=" + bannerSizes.get(sizeIndex).toString();
            LogUtils.debug("AdManager", log);
        }

        sizeIndex++;
        if (sizeIndex >= bannerSizes.size()) {
            sizeIndex = 0;
            sourceIndex++;
        }
        tryShowAd(sourceIndex, bannerSizes.get(sizeIndex));
    }

    @Override
    public void onAdClosed() {
        if(closeView != null){
            closeView.setVisibility(View.GONE);
        }
    }

    public void destroyAd() {
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * isRefreshing blocks overlapping cycles. It is cleared on a load, when the sources run out,
     * or when a factory is missing.
     */
    public void refresh() {
        //正在刷新，后面就不刷新了
        if (isRefreshing) {

            LogUtils.info("AdManager", "be refreshing:");
            return;
        }

        //检测是否可以显示广告
        if (!AdGate.canShowAd(adPlace)) {
            LogUtils.debug("AdManager", "不满足显示广告条件:" + adPlace);
            return;
        }

        isRefreshing = true;
        sourceIndex = 0;

        adSources = AdManager.getInstance().getAdChain(adPlace);

        if (adSources == null) {
            isRefreshing = false;
            LogUtils.info("AdManager", "priority is null");
            return;
        }

        // Each refresh restarts at the first size of the first source.
        sizeIndex = 0;

        tryShowAd(sourceIndex, bannerSizes.get(sizeIndex));
    }

}
