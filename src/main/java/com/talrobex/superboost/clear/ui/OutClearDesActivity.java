package com.talrobex.superboost.clear.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.clean.ClearConfig;
import com.talrobex.superboost.clean.JunkCleaner;
import com.talrobex.superboost.util.FileSizeFormatter;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class OutClearDesActivity extends BaseActivity {
    public static final String TAG = "OutClearDesActivity";

    @ViewInject(R.id.rl_root)
    View rootView;
    @ViewInject(R.id.ll_notify)
    View notifyView;
    @ViewInject(R.id.tv_trash_size)
    TextView trashSizeView;

    private boolean exiting = false;

    private String fromSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_clear_des);
        ViewInjector.inject(this);
        // Disables the window transition so only the panel slide is visible.
        overridePendingTransition(0, 0);

        handleIntent(getIntent());

        // 展示残留垃圾
        long val = JunkCleaner.getTotalJunkSize();
        String trashSize = FileSizeFormatter.formatBytes(val);
        trashSizeView.setText(String.format(getString(R.string.outside_clean_tips_text), trashSize));
        // 点击监听
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playExitAnimation();
            }
        });
        notifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jctIntent = new Intent(OutClearDesActivity.this, JunkCleanActivity.class);
                jctIntent.putExtra("from", fromSource);
                startActivity(jctIntent);
            }
        });

        // 记录已经展示悬浮提示
        StatisticsManager.getInstance().sendNormal("outside_clean", "outside_clean_notify_show", false);
        // The show time is recorded as soon as the panel is created, whether or not the user
        // interacts with it.
        ClearConfig.setLastPopOutClearTime(System.currentTimeMillis());
        // 入场动画
        playEnterAnimation();
    }

    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    public void handleIntent(Intent intent) {
        try {
            if (intent != null) {
                // If the extra is absent, fromSource becomes null rather than the "" default, and
                // null is passed on to JunkCleanActivity.
                fromSource = intent.getStringExtra("from");
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }
    }

    private void playEnterAnimation() {
        // Slides the panel down from 90 dp above its resting place.
        final TranslateAnimation al = new TranslateAnimation(0, 0, 0 - DensityUtils.dpToPx(this, 90), 0);
        al.setDuration(500);
        al.setInterpolator(new DecelerateInterpolator());
        al.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Auto-dismisses 6 s after the entrance finishes, but not after the activity is
                // destroyed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityDestroyed()) {
                            playExitAnimation();
                        }
                    }
                }, 6000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 延迟动画开始
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel becomes visible in the same step that starts its slide, so it never
                // appears at its final position first.
                notifyView.setVisibility(View.VISIBLE);
                notifyView.startAnimation(al);
            }
        }, 100);
    }

    private void playExitAnimation() {
        // Taps, back and the auto timer can all call this. The flag prevents a second exit
        // animation once one has started.
        if (!exiting) {
            final TranslateAnimation al = new TranslateAnimation(0, 0, 0, 0 - DensityUtils.dpToPx(this, 90));
            al.setDuration(500);
            // Keeps the panel at its off-screen end position until finish takes effect.
            al.setFillAfter(true);
            al.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    exiting = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    exiting = false;
                    notifyView.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            notifyView.startAnimation(al);
        }
    }

    public static Intent createIntent(String source) {
        Intent intent = new Intent(SuperBoostApplication.getAppContext(), OutClearDesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", source);
        return intent;
    }
}
