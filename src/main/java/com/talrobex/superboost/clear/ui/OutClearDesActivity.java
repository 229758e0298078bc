package com.talrobex.superboost.clear.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.talrobex.framework.utils.DisplayUtil;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.BaseActivity;
import com.qihoo.cleandroid.sdk.utils.FormatUtils;

import util.BindView;
import util.EventStats;
import util.JunkStats;
import util.Logger;

public class OutClearDesActivity extends BaseActivity {
    public static final String TAG = "OutClearDesActivity";

    @BindView(R.id.rl_root)
    View rootView;
    @BindView(R.id.ll_notify)
    View notifyView;
    @BindView(R.id.tv_trash_size)
    TextView trashSizeView;

    private boolean exiting = false;

    private String fromSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_clear_des);
        // Disables the window transition so only the panel slide is visible.
        overridePendingTransition(0, 0);

        handleIntent(getIntent());

        // 展示残留垃圾
        long val = JunkStats.getTrashSizeMb() * 1024L * 1024L;
        String trashSize = FormatUtils.formatTrashSize(val);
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
        EventStats.getInstance().send("outside_clean", "outside_clean_notify_show", false);
        // The show time is recorded as soon as the panel is created, whether or not the user
        // interacts with it.
        JunkStats.setLastShowTime(System.currentTimeMillis());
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
            Logger.error(TAG, e);
        }
    }

    private void playEnterAnimation() {
        // Slides the panel down from 90 dp above its resting place.
        final TranslateAnimation al = new TranslateAnimation(0, 0, 0 - DisplayUtil.dpToPx(this, 90), 0);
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
            final TranslateAnimation al = new TranslateAnimation(0, 0, 0, 0 - DisplayUtil.dpToPx(this, 90));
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
        Intent intent = new Intent(SuperBoostApplication.getContext(), OutClearDesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", source);
        return intent;
    }
}
