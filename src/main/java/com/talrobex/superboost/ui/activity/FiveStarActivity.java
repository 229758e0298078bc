/*
 * Shows a rating dialog and closes itself when the dialog is answered, dismissed or left.
 * shouldShowRating decides whether a caller should invoke launch, which starts this activity in a
 * new task from the application context. onCreate registers a receiver for system-dialog-close
 * broadcasts, then builds and shows the dialog. Showing it stamps the last-shown time and sets the
 * AppSettings flag, which makes shouldShowRating return false while the flag stays set. The
 * receiver is unregistered in onDestroy.
 */
package com.talrobex.superboost.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.feedback.FeedbackActivity;
import com.talrobex.superboost.ui.dialog.RatingDialog;
import com.talrobex.superboost.util.AppLauncher;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.concurrent.TimeUnit;

public class FiveStarActivity extends BaseActivity {
    /**
     * Lowest value of AppSettings.getEnterAppCount at which the rating may be offered.
     */
    private static final int MIN_OPEN_COUNT = 10; // 最少的进入次数


    /**
     * 是否要显示五星评论
     */
    public static boolean shouldShowRating() {
        // The checks run in order, and the first that fails returns false: the flag is set, there
        // were fewer than 10 entries, or too little time has passed since the last show. Example
        // with a 3-day interval: a show 2 days ago gives 2 days < 3 days, so false. A show 4 days
        // ago passes, and the result is then true only if the rating was never submitted.
        if (AppSettings.isFlag()){
            return false;
        }
        //启动次数
        if (AppSettings.getEnterAppCount() < MIN_OPEN_COUNT) {
            return false;
        }
        // 上次弹窗日期
        long lastShowFiveStarTime = AppSettings.getLastShowFiveStarTime();
        // 两次弹出的间隔天数
        int fiveStarIntervalDay = AppSettings.getFiveStarIntervalDay();

        if (System.currentTimeMillis() - lastShowFiveStarTime < TimeUnit.DAYS.toMillis(fiveStarIntervalDay)) {
            return false;
        }
        // 已经提交
        return !AppSettings.isFiveStarSubmit();
    }

    private RatingDialog ratingDialog;
    /**
     * Created with the activity, so registerHomeKeyReceiver and onDestroy register and unregister
     * the same instance.
     */
    private HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();

    private void registerHomeKeyReceiver() {
        IntentFilter intentfilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(homeKeyReceiver, intentfilter);
    }



    /**
     * 弹出评分
     */
    public static void launch() {
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start from it.
        Intent intent = new Intent(AppContextHolder.getContext(), FiveStarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(intent);
    }

    /**
     * 显示评分弹窗
     */
    public void checkAppLock() {
        // Every button and the back key dismiss the dialog and finish, so the activity lives only
        // as long as the dialog.
        ratingDialog = new RatingDialog(this);
        ratingDialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button's action depends on its current text. The submit label marks
                // the rating submitted and opens the market page for this package; any other label
                // opens feedback instead.
                if (TextUtils.equals(((TextView) v).getText(), FiveStarActivity.this.getString(R.string.submit))) {
                    StatisticsManager.getInstance().sendNormal("five_star_praise", "five_star_submit", false);
                    AppSettings.setFiveStarSubmit(true);
                    AppLauncher.openAppMarket(FiveStarActivity.this, "com.talrobex.superboost");
                } else {
                    StatisticsManager.getInstance().sendNormal("five_star_praise", "five_star_feedback", false);
                    startActivity(FeedbackActivity.createIntent());
                }
                ratingDialog.dismiss();
                finish();
            }
        });
        ratingDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().sendNormal("five_star_praise", "five_star_close", false);
                ratingDialog.dismiss();
                finish();
            }
        });
        ratingDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().sendNormal("five_star_praise", "five_star_cancel", false);
                ratingDialog.dismiss();
                finish();
            }
        });
        ratingDialog.setCanceledOnTouchOutside(false);
        // Only the first back press (repeat count 0) closes the screen; key repeats return false
        // and are not consumed here.
        ratingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    ratingDialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        StatisticsManager.getInstance().sendNormal("five_star_praise", "five_star_praise_show", false);

        // Stored before the dialog is shown, so the interval check in shouldShowRating counts from
        // this display.
        AppSettings.setLastShowFiveStarTime();
        AppSettings.setFlag(true);
        ratingDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHomeKeyReceiver();
        checkAppLock();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    /**
     * Listens for CLOSE_SYSTEM_DIALOGS. The home-key and recent-apps reasons close the dialog and
     * activity after a short delay, the lock reason is only logged, and other reasons do nothing.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        private static final String TAG = "HomeWatcherReceiver";
        private static final String REASON_KEY = "reason";
        private static final String REASON_RECENT_APPS = "recentapps";
        private static final String REASON_HOME_KEY = "homekey";
        private static final String REASON_LOCK = "lock";
        private static final int FINISH_DELAY_MS = 200;

        /**
         * Posts to the main looper, so dismiss and finish run on the UI thread 200 ms after the
         * broadcast rather than inside onReceive.
         */
        private void finishDelayed() {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ratingDialog.dismiss();
                    finish();
                }
            }, FINISH_DELAY_MS);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action: " + action);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(REASON_KEY);
                Log.i(TAG, "from: " + reason);
                if (REASON_HOME_KEY.equalsIgnoreCase(reason)) {
                    // 按下 Home 键
                    Log.i(TAG, "Home Key");
                    finishDelayed();
                } else if (REASON_RECENT_APPS.equalsIgnoreCase(reason)) {
                    // 菜单/长按Home键 后台程序键
                    Log.i(TAG, "long press home key or activity switch");
                    finishDelayed();
                } else if (REASON_LOCK.equalsIgnoreCase(reason)) {
                    // 锁屏
                    Log.i(TAG, "lock");
                }
            }
        }
    }
}
