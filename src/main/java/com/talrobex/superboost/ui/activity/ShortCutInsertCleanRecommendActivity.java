/*
 * A full-screen activity that shows a recommendation image loaded from the "shortcut"
 * recommendation and finishes at once if no item or image is available. When it shows, it logs a
 * show event named for entering or exiting, chosen by an intent extra, and stores the display time
 * as the insert-ad time. The ad button logs a click, hands the item's package and jump URL to
 * AppLauncher and closes; the close control just closes.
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

import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.RecommendAdHelper;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.util.AppLauncher;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;
import com.talrobex.superboost.util.statistics.StatisticsManager;

/**
 * 推荐清理界面
 */
public class ShortCutInsertCleanRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Written by start and read in onCreate, where it defaults to false when absent.
     */
    private static final String EXTRA_ON_RESUME = "key_on_resume";

    @ViewInject(R.id.iv_bg)
    ImageView backgroundView;

    @ViewInject(R.id.btn_ad)
    Button adButton;

    @ViewInject(R.id.iv_easy_clean_close)
    TextView closeButton;

    /**
     * Selects the "enter" versus "exit" names for both the show and the click statistics events.
     */
    private boolean resumeMode = false;

    /**
     * The recommendation shown, picked from the server's "shortcut" config; null when none is ready.
     */
    private RecommendAdHelper.RecommendItem recommendItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Read before setupViews, which picks the event name from it.
        resumeMode = getIntent().getBooleanExtra(EXTRA_ON_RESUME, false);
        setContentView(R.layout.activity_shortcut_insert_easyclean_recommend);
        ViewInjector.inject(this);
        setupViews();
    }

    private void setupViews() {
        adButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        recommendItem = RecommendAdHelper.loadRecommend(RecommendAdHelper.SHORTCUT_TYPE);
        // A null item short-circuits to a null bitmap, so the single check below covers both a
        // missing item and a failed image load.
        Bitmap bitmap = recommendItem == null ? null : RecommendAdHelper.loadBitmap(recommendItem.imgUrl);
        if (bitmap == null) {
            // Returning here skips the show event and the insert-time update. onClick dereferences
            // recommendItem without a check and relies on this early exit.
            finish();
            return;
        }
        backgroundView.setImageBitmap(bitmap);
        if (resumeMode) {
            StatisticsManager.getInstance().sendNormal("RECOMMEND_CLEAN",
                    "recommend_clean_show_enter_shortcut", false);
        } else {
            StatisticsManager.getInstance().sendNormal("RECOMMEND_CLEAN",
                    "recommend_clean_show_exit_shortcut", false);
        }
        // Stored only after an image was actually shown.
        AppSettings.setInsertAdTime(System.currentTimeMillis());
    }

    public static void start(@NonNull Context context, boolean isResume) {
        Intent intent = new Intent();
        intent.setClass(context, ShortCutInsertCleanRecommendActivity.class);
        // NEW_TASK lets callers pass a non-activity context; SINGLE_TOP reuses an instance already
        // at the top of the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_ON_RESUME, isResume);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ad:
                if (resumeMode) {
                    StatisticsManager.getInstance().sendNormal("RECOMMEND_CLEAN",
                            "recommend_clean_click_enter_shortcut", false);
                } else {
                    StatisticsManager.getInstance().sendNormal("RECOMMEND_CLEAN",
                            "recommend_clean_click_exit_shortcut", false);
                }
                // Passes both the package name and the jump URL; AppLauncher decides how to open
                // the item.
                AppLauncher.launchOrOpen(this, recommendItem.pkgName, recommendItem.jumpUrl);
                finish();
                break;
            case R.id.iv_easy_clean_close:
                finish();
                break;
        }
    }
}
