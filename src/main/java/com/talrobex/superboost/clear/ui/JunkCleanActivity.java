/*
 * Runs a one-screen scan and clean of cache junk and then shows the result. onCreate sets the
 * layout, injects the views and calls initViews, which blurs the wallpaper into the background,
 * wires the buttons and starts the scan after 500 ms. JunkCleaner reports through ScanListener and
 * CleanCallback, whose methods move back to the UI thread. The end of the scan schedules the clean
 * one second later, and the end of the clean schedules showResult so that the cleaning animation
 * lasts at least 4 seconds. The result page offers a pinned shortcut, a recommended-clean entry
 * under the conditions in showRecommendCleanItem, and a close button. The entry source is logged
 * from the intent's "from" extra.
 */
package com.talrobex.superboost.clear.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.AdGate;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.clean.ClearConfig;
import com.talrobex.superboost.clean.JunkCleaner;
import com.talrobex.superboost.ui.JunkCleanContainer;
import com.talrobex.superboost.util.AppLauncher;
import com.talrobex.superboost.util.BitmapCompressor;
import com.talrobex.superboost.util.BlurUtils;
import com.talrobex.superboost.util.FileSizeFormatter;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;
import com.talrobex.superboost.util.shortcut.ShortcutUtils;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class JunkCleanActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "JunkCleanActivity";
    /**
     * Updated by the callbacks as each phase starts or ends; its values come from CleanState.
     */
    private int state = CleanState.STATE_SCANNING; // 清理状态
    interface CleanState {
        int STATE_SCANNING = 0;
        int STATE_SCANNED = 1;
        int STATE_CLEANING = 3;
        int STATE_FINISHED = 4;
    }

    @ViewInject(R.id.junk_clean_container)
    JunkCleanContainer cleanContainer;
    @ViewInject(R.id.junk_clean_result)
    LinearLayout resultLayout;
    @ViewInject(R.id.junk_clean_size)
    TextView sizeText;

    @ViewInject(R.id.junk_result_create_shortcut)
    Button createShortcutBtn;
    @ViewInject(R.id.junk_clean_create_shortcut_item)
    LinearLayout createShortcutItem; // 创建快捷方式view
    @ViewInject(R.id.junk_clean_recommend_clean_item)
    View recommendCleanItem; // 推荐清理功能入口
    @ViewInject(R.id.junk_result_recommend_clean_btn)
    Button recommendCleanBtn;
    @ViewInject(R.id.iv_result_close)
    TextView resultClose;

    /**
     * Reset to 0 when the scan starts and set from JunkCleaner.getTotalJunkSize when it ends;
     * showResult formats it and logs it.
     */
    private long junkSize; // 垃圾大小
    /**
     * Kept in fields so that the scan and the clean both report back to this instance.
     */
    private JunkCleaner.ScanCallback scanListener = new ScanListener();
    private JunkCleaner.DeleteCallback cleanCallback = new CleanCallback();
    /**
     * Set in onCreate after initViews; onClick uses it for the toast shown when the shortcut
     * already exists.
     */
    private Context context;

    /**
     * The 500 ms wait runs through ThreadHelper. The last-clear time is recorded when the wait
     * ends, just before the scan is queued.
     */
    private void startScan() {
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClearConfig.setLastOutClearTime(System.currentTimeMillis());
                // The scan walks the disk on a worker thread; its callbacks come back to the UI
                // thread through runOnUiThread.
                ThreadHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        JunkCleaner.scanCacheDirs(scanListener);
                    }
                });
            }
        }, 500);
    }

    /**
     * onPath only logs. onStart and onFinish drive the container and the move into cleaning.
     */
    class ScanListener implements JunkCleaner.ScanCallback {
        @Override
        public void onPath(String name) {
            LogUtils.debug("ClearMgr", "scan Item:" + name);
        }

        @Override
        public void onFinish(boolean result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanFinished();
                }
            });
        }

        private void onScanFinished() {
            state = CleanState.STATE_SCANNED;
            // The total is taken once here, at the end of the scan, and showResult later uses this
            // value.
            junkSize = JunkCleaner.getTotalJunkSize();

            // 扫描完成，延迟一秒执行清理
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the clean if the user left during the one-second pause, so no deletion
                    // starts for a closed screen.
                    if (!(isActivityDestroyed() || isFinishing())) {
                        ThreadHelper.execute(new Runnable() {
                            @Override
                            public void run() {
                                JunkCleaner.clearCacheDirs(cleanCallback);
                            }
                        });
                    }
                }
            }, 1000);
        }

        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanStart();
                }
            });
        }

        private void onScanStart() {
            // 开始扫描，扫描容器动画显示
            cleanContainer.showContainer();
            junkSize = 0;
            state = CleanState.STATE_SCANNING;
        }
    }

    class CleanCallback implements JunkCleaner.DeleteCallback {
        /**
         * Set in onCleanStart. If onFinish came without onStart, it stays 0, costTime is huge and
         * the result shows at once.
         */
        long startTime = 0;
        @Override
        public void onFinish(final boolean nullJunk) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCleanFinished(nullJunk);
                }
            });
        }

        private void onCleanFinished(final boolean nullJunk) {
            state = CleanState.STATE_FINISHED;
            // Example: a clean that takes 1500 ms gives a delay of 2500 ms, and one that takes
            // 5000 ms gives 0.
            final long costTime = System.currentTimeMillis() - startTime;
            long delay = 0;
            // 清理动画至少展示4秒
            if (costTime < 4000) {
                delay = 4000 - costTime;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(isActivityDestroyed() || isFinishing())) {
                        // When nullJunk is true, showResult only shrinks the container away and
                        // shows no result page.
                        showResult(!nullJunk);
                    }
                }
            }, delay);

        }

        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCleanStart();
                }
            });
        }

        private void onCleanStart() {
            state = CleanState.STATE_CLEANING;
            startTime = System.currentTimeMillis();
            cleanContainer.startCleaning();

            cleanContainer.setCleanTips(getResources().getString(R.string.cleaning_junk_files));
        }
    }

    /**
     * Must run after view injection, because it uses the injected buttons and container.
     */
    private void initViews() {
        setWallpaperBackground();
        createShortcutBtn.setOnClickListener(this);
        resultClose.setOnClickListener(this);
        recommendCleanBtn.setOnClickListener(this);
        startScan();
    }

    /**
     * Blurs the system wallpaper at radius 25 and uses it as the background. If blurring returns
     * null, the plain bitmap is used instead. If there is no wallpaper drawable, the layout's own
     * background stays.
     */
    private void setWallpaperBackground() {
        View view = findViewById(android.R.id.content);
        WallpaperManager wm = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wm.getDrawable();
        if (wallpaperDrawable == null) {
            return;
        }

        Bitmap bitmap = BitmapCompressor.drawableToBitmap(wallpaperDrawable);
        Bitmap bmpFast = BlurUtils.blurBitmap(this, bitmap, 25);

        if (bmpFast != null) {
            view.setBackgroundDrawable(new BitmapDrawable(bmpFast));
        } else if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    private void showResult(final boolean showResult) {
        // 出结果页
        StatisticsManager.getInstance().sendWithValues("clear_trash", "clear_junk_size", String.valueOf(junkSize));
        // Stops the container's scan and clean animations before the container shrinks away.
        cleanContainer.stopAnimations();
        sizeText.setText(FileSizeFormatter.formatBytes(junkSize));

        if (ClearConfig.getOutsideClearCreateShortcut()) {
            // 有快捷方式，不展示快捷方式入口
            createShortcutItem.setVisibility(View.GONE);
        }

        // 统计日志
        if (showResult && junkSize > 0) {
            StatisticsManager.getInstance().sendNormal("outside_clean",
                    "outside_clean_finish", false);
        }

        //上滑进入结果页的动画
        final TranslateAnimation animation = new TranslateAnimation(0, 0,
                DensityUtils.getScreenHeight(SuperBoostApplication.getAppContext()), 0);
        // Starts one screen height below its place and slides up into place over 400 ms, once the
        // container has shrunk.
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());

        //缩小消失动画
        ObjectAnimator disappearAnim = ObjectAnimator.ofPropertyValuesHolder(cleanContainer,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f));
        disappearAnim.setDuration(400);
        // The result layout and close button appear only after the shrink ends, and only when
        // showResult is true; otherwise only the background is left.
        disappearAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cleanContainer.setVisibility(View.GONE);
                if (showResult) {
                    resultLayout.setVisibility(View.VISIBLE);
                    resultLayout.startAnimation(animation);
                    resultClose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        disappearAnim.start();
    }

    /**
     * Checks run in order: VIP users never see the entry, then the config switch, then
     * isSuperCleanInstalled. The show event is logged only when the entry is made visible.
     */
    private void showRecommendCleanItem() {
        if (AdGate.isVipUser()) {
            return;
        }

        if (ClearConfig.getOutsideCleanRecommendShow()) {
            if (AppLauncher.isSuperCleanInstalled()) {
                return;
            }
            StatisticsManager.getInstance().sendNormal("outside_clean",
                    "outside_recommend_clean_show", false);

            // 展示推荐清理功能入口
            recommendCleanItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shortcut reopens this screen with from=from_shortcut, which trackEntrySource counts as a
     * shortcut click. The id junk_clean is the shortcut's id in the ShortcutInfoCompat.
     */
    private void createShortcut() {
        Intent intent = new Intent();
        intent.setClass(SuperBoostApplication.getAppContext(),
                JunkCleanActivity.class);
        // A pinned shortcut's intent needs an action.
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("from", "from_shortcut");
        ShortcutUtils.requestPinShortcut(this, new ShortcutInfoCompat.Builder(this, "junk_clean")
                .setShortLabel(getResources().getString(R.string.clean_shortcut_name))
                .setIcon(IconCompat.createWithResource(this, R.drawable.junk_icon))
                .setIntent(intent).build());
    }

    @Override
    public void onClick(View v) {
        if (v == createShortcutBtn) {
            if (!ClearConfig.getOutsideClearCreateShortcut()) {
                // 可创建，点击创建，并记录已经创建过
                StatisticsManager.getInstance().sendNormal("outside_clean",
                        "outside_clean_shortcut_create", false);
                createShortcut();
            } else {
                // 已经创建过，显示toast
                Toast.makeText(context, context.getString(R.string.shortcut_btn_not_repeatedly),
                        Toast.LENGTH_SHORT).show();
            }
            // Runs on every tap, whichever branch ran, so the first tap requests the pin and later
            // taps only show the toast. Once this flag is set, showResult also hides the shortcut
            // item.
            ClearConfig.enableOutsideClearShortcut();

        } else if (v == resultClose) {
            // The close button goes through onBackPressed, which just finishes.
            onBackPressed();

        } else if (v == recommendCleanBtn) {
            StatisticsManager.getInstance().sendNormal("outside_clean",
                    "outside_recommend_clean_click", false);

            AppLauncher.launchSuperClean(this, "outsideClean");
        }
    }

    /**
     * Maps the "from" extra to one of three events. A missing or other value logs nothing, and any
     * error is logged instead of thrown.
     */
    public void trackEntrySource(Intent intent) {
        try {
            if (null != intent) {
                final String channel =
                        intent.getStringExtra("from");
                if (TextUtils.equals(channel,
                        "from_exit_app_click")) {
                    StatisticsManager.getInstance().sendNormal(
                            "outside_clean",
                            "outside_clean_click_by_exit_app", false);
                } else if (TextUtils.equals(channel,
                        "from_unlock_click")) {
                    StatisticsManager.getInstance().sendNormal(
                            "outside_clean",
                            "outside_clean_click_by_unlock", false);
                } else if (TextUtils.equals(channel, "from_shortcut")) {
                    StatisticsManager.getInstance().sendNormal(
                            "outside_clean",
                            "outside_clean_shortcut_click", false);
                }
            }
        } catch (Throwable e) {
            LogUtils.error("JunkCleanActivity", e);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        ViewInjector.inject(this);

        initViews();
        context = this;
        // 处理外部入口的统计逻辑
        trackEntrySource(getIntent());

        // Decided once, at creation, while the scan is still running.
        showRecommendCleanItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
