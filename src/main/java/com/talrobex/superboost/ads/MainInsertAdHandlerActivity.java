/*
 * Shows an insert ad over a wallpaper or plain-colour backdrop with a loading indicator. launch
 * passes the scene, position id and source. onCreate checks them and asks AdMgr for the source's
 * factory, and it schedules the show only when that factory reports an ad ready for the scene and
 * position. Sources "1007" and "1009" are shown through AdProxy, and all others through an INSERT
 * ad built by the factory. Any pause finishes the screen, and a finished screen skips the pending
 * show.
 */
package com.talrobex.superboost.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.talrobex.superboost.R;
import com.talrobex.superboost.ads.factory.AdFactory;
import com.talrobex.superboost.ads.proxy.AdProxy;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.pkgmgr.WallpaperHelper;

/**
 * 插屏广告展示
 * */
public class MainInsertAdHandlerActivity extends AppCompatActivity {
    public static final String SCENE_KEY = "key_insert_scene";
    public static final String POSID_KEY = "key_insert_posid";
    public static final String SOURCE_KEY = "key_insert_source";


    /**
     * Found in onCreate right after setContentView; showLoading and hideLoading need it set.
     */
    LinearLayout loadingLayout;

    /**
     * Shows a background with the loading indicator, waits 1000 ms, shows the ad, then closes 2000
     * ms later. onPause closes it sooner, and then the ad is not shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_ad_handler);
        loadingLayout = findViewById(R.id.layout_init_loading);

        // Runs before the extras are checked, so even a screen that closes at once has been given
        // its backdrop.
        loadBackground();

        Intent intent = getIntent();
        final String scene = intent.getStringExtra(SCENE_KEY);
        final String posid = intent.getStringExtra(POSID_KEY);
        final String adSource = intent.getStringExtra(SOURCE_KEY);
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posid) || TextUtils.isEmpty(adSource)) {
            finish();
            return;
        }
        AdFactory factory = AdMgr.getInstance().getFactory(adSource);
        // Without a factory, or without a ready ad, the screen closes at once instead of waiting.
        if (factory != null && factory.hasAd(scene, posid)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // 这两个广告源通过代理展示
                    if (adSource.equals("1007") || adSource.equals("1009")) {
                        // The listener ignores the outcome and no factory ad is built on this
                        // path; the delayed close below runs either way.
                        AdProxy.getInstance().showInsertAd(adSource, posid, scene, false, new AdMgr.AdListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }else {
                        // The boolean from show is not checked here, unlike in
                        // InsertAdHandlerActivity, so the 2000 ms wait follows even a failed show.
                        factory.createAd(AdConstants.AdType.INSERT, scene, posid).show(MainInsertAdHandlerActivity.this, scene, null);
                    }
                    finishDelayed();
                }
            }, 1000);
        } else {
            finish();
        }
    }

    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
    /**
     * The bitmap from WallpaperHelper is used only once the helper reports loaded. A helper that
     * has not loaded, or a null bitmap, falls back to the default colour. In both cases the
     * loading indicator is made visible.
     */
    private void loadBackground() {
        if (WallpaperHelper.getInstance().loaded) {
            Bitmap bitmap = WallpaperHelper.getInstance().getBitmap();
            if (bitmap != null) {
                setBitmapBackground(bitmap);
            } else {
                setDefaultBackground();
            }
        } else {
            setDefaultBackground();
        }
    }


    private void setDefaultBackground() {
        View view = findViewById(android.R.id.content);
        // Without the content view there is nothing to colour, and the loading indicator keeps
        // whatever visibility the layout gave it.
        if (view == null) return;
        view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_default_loading_bg, null));
        showLoadingIndicator();
    }

    private void showLoadingIndicator() {
        showLoading();
    }

    public static void launch(String scene, String posid, String adSource) {
        Intent intent = new Intent(SuperBoostApplication.getAppContext(), MainInsertAdHandlerActivity.class);
        intent.putExtra(SCENE_KEY, scene);
        intent.putExtra(POSID_KEY, posid);
        intent.putExtra(SOURCE_KEY, adSource);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getAppContext().startActivity(intent);
    }

    /**
     * Same flow as setDefaultBackground, but with the wallpaper bitmap as the backdrop.
     */
    private void setBitmapBackground(Bitmap bitmap) {
        View view = findViewById(android.R.id.content);
        if (view == null) return;
        view.setBackground(new BitmapDrawable(getResources(), bitmap));
        showLoadingIndicator();
    }
    /**
     * Both rely on loadingLayout, so they must not run before onCreate has found it.
     */
    public void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
    }
    public void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }
}
