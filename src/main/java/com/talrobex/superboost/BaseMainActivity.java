package com.talrobex.superboost;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.HandlerUtils;
import com.talrobex.superboost.ads.AdConstants;
import com.talrobex.superboost.ads.AdMgr;
import com.talrobex.superboost.ads.InterstitialPolicy;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.base.BasePermissionActivity;
import com.talrobex.superboost.dualspace.custom.DragLayout;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.permission.PermissionUtils;
import com.talrobex.superboost.pkgmgr.VaPkgManager;
import com.talrobex.superboost.pkgmgr.PackageManagerUtils;
import com.talrobex.superboost.ui.activity.CloneAppActivity;
import com.talrobex.superboost.ui.activity.FreeTrialActivity;
import com.talrobex.superboost.ui.dialog.AppCheckDialog;
import com.talrobex.superboost.ui.dialog.PluginInstallDialog;
import com.talrobex.superboost.ui.dialog.RateDialog;
import com.talrobex.superboost.ui.dialog.UpdateDialog;
import com.talrobex.superboost.updatemgr.IUpdateInfo;
import com.talrobex.superboost.updatemgr.UpdateInfoProvider;
import com.talrobex.superboost.util.keylog.KeyLog;
import com.talrobex.superboost.util.statics.EventStatistics;
import com.talrobex.superboost.va.SpeedModeManager;
import com.talrobex.superboost.va.VappLoadingActivity;

/**
 * Shared main-screen logic. The busy flag serialises app launches and installs, and state tracks
 * the scan and clean cycle.
 */
public abstract class BaseMainActivity extends BasePermissionActivity {


    public static final String TAG = "MainActivity";

    public static final String FROM_KEY = "main_from";
    public static final String FROM_LAUNCHER = "main_from_launcher";
    public static final String FROM_SHORTCUT = "main_from_shortcut";
    public static final String FROM_BROWSER = "main_from_browser";

    public static final int ANIM_DURATION = 400;

    protected static final int REQUEST_PERMISSION = 1;
    protected static final int REQUEST_OVERLAY = 2;

    public static final int STATE_INIT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_CLEAN_DONE = 3;

    /**
     * Counted by String.length, so in UTF-16 units rather than visible characters.
     */
    public static final int MAX_ALIAS_LENGTH = 20;

    /**
     * startScanning moves this to STATE_LOADING, onClearFinished to STATE_CLEAN_DONE, and
     * resetState back to STATE_INIT.
     */
    protected int state = STATE_INIT;

    protected UpdateDialog updateDialog;
    protected RateDialog rateDialog;
    protected PluginInstallDialog installDialog;

    protected MainPresenter presenter;

    protected PopupWindow popup;

    protected com.talrobex.superboost.updatemgr.UpdateChecker updateChecker;

    protected long lastShowTime = 0;
    protected long interval = 0;
    protected DragLayout dragLayout;

    protected boolean pending = false;
    protected boolean started = false;
    /**
     * While true, item clicks are dropped. Every path that sets it must clear it on each outcome:
     * failure, dialog dismissal, or reaching the loading page.
     */
    protected boolean busy = false;
    protected boolean resumed = false;
    protected boolean paused = false;
    protected boolean canceled = false;
    protected com.talrobex.superboost.dualspace.adapter.DualAppAdapter dualAdapter;
    protected com.talrobex.superboost.util.shortcut.ShortcutHelper shortcutHelper;

    protected com.talrobex.superboost.util.launch.LaunchController launchController;
    protected com.talrobex.superboost.util.launch.LaunchAdHelper launchAdHelper;

    /**
     * 10 * 1000 ms is 10 seconds.
     */
    public static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Install and ad callbacks can arrive after the activity is finishing. They check this before
     * touching presenter.
     */
    @Override
    protected boolean isAlive() {
        return presenter != null && !isFinishing() && !isActivityDestroyed();
    }

