/*
 * Shows a full-screen recommendation image for another app, then either launches that app or
 * closes. start packs the scene, package name, jump URL and image URL into the intent, and
 * onCreate reads them back. onCreate then inflates the layout, binds views by annotation and calls
 * checkAppLock, which shows the cached image or finishes at once when there is none. Every path
 * ends in finish, and onDestroy then reports the scene to FreeTrialActivity.onVipPopupAdShown,
 * which counts the closed ad and may open the remove-ads purchase screen.
 */
package com.talrobex.superboost.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.RecommendAdHelper;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.util.AppLauncher;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class DualspaceInsertActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by start and onCreate; a missing extra leaves the matching field
     * null.
     */
    private static final String AD_SCENE_KEY = "key_ad_scene";
    private static final String PKG_NAME_KEY = "key_pkg_name";
    private static final String JUMP_URL_KEY = "key_jump_url";
    private static final String IMG_URL_KEY = "key_img_url";
    private String adScene;
    private String pkgName;
    private String jumpUrl;
    private String imgUrl;
    @ViewInject(R.id.iv_easy_clean_close)
    TextView closeButton;
    @ViewInject(R.id.btn_ad)
    Button adButton;
    @ViewInject(R.id.iv_bg)
    ImageView adImageView;

    /**
     * Listeners are attached before the image check. If loadBitmap returns null the activity
     * finishes without logging a show event, but onDestroy still sends its report.
     */
    private void checkAppLock() {
        adButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        Bitmap imageCache = RecommendAdHelper.loadBitmap(imgUrl);
        if (imageCache == null) {
            finish();
            return;
        }
        adImageView.setImageBitmap(imageCache);
        StatisticsManager.getInstance().sendWithExtra("RECOMMEND_ADS", "insert_show_" + adScene, pkgName, false);
    }

    /**
     * NEW_TASK lets a non-activity context start this screen, and SINGLE_TOP reuses an instance
     * already on top instead of stacking a second one. The insert-ad time is saved after the
     * launch for every scene except INSERT_BG_SCREEN_ON.
     */
    public static void start(@NonNull Context context, String adScene, RecommendAdHelper.RecommendItem item) {
        Intent intent = new Intent();
        intent.setClass(context, DualspaceInsertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(AD_SCENE_KEY, adScene);
        intent.putExtra(PKG_NAME_KEY, item.pkgName);
        intent.putExtra(JUMP_URL_KEY, item.jumpUrl);
        intent.putExtra(IMG_URL_KEY, item.imgUrl);
        context.startActivity(intent);

        if (!AdConstants.AdScene.INSERT_BG_SCREEN_ON.equals(adScene)) {
            AppSettings.setInsertAdTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The ad button logs a click, hands the package and jump URL to AppLauncher.launchOrOpen,
        // then closes; the close view only closes.
        if (id == R.id.btn_ad) {
            StatisticsManager.getInstance().sendWithExtra("RECOMMEND_ADS", "insert_click_" + adScene, pkgName, false);
            AppLauncher.launchOrOpen(this, pkgName, jumpUrl);
            finish();
        } else if (id == R.id.iv_easy_clean_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires the no-title request before setContentView, so these window calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adScene = getIntent().getStringExtra(AD_SCENE_KEY);
        pkgName = getIntent().getStringExtra(PKG_NAME_KEY);
        jumpUrl = getIntent().getStringExtra(JUMP_URL_KEY);
        imgUrl = getIntent().getStringExtra(IMG_URL_KEY);
        setContentView(R.layout.activity_shortcut_insert_easyclean_recommend);
        // Injection needs the inflated layout, and checkAppLock needs both the injected views and
        // the extras read above.
        ViewInjector.inject(this);
        checkAppLock();
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug("AdManager", "Ad Dualspace closed");
        FreeTrialActivity.onVipPopupAdShown(adScene);
        super.onDestroy();
    }
}
