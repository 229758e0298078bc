/*
 * Loading screen shown before a virtual app starts. start() opens it with package and user id
 * extras, onCreate checks them, and loadAppInfo shows the label and icon and starts the splash ad.
 * When the ad controller runs its completion Runnable, launchApp calls VaManager.launchApp through
 * scheduleLaunch. If another app's activity is on top at that moment, the launch waits for
 * onResume; once the launch begins, onPause closes the screen.
 */
package com.talrobex.superboost.va;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.s.l;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdGate;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.ad.SplashAdController;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.dualspace.model.AppItemModel;

public class VappLoadingActivity extends BaseActivity {
    private String pkgName;
    private int userId;
    private String appLabel;
    private long launchTime;
    private SplashAdController adController;
    /**
     * Set when the ad finishes while an external activity is on top. Once set it stays true, so
     * each later onResume calls launchApp.
     */
    private boolean launchDeferred = false;

    /**
     * Must run after setContentView, since it looks up the ad views by id. The completion Runnable
     * does nothing if the screen is finishing or destroyed.
     */
    private void initSplashAd() {
        adController = new SplashAdController(this, (ViewGroup) findViewById(R.id.ad_container),
                findViewById(R.id.splash_ad_view), findViewById(R.id.tv_remove_ad),
                AdConstants.AdScene.SPLASH_VAPP, new Runnable() {
            @Override
            public void run() {
                if (!checkAppLock()) return;
                if (isTopActivityExternal()) {
                    launchDeferred = true;
                } else {
                    launchApp();
                }
            }
        });
    }

    /**
     * VIP users get the ad views hidden before the launch, which is queued with zero delay.
     */
    private void launchApp() {
        if (AdGate.isVipUser()) {
            findViewById(R.id.ad_container).setVisibility(View.GONE);
            findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
        }
        showAppStartText(appLabel);
        scheduleLaunch(pkgName, appLabel, 0);
    }

    /**
     * 界面正在结束或已销毁时返回false
     */
    protected boolean checkAppLock() {
        return !(isFinishing() || isActivityDestroyed());
    }

    public void startLoadingAnimation() {
        ImageView ivLoading = findViewById(R.id.iv_loading);
        ivLoading.startAnimation(getLoadingAnimation());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for the first 5 seconds after onCreate: a press at 3000 ms does nothing,
        // 5000 ms still does nothing, 5001 ms finishes.
        if (System.currentTimeMillis() - launchTime > 5 * 1000) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        launchTime = System.currentTimeMillis();
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }

        pkgName = intent.getStringExtra("_VA_|pkg_name");
        // A missing user id reads as -1, so an explicit -1 passed to start() is rejected too.
        userId = intent.getIntExtra("_VA_|user_id", -1);
        if (pkgName == null || userId == -1) {
            finish();
            return;
        }

        loadAppInfo(pkgName);
        AdManager.getInstance().loadInsertAd(AppContextHolder.getContext(),
                AdConstants.AdScene.INSERT_RESUME);
    }

    @Override
    protected void onDestroy() {
        if (adController != null) {
            adController.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // scheduleLaunch records this package through setLaunchInfo before launching, so when the
        // launched app takes the foreground and pauses this screen, it closes.
        if (TextUtils.equals(pkgName, AdManager.getInstance().getLaunchingPackage())) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also relaunches when the user comes back after clicking the ad.
        if (launchDeferred || (adController != null && adController.isClicked())) {
            launchApp();
        }
    }

    private void setOpenText(String text) {
        ((TextView) findViewById(R.id.tv_open_text)).setText(text);
    }

    private void showAppStartText(String label) {
        setOpenText(String.format(getString(R.string.app_start), label));
    }

    public static void start(int userId, String pkgName) {
        Context context = VirtualCore.V().h();
        Intent intent = new Intent(context, VappLoadingActivity.class);
        intent.putExtra("_VA_|user_id", userId);
        intent.putExtra("_VA_|pkg_name", pkgName);
        // NEW_TASK lets the engine's context start the activity even when that context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    private void loadAppInfo(final String pkgName) {
        // Window styling comes before every check, so even an early return leaves the dimmed white
        // window.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.4f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (pkgName == null) {
            return;
        }

        PackageManager pm = VirtualCore.V().y();
        CharSequence appName = "";
        Drawable appIcon = null;
        try {
            PackageSetting ps = VirtualCore.V().c(pkgName);
            // The same d == 0 test isUpdateNeeded uses: when it holds, label and icon come from
            // the engine's package info for this userId; otherwise from V().y(). Both load with
            // V().y().
            if(ps != null && ps.d == 0){
                appName = l.f().c(pkgName, 0, userId).applicationInfo.loadLabel(pm);
                appIcon = l.f().c(pkgName, 0, userId).applicationInfo.loadIcon(pm);
                appLabel = appName.toString();
            }else {
                appName = pm.getPackageInfo(pkgName, 0).applicationInfo.loadLabel(pm);
                appIcon = pm.getPackageInfo(pkgName, 0).applicationInfo.loadIcon(pm);
                appLabel = appName.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed lookup finishes the screen instead of leaving only the dimmed white window.
            finish();
            return;
        }

        // Without a label or icon the layout and ad are never set up, and nothing on this screen
        // will start the launch.
        if(TextUtils.isEmpty(appLabel) || appIcon ==  null){
            return;
        }

        setContentView(R.layout.activity_vapp_loading);
        showAppStartText(appLabel);
        ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(appIcon);
        startLoadingAnimation();
        initSplashAd();
        adController.showAd();
    }

    /**
     * setLaunchInfo comes before the launch so onPause can recognise the package. Both callback
     * outcomes are ignored; the label parameter is not read.
     */
    private void scheduleLaunch(final String pkgName, String label, long delayMs) {
        ThreadHelper.runDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setLaunchInfo(pkgName, 1);
                VaManager.getInstance().launchApp(pkgName, userId, new VaManager.InstallCallback() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(AppItemModel model) {

                    }
                });
            }
        }, delayMs);
    }
}