    /**
     * When the activity is no longer alive, busy is left set, because no further clicks will be
     * handled.
     */
    private void finishBusy() {
        if (!isAlive()) {
            return;
        }
        busy = false;
        presenter.hideLoading();
    }


    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            if (busy) {
                Logger.info(TAG, "on Item Click is busy return");
                return;
            }

            final AppItemModel item = (AppItemModel) parent.getAdapter().getItem(position);


            // The plus-sign tile opens the clone picker and never sets busy.
            if (view.getTag(R.id.plus_sign_tag) == Boolean.TRUE) {
                EventStatistics.getInstance().event("main_click", "add_item_click", false);
                CloneAppActivity.start(BaseMainActivity.this);
            } else {

                // This returns before busy is set, so nothing needs to be reset.
                if (!AppCheckDialog.isSupported(item.pkgName)) {
                    AppCheckDialog.show(BaseMainActivity.this);
                    return;
                }

                // Set before the install starts, so repeated taps during a slow install are
                // ignored.
                busy = true;
                if (VirtualCore.m().m0(item.userId, item.getPackageName())) {
                    EventStatistics.getInstance().event("main_click", "app_item_click", false);
                    launchVirtualApp(item);
                } else {
                    EventStatistics.getInstance().event("main_click", "app_item_click", false);
                    presenter.showInstalling(item.getAppName());
                    // 进行安装
                    SpeedModeManager.getInstance().install(item, new SpeedModeManager.InstallCallback() {
                        @Override
                        public void onFailed() {
                            // 安装失败，停止进度
                            finishBusy();
                        }

                        @Override
                        public void onSuccess(final AppItemModel newItem) {
                            // finishBusy clears busy before launchVirtualApp sets it again for the
                            // launch.
                            if (!isAlive()) {
                                return;
                            }
                            finishBusy();
                            VaPkgManager.getInstance().addApp(newItem);
                            presenter.onAppAdded(dualAdapter.indexOf(newItem));
                            launchVirtualApp(newItem);
                            EventStatistics.getInstance().eventWithParams("install_vapp", newItem.getPackageName(), String.valueOf(newItem.getUserId()), "main_page");
                            KeyLog.record("vapp install", newItem.getPackageName(), newItem.getUserId(), 0);
                        }
                    });
                }
            }
        }
    };

    /**
     * Rejects an empty alias, one over MAX_ALIAS_LENGTH, or one exactly equal to any existing
     * alias, showing a toast for each case. An app's own current alias also counts as a match.
     */
    protected boolean validateAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(SuperBoostApplication.getContext(), getString(R.string.rename_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (alias.length() > MAX_ALIAS_LENGTH) {
            Toast.makeText(SuperBoostApplication.getContext(), getString(R.string.rename_length_limit), Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean match = false;
        for (AppItemModel item : VaPkgManager.getInstance().getApps()) {
            if (TextUtils.equals(item.alias, alias)) {
                match = true;
                break;
            }
        }
        if (match) {
            Toast.makeText(SuperBoostApplication.getContext(), getString(R.string.rename_repeated), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A present launchController takes over the launch entirely, and openOrUpdate is then skipped.
     */
    protected void launchItem(AppItemModel model) {
        if (launchController != null) {
            launchController.setApp(model);
            launchController.start();
            return;
        }

        openOrUpdate(model);
    }

    /**
     * A null model clears busy, because callers set it before getting here.
     */
    protected void startLaunch(final AppItemModel model) {
        if (model == null) {
            busy = false;
            return;
        }

        if (com.talrobex.superboost.util.launch.LaunchAdHelper.shouldShow(model.pkgName)) {
            // The helper and its listener are created once and then reused for later launches.
            if (launchAdHelper == null) {
                launchAdHelper = new com.talrobex.superboost.util.launch.LaunchAdHelper();
                launchAdHelper.init(BaseMainActivity.this, model.pkgName, model.drawable);
                launchAdHelper.setListener(new com.talrobex.superboost.util.launch.LaunchAdHelper.Listener() {
                    @Override
                    public void onFinish() {
                        launchItem(model);

                    }

                    @Override
                    public void onDismiss() {
                        // Dismissing the ad without finishing ends the launch attempt, so busy is
                        // cleared.
                        busy = false;
                    }
                });
            }
            launchAdHelper.show(model.pkgName, model.drawable);
        } else {
            launchItem(model);
        }
    }

    /**
     * Returns true only when an update is available and the dialog path was taken.
     */
    public boolean checkUpdate() {
        if (updateChecker.hasUpdate()) {
            updateChecker.setSource("main_page");
            IUpdateInfo info = UpdateInfoProvider.getUpdateInfo();
            updateDialog = updateChecker.showDialog(info, false, new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            });
            if (updateDialog != null) {
                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
            return true;
        }
        return false;
    }

    protected void openOrUpdate(AppItemModel model) {
        if (SpeedModeManager.getInstance().needsUpdate(model.pkgName)) {
            // 升级
            EventStatistics.getInstance().event("main_click", "app_item_update", false);
            updateApp(model);
        } else {
            // 打开
            openLoadingPage(model);
        }
    }

    /**
     * The start time is recorded before the background init is queued.
     */
    protected void initAfterLaunch() {
        startup.StartupPrefs.setStartTime(System.currentTimeMillis());

        HandlerUtils.execute(new Runnable() {
            @Override
            public void run() {
                startup.StartupInitializer.init(null);
            }
        });

        startScanning();
        // The runnable can fire after the activity is gone, so it checks for destruction first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed()) {
                    startAdTimer(true);
                }
            }
        }, 4000); // 4s
    }

    protected void resetState() {
        presenter.reset();
        state = STATE_INIT;
    }

    protected void addShortcut(AppItemModel info) {
        if (shortcutHelper != null) {
            shortcutHelper.createShortcut(info);
        }
    }

    protected void handleShortcutIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            boolean fromShortcut = intent.getBooleanExtra("from_shortcut", false);
            if (fromShortcut) {
                Intent sourceIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
                if (sourceIntent != null && VirtualCore.m().l0(sourceIntent.getPackage())) {
                    PackageInfo packageInfo = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(sourceIntent.getPackage(), 0);
                    presenter.prepareLaunch();
                    // Defaults to user 0 when the shortcut carries no user extra.
                    int userId = intent.getIntExtra("android.intent.extra.CC", 0);
                    AppItemModel vappInfo = new AppItemModel(packageInfo.packageName, true, userId);
                    openOrUpdate(vappInfo);
                }
                // The flag is reset so that handling the same intent again does not relaunch the
                // app.
                intent.putExtra("from_shortcut", false);
            }
        } catch (Exception e) {
            // Failures, such as the package not being found, are only printed, and the activity
            // carries on.
            e.printStackTrace();
        }

    }

    protected void initAds() {
        Logger.trace(TAG, "initAds start");
        long beforeInitAd = System.currentTimeMillis();
        AdMgr.getInstance().init(BaseMainActivity.this);
        Logger.trace(TAG, "initAds end " + (System.currentTimeMillis() - beforeInitAd));

    }

    /**
     * With launch set, busy stays true and launchVirtualApp takes charge of it. Every other
     * outcome clears it here.
     */
    protected void installThenLaunch(final AppItemModel item, final boolean installedBefore,
                                     final boolean launch, final boolean addToShortcut) {
        busy = true;
        SpeedModeManager.getInstance().installOrUpdate(item, installedBefore, new SpeedModeManager.InstallCallback() {
            @Override
            public void onFailed() {
                if (!isAlive()) {
                    return;
                }
                presenter.hideLoading();
                Toast.makeText(SuperBoostApplication.getContext(), String.format(getString(R.string.app_install_failed), item.getAppName()), Toast.LENGTH_SHORT).show();
                busy = false;
            }

            @Override
            public void onSuccess(final AppItemModel newItem) {
                if (!isAlive()) {
                    return;
                }
                // Only a first install marks the item, adds it to VaPkgManager and records the
                // install.
                if (!installedBefore) {
                    item.installed = true;
                    EventStatistics.getInstance().eventWithParams("install_vapp", newItem.getPackageName(), String.valueOf(newItem.getUserId()), "main_page");
                    VaPkgManager.getInstance().addApp(newItem);
                    KeyLog.record("vapp install", newItem.getPackageName(), newItem.getUserId(), 0);
                }

                presenter.hideLoading();
                presenter.onAppAdded(dualAdapter.indexOf(newItem));

                if (launch) {
                    launchVirtualApp(newItem);
                } else if (addToShortcut) {
                    addShortcut(newItem);
                    busy = false;
                } else {
                    busy = false;
                }
            }
        });
    }

    /**
     * busy is set up front. Each early return below clears it, and startLaunch owns it after that.
     */
    protected void launchVirtualApp(AppItemModel info) {
        busy = true;
        if (!VaPkgManager.getInstance().canLaunch(info.pkgName, info.userId)) {
            Logger.log("VaPkgManager", "非vip不能启动此应用");
            busy = false;
            FreeTrialActivity.start(this, "main_multspace_pay");
            return;
        }

        if (SpeedModeManager.getInstance().needs32BitPlugin(info.getPackageName())) {
            showInstallDialog(info.appName, info.pkgName);
            busy = false;
            return;
        }

        startLaunch(info);

    }

    /**
     * busy is cleared even when info is null, so a failed open does not block clicks.
     */
    protected void openLoadingPage(AppItemModel info) {
        if (info != null) {
            VappLoadingActivity.start(info.userId, info.pkgName);
        }
        busy = false;
    }

    protected void initNetwork() {
        com.talrobex.superboost.network.NetworkManager.init();
    }

    /**
     * On API 23 and up, the update check runs only when checkPermissions returns false. Below 23,
     * the guide is shown once and the update check waits for it to be dismissed.
     */
    protected void requestPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!presenter.checkPermissions()) {
                checkUpdate();
            }
        } else if (!PackageManagerUtils.isPermissionGuideShown()) {
            presenter.setTipVisibility(View.GONE);
            showPermissionGuide();
            // If no guide dialog was created, there is no update check on this pass, but the guide
            // is still marked as shown.
            if (permissionDialog != null) {
                permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkUpdate();
                    }
                });
            }
            permissionRequested = true;
            PackageManagerUtils.setPermissionGuideShown(true);
        } else {
            checkUpdate();
        }
    }

    protected void onClearFinished() {
        EventStatistics.getInstance().event("clear_trash", "clear_finish", false);
        state = STATE_CLEAN_DONE;
        presenter.showCleanResult(interval);
    }

    /**
     * The dialog is built once. The package and app name are refreshed on every call, and the
     * click handlers read the package from the dialog at click time.
     */
    protected void showInstallDialog(String title, String pkgName) {
        if (installDialog == null) {
            installDialog = new PluginInstallDialog(BaseMainActivity.this);
            installDialog.setOnCloseClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    if (installDialog != null && installDialog.isShowing()) {
                        String pkg = installDialog.getPackageName();
                        EventStatistics.getInstance().eventWithLabel("32bit_plugin", "install_dialog_close", pkg, false);
                        installDialog.dismiss();
                    }
                }
            });

            installDialog.setOnInstallClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installDialog != null && installDialog.isShowing()) {
                        String pkg = installDialog.getPackageName();
                        EventStatistics.getInstance().eventWithLabel("32bit_plugin", "install_dialog_click_install", pkg, false);
                        installDialog.dismiss();
                    }
                    // The market is opened even if the dialog was no longer showing.
                    com.talrobex.superboost.util.MarketUtils.open(SuperBoostApplication.getContext(), com.elrozo.virtual.client.stub.b_2.b, "");
                }
            });
        }

        installDialog.setPackageName(pkgName);
        installDialog.setAppName(title);

        if (!isFinishing() && !isActivityDestroyed()) {
            EventStatistics.getInstance().eventWithLabel("32bit_plugin", "install_dialog_show", pkgName, false);
            installDialog.show();
        }
    }

    /**
     * Checks run in order, and the first failing one suppresses the ad. Returns true only when the
     * ad is passed to AdMgr.
     */
    protected boolean showInterstitialAd() {
        if (AppLockManager.getInstance().isLockShowing()) {
            Logger.log("AdManager", "插屏在解锁后显示");
            return false;
        }

        if (!InterstitialPolicy.canShowOnMain()) {
            Logger.log("AdManager", "主界面插屏不满足显示条件");
            return false;
        }

        if (presenter.plusGuideShowing) {
            Logger.log("AdMgr", "加号引导不显示主界面插屏");
            return false;
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return false;
        }
        if (pendingPermissions != null) {
            if (!PermissionUtils.isGranted(pendingPermissions)) {
                Logger.log("AdManager", "正在授权不显示广告");
                return false;
            }
        }

        // On API 30 and up, the ad also waits for all-files access to be granted.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!storage.StorageAccess.hasAllFilesAccess()) {
                Logger.log("AdManager", "正在授权所有文件访问权限，不显示广告");

                return false;
            }

        }

        AdMgr.getInstance().showInterstitial(this, AdConstants.ADEntry.MAIN_INTERSTITIAL);
        return true;
    }

    protected void startScanning() {
        state = STATE_LOADING;
        presenter.startScan();
    }

    /**
     * With updateTime false, the previous lastShowTime is kept and the timer resumes from it.
     */
    protected void startAdTimer(boolean updateTime) {
        if (updateTime) {
            lastShowTime = System.currentTimeMillis();
        }
        presenter.startTimer(updateTime, interval);
    }

    protected void updateApp(final AppItemModel model) {
        presenter.showUpdating(model.getAppName());

        // The version is read before the update, so the log shows the version being replaced.
        final int oldVersion = SpeedModeManager.getInstance().getVersionCode(model.pkgName);
        SpeedModeManager.getInstance().installOrUpdate(model, true, new SpeedModeManager.InstallCallback() {
            @Override
            public void onFailed() {
                if (!isAlive()) {
                    return;
                }
                presenter.hideLoading();
                Toast.makeText(SuperBoostApplication.getContext(), String.format(getString(R.string.app_install_failed), model.getAppName()), Toast.LENGTH_SHORT).show();
                busy = false;
            }

            @Override
            public void onSuccess(AppItemModel newItem) {
                if (!isAlive()) {
                    return;
                }
                presenter.hideLoading();
                // openLoadingPage clears busy, which ends the update flow.
                openLoadingPage(model);
                KeyLog.record("vapp update", model.getPackageName(), model.getUserId(), oldVersion);
            }
        });
    }

    protected void applyAliasIcon(AppItemModel model) {
        final String alias = model.alias;
        VirtualCore.m().e1(model.userId, model.getPackageName(), null, new VirtualCore.i_2() {

            @Override
            public Bitmap a(Bitmap bitmap) {
                // 1024 * 1024 is 1,048,576 bytes. A 512x512 ARGB_8888 bitmap, at 4 bytes per
                // pixel, reaches exactly that and is compressed.
                if (bitmap.getByteCount() >= 1024 * 1024) {
                    return com.talrobex.superboost.util.BitmapUtils.compress(bitmap);
                }
                return bitmap;
            }

            @Override
            public String b(String name) {
                // The incoming name is ignored and the alias captured at call time is always used.
                return alias;
            }
        });
    }
}
