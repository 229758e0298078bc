/*
 * Handles a launcher shortcut for an app in the virtual space. Once permissions are ready, it
 * decodes the target intent from extras, records the launch, and then does one of four things:
 * shows an install dialog, opens a trial page, opens the main screen, or shows ads and starts the
 * app. The LaunchController built in onCreate reports back through launchCallback into
 * showAdAndLaunch and the permission helpers. After that, the splash ad's completion callback or
 * onResume calls launchApp, which opens the main screen when an update is needed and otherwise
 * starts the app through ThreadHelper. handleIntent fills userId, packageName, appName and
 * appIcon, and the later steps read them.
 */
package com.talrobex.superboost.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.MainActivity;
import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdGate;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.ad.ServiceConfigHelper;
import com.talrobex.superboost.ad.SplashAdController;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.BasePermissionActivity;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.ui.activity.FreeTrialActivity;
import com.talrobex.superboost.ui.dialog.Install64BitPluginDialog;
import com.talrobex.superboost.update.UpdateHelper;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.va.VaManager;

import java.net.URISyntaxException;

public class ShortcutHandleActivity extends BasePermissionActivity {

    /**
     * 目标应用的Intent
     */
    private static final String EXTRA_TARGET_INTENT = "android.intent.extra.INTENT";
    /**
     * Key that carries the shortcut's user id to the main screen.
     */
    private static final String EXTRA_USER_HANDLE = "android.intent.extra.CC";

    /**
     * Assigned in onCreate before checkPermissions runs; handleIntent still falls back to
     * showAdAndLaunch when it is null.
     */
    private LaunchController shortcutLauncher;
    /**
     * Non-null only after showSplashAd has run, which is why onDestroy and resumeLaunch check it
     * for null.
     */
    private SplashAdController splashAd;

    /**
     * Taken from the shortcut extras and 0 when the extra is absent; a value above 0 triggers the
     * canAddClone check.
     */
    private int userId;
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private Install64BitPluginDialog installDialog;
    private boolean adPendingLaunch = false;  // 广告结束时未能启动，标记后在onResume时再启动

    /**
     * Set from the update config in handleIntent; when true, the ad path is skipped and the flag
     * is forwarded to the main screen.
     */
    private boolean isSelfUpdateEnabled = false;

