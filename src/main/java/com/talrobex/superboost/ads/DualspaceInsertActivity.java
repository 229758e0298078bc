/*
 * Shows a full-screen image ad that recommends another app. launch packs the scene, package name,
 * jump URL and image URL into the intent and records the show time. onCreate reads them back,
 * inflates the layout, injects the views and calls initAd, which loads the image and closes the
 * screen if that fails. Tapping the ad button logs a click and opens the target through
 * ActivityUtils, while the close icon just finishes. However the screen ends, onDestroy hands the
 * scene to FreeTrialActivity.showAfterAd.
 */
package com.talrobex.superboost.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.superboost.R;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.payinapp.PayManager;
import com.talrobex.superboost.pkgmgr.PackageManagerUtils;
import com.talrobex.superboost.ui.activity.FreeTrialActivity;
import com.talrobex.superboost.util.ActivityUtils;
import com.talrobex.superboost.util.StatUtils;
import com.talrobex.superboost.util.statics.EventStatistics;

import inject.BindView;
import inject.ViewInjector;

/**
 * 双开空间计划插屏广告
 */
public class DualspaceInsertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by launch, which writes them, and onCreate, which reads them.
     */
    private static final String sceneKey = "key_ad_scene";
    private static final String pkgNameKey = "key_pkg_name";
    private static final String jumpUrlKey = "key_jump_url";
    private static final String imgUrlKey = "key_img_url";

    @BindView(R.id.iv_bg)
    ImageView bgImage;
    @BindView(R.id.btn_ad)
    Button adButton;
    @BindView(R.id.iv_easy_clean_close)
    ImageView closeButton;

    private String imgUrl;
    private String pkgName;
    private String jumpUrl;
    private String adScene;

    /**
     * Needs imgUrl, adScene and pkgName already read from the intent and the views already
     * injected. The listeners are attached before the image check, and a null bitmap finishes the
     * screen without logging a show event.
     */
    private void initAd() {
        adButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        Bitmap bitmap = AdManager.loadImage(imgUrl);
        // With no image there is nothing to show; finish() here still leads to onDestroy and its
        // showAfterAd call.
        if (bitmap == null) {
            finish();
            return;
        }
        bgImage.setImageBitmap(bitmap);
        EventStatistics.getInstance().eventWithExtra("RECOMMEND_ADS", "insert_show_" + adScene, pkgName, StatUtils.fromBoolean(PayManager.getInstance().isVip()));
    }

    public static void launch(@NonNull Context context, String scene, AdManager.RecommendAd adInfo) {
        Intent intent = new Intent();
        intent.setClass(context, DualspaceInsertActivity.class);
        // NEW_TASK lets a non-Activity context start this screen. With SINGLE_TOP an instance
        // already on top is reused, and this class reads its extras only in onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(sceneKey, scene);
        intent.putExtra(pkgNameKey, adInfo.pkgName);
        intent.putExtra(jumpUrlKey, adInfo.jumpUrl);
        intent.putExtra(imgUrlKey, adInfo.imgUrl);
        context.startActivity(intent);
        // Both times are stored as soon as the start is requested, before initAd knows whether the
        // image loads.
        PackageManagerUtils.setLastInsertAdTime(System.currentTimeMillis());
        com.talrobex.superboost.ads.addata.AdShowRecord.saveShowTime(scene, System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ad) {
            EventStatistics.getInstance().eventWithLabel("RECOMMEND_ADS", "insert_click_" + adScene, pkgName, false);
            ActivityUtils.open(this, pkgName, jumpUrl);
            finish();
        } else if (id == R.id.iv_easy_clean_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read before initAd, which depends on all four values.
        adScene = getIntent().getStringExtra(sceneKey);
        pkgName = getIntent().getStringExtra(pkgNameKey);
        jumpUrl = getIntent().getStringExtra(jumpUrlKey);
        imgUrl = getIntent().getStringExtra(imgUrlKey);
        setContentView(R.layout.activity_shortcut_insert_easyclean_recommend);
        // Fills the @BindView fields, so it must follow setContentView.
        ViewInjector.inject(this);
        initAd();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("AdManager", "Ad Dualspace closed");
        FreeTrialActivity.showAfterAd(adScene);
        super.onDestroy();
    }
}
