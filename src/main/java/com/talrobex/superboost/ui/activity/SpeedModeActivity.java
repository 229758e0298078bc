/*
 * A settings screen with a toggle for speed mode, which is stored inverted as the VaManager
 * disabled flag: the mode is on when that flag is false. Tapping the content row while the switch
 * is off opens a confirmation dialog, whose enable button turns the mode on directly. Tapping it
 * while the switch is on turns the switch off at once; the Lottie animation then plays while a
 * task sets the disabled flag, kills all virtual apps and posts a task that hides the animation.
 * Both changes kill running virtual apps, and onDestroy removes the pending tasks.
 */
package com.talrobex.superboost.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.airbnb.lottie.LottieAnimationView;
import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.ui.dialog.SpeedModeDialog;
import com.talrobex.superboost.util.ToastUtils;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.va.VaManager;

import java.util.ArrayList;
import java.util.List;

public class SpeedModeActivity extends BaseActivity {

    /**
     * 极速模式开关
     */
    private ToggleButton speedModeSwitch;
    /**
     * 极速模式切换过程中的动画效果
     */
    private LottieAnimationView lottieView;

    /**
     * 是否开启极速模式标记
     */
    private boolean speedModeEnabled;

    /**
     * 开启极速模式确认弹窗
     */
    private SpeedModeDialog enableDialog;

    /**
     * Google 服务相关包名
     */
    private final List<String> whitelistPackages = new ArrayList<>(2);


    /**
     * 隐藏动画效果任务
     */
    private Runnable hideLottieTask = new Runnable() {
        @Override
        public void run() {
            if (isActivityDestroyed()) {
                return;
            }
            if (lottieView != null) {
                lottieView.cancelAnimation();
                lottieView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 写入极速模式状态，随后隐藏动画
     */
    private Runnable enableTask = new Runnable() {
        @Override
        public void run() {
            VaManager.getInstance().setDisabled(true);
            VirtualCore.V().killAllApps();
            ThreadHelper.postDelayed(hideLottieTask, 50);
        }
    };

    /**
     * 极速模式是否开启
     */
    private boolean isSpeedModeOn() {
        return !VaManager.getInstance().isDisabled();
    }

    private void initViews() {
        findViewById(R.id.toolbar_nav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        speedModeSwitch = (ToggleButton) findViewById(R.id.speed_mode_switch);
        // Set before the listener is attached, so the initial state fires no statistics event or
        // toast. Later setChecked calls in the row and dialog handlers do fire the listener.
        speedModeSwitch.setChecked(isSpeedModeOn());
        speedModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatisticsManager.getInstance().sendNormal("SPEED_MODE", isChecked ? "click_on" : "click_off", false);
                ToastUtils.showToast(isChecked ? getString(R.string.speed_mode_dialog_title_disable) : getString(R.string.speed_mode_dialog_title_has_disable));
            }
        });
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked opens the confirmation dialog. Checked turns the mode off immediately,
                // with no dialog.
                speedModeEnabled = speedModeSwitch.isChecked();
                if (!speedModeEnabled) {
                    showEnableDialog();
                } else {
                    speedModeEnabled = false;
                    speedModeSwitch.setChecked(false);
                    applySpeedMode();
                }
            }
        });
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_anim_view);
    }

    /**
     * The animation becomes visible before the state change is handed to ThreadHelper.execute, and
     * enableTask later hides it.
     */
    private void startEnableAnimation() {
        if (lottieView != null) {
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
        }
        ThreadHelper.execute(enableTask);
    }

    /**
     * 根据 speedModeEnabled 切换极速模式
     */
    private void applySpeedMode() {
        // False (switch just turned off) sets disabled and kills apps through the animated path;
        // true clears disabled and kills apps directly, with no animation.
        if (!speedModeEnabled) {
            startEnableAnimation();
        } else {
            VaManager.getInstance().setDisabled(false);
            VirtualCore.V().killAllApps();
        }
    }

    private void showEnableDialog() {
        // Built once and reused; the listeners read speedModeEnabled when clicked, so they see its
        // current value.
        if (enableDialog == null) {
            enableDialog = new SpeedModeDialog(this);
            enableDialog.setEnableListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reached only from an unchecked switch, so this flips false to true and
                    // applySpeedMode clears the disabled flag.
                    speedModeEnabled = !speedModeEnabled;
                    speedModeSwitch.setChecked(speedModeEnabled);
                    applySpeedMode();
                    enableDialog.dismiss();
                    StatisticsManager.getInstance().sendNormal("speed_mode_enable_dlg", "enable", false);
                }
            });
            enableDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableDialog.dismiss();
                    StatisticsManager.getInstance().sendNormal("speed_mode_enable_dlg", "cancel", false);
                }
            });
        }
        // Refreshed on every call, even when the dialog is already showing.
        enableDialog.updateContent(speedModeEnabled, getString(R.string.app_name));
        // The "show" event is logged only when the dialog was not already visible, so repeated
        // taps do not count twice.
        if (!enableDialog.isShowing()) {
            enableDialog.show();
            StatisticsManager.getInstance().sendNormal("speed_mode_enable_dlg", "show", false);
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SpeedModeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Make the status bar use dark icons.
     */
    public void setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Applies only on API 23 and above. It sets the whole visibility mask to this one
            // flag, replacing any other system UI flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible dialog takes the back press, and the activity stays open.
        if (enableDialog != null && enableDialog.isShowing()) {
            enableDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar();
        setContentView(R.layout.activity_speed_mode);
        initViews();
        whitelistPackages.add("com.google.android.gms");
        whitelistPackages.add("com.google.android.gsf");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending posts of both tasks from ThreadHelper; hideLottieTask also checks
        // isActivityDestroyed for the case where it runs anyway.
        ThreadHelper.removeCallbacks(hideLottieTask);
        ThreadHelper.removeCallbacks(enableTask);
    }
}