    /**
     * Reads the label through the host package manager first. Any failure, including a label that
     * isn't a String, leaves it empty, and only an empty label with VirtualCore.V().f true for the
     * package falls back to reading the plugin archive.
     */
    private String getAppLabel() {
        String label;
        try {
            label = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
            label = "";
        }
        if (TextUtils.isEmpty(label) && VirtualCore.V().f(packageName)) {
            label = getPluginAppLabel(packageName);
        }
        return label;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing user id defaults to 0.
        userId = intent.getIntExtra("_VA_|_user_id_", 0);
        String splashUri = intent.getStringExtra("_VA_|_splash_");
        String uriStr = intent.getStringExtra("_VA_|_uri_");
        if (splashUri != null) {
            try {
                Intent.parseUri(splashUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        Intent targetIntent = null;
        if (uriStr != null) {
            try {
                targetIntent = Intent.parseUri(uriStr, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // Without a parsable target there is nothing to launch, so the activity closes at once.
        if (targetIntent == null) {
            finish();
            return;
        }
        // Only the package is kept from the target intent; launchApp parses the URI again when it
        // needs the whole intent.
        packageName = targetIntent.getPackage();

        // 统计快捷方式启动
        StatisticsManager.getInstance().sendNormal("launch_shortcut", packageName, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            targetIntent.setSelector(null);
        }
        appIcon = loadAppIcon(packageName);
        appName = getAppLabel();
        // When isPluginInstallNeeded holds, only the install dialog is shown and nothing is launched.
        if (VaManager.getInstance().isPluginInstallNeeded(packageName)) {
            showInstallDialog(appName, packageName);
        } else {

            // 非主空间应用需要付费
            if (userId > 0 && !VirtualAppManager.getInstance().canAddClone(packageName, userId)) {
                FreeTrialActivity.start(this, "shortcut_multspace_pay");
                finish();
                return;
            }
            isSelfUpdateEnabled = UpdateHelper.shouldShowUpdateDefault(UpdateHelper.loadConfig());

            // The ad path needs VirtualCore.V().b to be true for this user and package, a package
            // not owned by this app, and no self-update; anything else opens the main screen with
            // a null target intent.
            if (VirtualCore.V().b(userId, packageName) && !VirtualAppManager.isOwnPackage(packageName) && !isSelfUpdateEnabled) {
                // 初始化华为插屏广告
                AdManager.getInstance().initHwAds(getApplicationContext());
                // The interstitial is requested with the application context, apart from the
                // splash ad that showAdAndLaunch may show for the same launch.
                AdManager.getInstance().showInsertAd(AppContextHolder.getContext(), AdConstants.AdScene.INSERT_SHORTCUT);

                // When the controller exists, it gets the label, package and icon and runs its own
                // flow, which comes back through launchCallback.onAppReady into showAdAndLaunch.
                if (shortcutLauncher != null) {
                    shortcutLauncher.setAppName(appName);
                    shortcutLauncher.setPackageName(packageName);
                    shortcutLauncher.setIcon(appIcon);
                    shortcutLauncher.start();
                } else {
                    showAdAndLaunch(packageName);
                }
            } else {
                openMainWithIntent(null, userId);
            }
        }
    }

    /**
     * Only requests the service config; onCreate calls it before the permission check.
     */
    private void resetPageState() {
        ServiceConfigHelper.requestServiceConfig();
    }

    /**
     * handleIntent is called only from here, so nothing is parsed until the permission check
     * started in onCreate reports ready; the AppSettings flag is cleared first.
     */
    @Override
    protected void onPermissionsReady() {
        AppSettings.setFlag(false);
        handleIntent();
    }

    /**
     * Depends on setupLayout having set the content view, otherwise the ImageView lookup finds
     * nothing.
     */
    public void startLoadingAnimation() {
        ImageView ivLoading = findViewById(R.id.iv_loading);
        ivLoading.startAnimation(getLoadingAnimation());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before checkPermissions so that handleIntent can find it.
        shortcutLauncher = LaunchController.create(this, LaunchController.LaunchType.SHORTCUT, launchCallback);
        resetPageState();
        checkPermissions(true);
    }

    /**
     * Connects the controller to this activity: a ready app goes into showAdAndLaunch, and
     * permission requests and checks go through the base class helpers.
     */
    private LaunchController.Listener launchCallback = new LaunchController.Listener() {
        @Override
        public void onAppReady(AppItemModel model, String targetPkg) {
            showAdAndLaunch(targetPkg);
        }

        @Override
        public void onPermissionFlowDone() {
            finishPermissionRequest();
        }

        @Override
        public boolean isPermanentlyDenied(Activity activity, String permission) {
            return isPermissionPermanentlyDenied(activity, permission);
        }

        @Override
        public void onRequestPermissions(String[] permissions, String rationale, String source,
                                         BasePermissionActivity.PermissionCallback cb) {
            // Each requested permission is logged with its source before the request; a null or
            // empty array logs nothing but is still passed on.
            if (permissions != null && permissions.length > 0) {
                for (String p : permissions) {
                    StatisticsManager.getInstance().sendWithValues("VAPP_PERMISSION", "request", new String[]{p, source});
                }
            }
            requestPermissionsForPurpose(permissions, rationale, cb);
        }

        @Override
        public void onFinish() {
            finish();
        }

        @Override
        public void onCancel() {
            // 当前策略：取消时无额外处理
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed so it doesn't outlive
        // the window.
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            installDialog = null;
        }
        if (splashAd != null) {
            splashAd.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeLaunch();
    }

    /**
     * && binds tighter than ||, so this launches when a deferred launch has a package, or whenever
     * the splash ad was clicked. For example, after the user taps the ad and comes back, the app
     * starts here.
     */
    private void resumeLaunch() {
        if (adPendingLaunch && !TextUtils.isEmpty(packageName)
                || splashAd != null && splashAd.isClicked()) {
            launchApp(userId, packageName, false);
        }
    }

    /**
     * Called only from showAdAndLaunch, so the other outcomes of handleIntent never set a content
     * view.
     */
    private void setupLayout() {
        setContentView(R.layout.activity_shortcut);
        showAppIcon();
        showStartText(appName);
        startLoadingAnimation();
    }

    private void showAppIcon() {
        if (appIcon != null) {
            final ImageView imAppIcon = findViewById(R.id.iv_app_icon);
            imAppIcon.setImageDrawable(appIcon);
        }
    }

    /**
     * 从插件安装包中读取应用名称
     *
     * @param targetPackage
     * @return
     */
    private String getPluginAppLabel(String targetPackage) {
        // When the path lookup returns empty, no archive is read and the label stays empty.
        String srcSourceDir = com.elrozo.virtual.client.s.l.f().a(targetPackage, 0, 0);
        if (TextUtils.isEmpty(srcSourceDir)) {
            return "";
        }
        PackageManager pm = SuperBoostApplication.getAppContext().getPackageManager();
        String name = "";
        // getPackageArchiveInfo returns null for an archive it can't parse; the resulting
        // NullPointerException is caught below and the name stays empty.
        PackageInfo info = pm.getPackageArchiveInfo(srcSourceDir, 0);
        try {
            // Both source paths must point at the archive so that the package manager can load the
            // label's resources from a file that isn't installed.
            info.applicationInfo.sourceDir = srcSourceDir;
            info.applicationInfo.publicSourceDir = srcSourceDir;
            name = pm.getApplicationLabel(info.applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Turns the shortcut splash scene switch off, then shows the loading layout, so the ad
     * container views exist before showSplashAd looks them up.
     */
    private void showAdAndLaunch(String targetPkg) {
        AdManager.getInstance().setSceneSwitch(AdConstants.AdScene.SPLASH_SHORTCUT, false);

        setupLayout();

        // When ads are allowed, the splash controller is created and shown and its completion
        // callback launches the app; otherwise the app is launched right away.
        if (AdGate.canShowAd(AdConstants.AdScene.SPLASH_SHORTCUT)) {
            showSplashAd(userId, targetPkg);
            // showSplashAd has to come first because it assigns splashAd.
            splashAd.showAd();
        } else {
            launchApp(userId, targetPkg, false);
        }
    }

    private void showStartText(String appName) {
        String text = getString(R.string.app_start);
        // app_start holds one placeholder for the label, which may be an empty string.
        text = String.format(text, appName);
        TextView tvOpenText = findViewById(R.id.tv_open_text);
        tvOpenText.setText(text);
    }

    /**
     * Uses the package manager from VirtualCore.V().y(). When VirtualCore.V().c returns a setting
     * whose d is 0, the package info comes from a separate lookup. Any exception leaves the icon
     * null, and showAppIcon then sets nothing.
     */
    private Drawable loadAppIcon(String packageName) {
        PackageManager pm = VirtualCore.V().y();
        Drawable icon = null;
        try {
            PackageSetting setting = VirtualCore.V().c(packageName);
            if (setting != null && setting.d == 0) {
                icon = com.elrozo.virtual.client.s.l.f().c(packageName, 0, 0).applicationInfo.loadIcon(pm);
            } else {
                icon = pm.getPackageInfo(packageName, 0).applicationInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    private void launchInVirtual(final int userId, final String packageName, final boolean explicitNewTask) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Records the package with the ad manager before launching; the 2 is passed as
                // given.
                AdManager.getInstance().setLaunchInfo(packageName, 2);
                try {
                    // The statistics below split launches by VirtualCore.V().i and then by the
                    // n.f_2.e() check, and they are sent whether or not the launch succeeded.
                    boolean launchResult = com.elrozo.virtual.client.s.f_2.l().a(userId, packageName, explicitNewTask);

                    if (VirtualCore.V().i(packageName)) {
                        // 32位插件启动
                        StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "32bit_plugin",
                                launchResult ? "launch_success" : "launch_failure", false);

                        // 启动32位插件应用
                        StatisticsManager.getInstance().sendWithExtra("launch_vapp", "launch_32bit_plugin", packageName, false);
                    } else {
                        // 启动virtual中的应用，根据启动模式
                        if (com.elrozo.virtual.client.n.f_2.e()) {
                            StatisticsManager.getInstance().sendWithExtra("launch_vapp", "launch_64bit", packageName, false);
                        } else {
                            StatisticsManager.getInstance().sendWithExtra("launch_vapp", "launch_32bit", packageName, false);
                        }
                    }
                    // A failed launch or a thrown error goes to the main screen and skips the
                    // flags below.
                    if (!launchResult) {
                        openMainWithIntent(null, userId);
                        return;
                    }


                } catch (Throwable e) {
                    e.printStackTrace();
                    openMainWithIntent(null, userId);
                    return;
                }
                // Reached only after a successful launch: it records that a clone app has been
                // started, counts the entry and closes this activity.
                LogUtils.debug("AdManager", "从快捷方式启动，记录用户是已启动过clone应用");
                AppSettings.setHasLaunchCloneAppFlag(true);
                AppSettings.onAppEntered();
                finish();
            }
        });
    }

    /**
     * The callback runs when the ad flow ends. It ignores an activity that is no longer active and
     * defers the launch to onResume when another app is in front; otherwise it launches directly.
     */
    private void showSplashAd(final int userId, final String pkg) {
        splashAd = new SplashAdController(this,
                (ViewGroup) findViewById(R.id.ad_container),
                findViewById(R.id.splash_ad_view),
                findViewById(R.id.tv_remove_ad),
                AdConstants.AdScene.SPLASH_SHORTCUT, false, new Runnable() {
            @Override
            public void run() {
                if (!isActivityActive()) {
                    return;
                }
                if (isTopActivityExternal()) {
                    // For example, if tapping the ad brought a browser to the front, this flag is
                    // set and resumeLaunch starts the app once this activity resumes.
                    adPendingLaunch = true;
                    return;
                }
                launchApp(userId, pkg, false);
            }
        });
    }

    /**
     * Parses the target URI again from the original intent so the main screen can receive it when
     * an update is needed; a missing or malformed URI gives null, which is forwarded as is.
     */
    private void launchApp(int userId, String packageName, boolean explicitNewTask) {
        String uriStr = getIntent().getStringExtra("_VA_|_uri_");
        Intent targetIntent = null;
        if (uriStr != null) {
            try {
                targetIntent = Intent.parseUri(uriStr, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        if (VaManager.getInstance().isUpdateNeeded(packageName)) {
            openMainWithIntent(targetIntent, userId);
        } else {
            launchInVirtual(userId, packageName, explicitNewTask);
        }
    }

    /**
     * 启动到首页
     *
     * @param targetIntent
     */
    private void openMainWithIntent(Intent targetIntent, int fromUserId) {
        // Bundles the shortcut origin, the target intent (possibly null), the user id and the
        // self-update flag for MainActivity, then closes this activity.
        Intent intent = new Intent();
        intent.putExtra("from_shortcut", true);
        intent.putExtra(EXTRA_TARGET_INTENT, targetIntent);
        intent.putExtra(EXTRA_USER_HANDLE, fromUserId);
        intent.putExtra("from_shortcut_dualspace_self_update_enable", isSelfUpdateEnabled);
        MainActivity.launchMainWithIntent(intent, "main_from_shortcut");
        finish();
    }

    private void showInstallDialog(final String appDesc, final String appName) {
        if (installDialog == null) {
            installDialog = new Install64BitPluginDialog(this);
            installDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The showing check makes sure only a dialog that is still open is logged and
                    // dismissed.
                    if (installDialog != null && installDialog.isShowing()) {
                        StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "install_dialog_close", installDialog.getAppName(), false);
                        installDialog.dismiss();
                    }
                    finish();
                }
            });
            installDialog.setInstallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installDialog != null && installDialog.isShowing()) {
                        StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "install_dialog_click_install", installDialog.getAppName(), false);
                        installDialog.dismiss();
                    }
                    // Opens the app market with the stub constant b_2.b, then closes.
                    AppLauncher.openAppMarket(ShortcutHandleActivity.this, com.elrozo.virtual.client.stub.b_2.b);
                    finish();
                }
            });
            // Any dismissal, including back or an outside touch, closes the activity unless it is
            // already finishing, because this path never sets a content view to leave on screen.
            installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
        // handleIntent passes the label as appDesc and the package name as appName, so the
        // dialog's name and the logged events carry the package name. The listeners above are
        // attached once and reused on later calls.
        installDialog.setAppName(appName);
        installDialog.setDescription(appDesc);
        // Showing and its statistics event are skipped once the activity is finishing.
        if (!isFinishing()) {
            StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "install_dialog_show", appName, false);
            installDialog.show();
        }
    }
}
