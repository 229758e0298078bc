/*
 * Shared base for a main screen that installs, updates and opens app items through VaManager and
 * VappLoadingActivity, and that also runs junk-clean, update-prompt, permission and
 * interstitial-ad flows. The presenter, dualAdapter and dialogs are fields this class uses but
 * does not create, apart from the install dialog. A tile tap goes to itemClickListener. If the
 * VirtualCore.V().b check fails, the app is installed first. The path then runs through
 * launchVirtualApp, startLaunch, launchItem and openOrUpdate, and ends in updateApp or
 * openLoadingPage. The busy flag is shared state across that path: it is set when a tap is
 * accepted and is cleared by openLoadingPage, by each early exit and by failure callbacks while
 * the activity is alive. Install and update callbacks can arrive after the activity has gone, so
 * they check isAlive before touching the presenter. The state field moves to STATE_LOADING in
 * startScanning, to STATE_CLEAN_DONE in onClearFinished, and back to STATE_INIT in resetState.
 */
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
import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.permission.StoragePermission;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdGate;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.ad.ServiceConfigHelper;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.applock.LockedActivityStack;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.base.BasePermissionActivity;
import com.talrobex.superboost.dualspace.adapter.LauncherPagerAdapter;
import com.talrobex.superboost.dualspace.custom.DragLayout;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.permission.PermissionHelper;
import com.talrobex.superboost.ui.activity.CloneAppActivity;
import com.talrobex.superboost.ui.activity.FreeTrialActivity;
import com.talrobex.superboost.ui.activity.lock.AppLockVerifyActivity;
import com.talrobex.superboost.ui.dialog.Install64BitPluginDialog;
import com.talrobex.superboost.ui.dialog.UpdateTipsDialog;
import com.talrobex.superboost.update.UpdateConfig;
import com.talrobex.superboost.update.UpdateHelper;
import com.talrobex.superboost.update.UpdatePrompter;
import com.talrobex.superboost.util.AppLauncher;
import com.talrobex.superboost.util.BitmapCompressor;
import com.talrobex.superboost.util.keylog.KeyLogUtil;
import com.talrobex.superboost.util.shortcut.ShortcutCreator;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.va.VaManager;
import com.talrobex.superboost.va.VappLoadingActivity;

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

    public static final int MAX_ALIAS_LENGTH = 20;

    /**
     * Junk-clean screen state, holding one of the STATE_ constants.
     */
    protected int state = STATE_INIT;

    protected UpdateTipsDialog updateDialog;
    protected Install64BitPluginDialog installDialog;

    protected MainPageController presenter;

    protected PopupWindow popup;

    protected UpdatePrompter updateChecker;

    protected long lastShowTime = 0;
    protected long interval = 0;
    protected DragLayout dragLayout;

    protected boolean pending = false;
    protected boolean started = false;
    /**
     * True while a tap's install or launch is in progress; itemClickListener drops taps while it
     * is set.
     */
    protected boolean busy = false;
    protected boolean resumed = false;
    protected boolean paused = false;
    protected boolean canceled = false;
    protected LauncherPagerAdapter dualAdapter;
    protected ShortcutCreator shortcutHelper;

    public static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Requires a presenter and an activity that is neither finishing nor destroyed; async
     * callbacks check this before touching the UI.
     */
    protected boolean isAlive() {
        return presenter != null && !isFinishing() && !isActivityDestroyed();
    }

    private void finishBusy() {
        // When the activity is gone, busy is left unchanged and the presenter is not touched.
        if (!isAlive()) {
            return;
        }
        busy = false;
        presenter.hideOpenTips();
    }


    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            if (busy) {
                LogUtils.info(TAG, "on Item Click is busy return");
                return;
            }

            final AppItemModel item = (AppItemModel) parent.getAdapter().getItem(position);


            // This is an identity test against Boolean.TRUE; a tag set by boxing true matches,
            // because boxing true yields that same instance. The add tile opens the clone picker
            // without setting busy.
            if (view.getTag(R.id.plus_sign_tag) == Boolean.TRUE) {
                StatisticsManager.getInstance().sendNormal("main_click", "add_item_click", false);
                CloneAppActivity.start(BaseMainActivity.this);
            } else {

                // Set before branching so a second tap during install or launch is dropped;
                // finishBusy or the end of the launch path clears it.
                busy = true;
                if (VirtualCore.V().b(item.userId, item.getPackageName())) {
                    StatisticsManager.getInstance().sendNormal("main_click", "app_item_click", false);
                    launchVirtualApp(item);
                } else {
                    StatisticsManager.getInstance().sendNormal("main_click", "app_item_click", false);
                    presenter.showInstallingTips(item.getAppName());
                    // 进行安装
                    VaManager.getInstance().installModel(item, false, new VaManager.InstallCallback() {
                        @Override
                        public void onFailure() {
                            // 安装失败，停止进度
                            finishBusy();
                        }

                        @Override
                        public void onSuccess(final AppItemModel newItem) {
                            // finishBusy checks liveness too, but this guard also stops the page
                            // change and the launch on a dead activity.
                            if (!isAlive()) {
                                return;
                            }
                            finishBusy();
                            VirtualAppManager.getInstance().addApp(newItem.getPackageName(), newItem.getUserId(), true);
                            presenter.setCurrentPage(dualAdapter.getPageOfApp(newItem));
                            // launchVirtualApp sets busy again, so the finishBusy call above
                            // clears it only briefly.
                            launchVirtualApp(newItem);
                            StatisticsManager.getInstance().sendWithValues("install_vapp", newItem.getPackageName(), String.valueOf(newItem.getUserId()), "main_page");
                            KeyLogUtil.logVappEvent("vapp install", newItem.getPackageName(), newItem.getUserId(), 0);
                        }
                    });
                }
            }
        }
    };

    /**
     * Rejects, in this order, an empty alias, one longer than MAX_ALIAS_LENGTH (21 characters
     * fails, 20 passes), and one exactly equal, case-sensitively, to any existing item's alias.
     * Each rejection shows a toast and returns false.
     */
    protected boolean validateAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(SuperBoostApplication.getAppContext(), getString(R.string.rename_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (alias.length() > MAX_ALIAS_LENGTH) {
            Toast.makeText(SuperBoostApplication.getAppContext(), getString(R.string.rename_length_limit), Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean match = false;
        for (AppItemModel item : VirtualAppManager.getInstance().getItems()) {
            if (TextUtils.equals(item.alias, alias)) {
                match = true;
                break;
            }
        }
        if (match) {
            Toast.makeText(SuperBoostApplication.getAppContext(), getString(R.string.rename_repeated), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Hook for subclasses; the default goes straight to openOrUpdate.
     */
    protected void launchItem(AppItemModel model) {
        openOrUpdate(model);
    }

    protected void startLaunch(final AppItemModel model) {
        // A null model ends the launch path here and releases busy.
        if (model == null) {
            busy = false;
            return;
        }

        // The launch splash ad (AdScene.SPLASH_VAPP) is shown by VappLoadingActivity.
        launchItem(model);
    }

    /**
     * Requires updateChecker to be set. Returns true whenever an update is available, even if
     * showUpdateDialog returns null and no dialog appears.
     */
    public boolean checkUpdate() {
        if (updateChecker.isUpdatable()) {
            updateChecker.setSource("main_page");
            UpdateConfig info = UpdateHelper.loadConfig();
            updateDialog = updateChecker.showUpdateDialog(info, false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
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
        // A pending update takes priority over opening; both branches end by clearing busy,
        // through openLoadingPage or a failure callback.
        if (VaManager.getInstance().isUpdateNeeded(model.pkgName)) {
            // 升级
            StatisticsManager.getInstance().sendNormal("main_click", "app_item_update", false);
            updateApp(model);
        } else {
            // 打开
            openLoadingPage(model);
        }
    }

    /**
     * The app entry is recorded before the scan starts.
     */
    protected void initAfterLaunch() {
        AppSettings.onAppEntered();

        startScanning();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. After 4000 ms the ad timer starts only if the activity still exists.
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
        presenter.hideCleanResult();
        state = STATE_INIT;
    }

    protected void addShortcut(AppItemModel info) {
        if (shortcutHelper != null) {
            shortcutHelper.requestCreateShortcut(info);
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
                // The wrapped intent names the package; the user id comes from the
                // "android.intent.extra.CC" extra and defaults to 0.
                Intent sourceIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
                if (sourceIntent != null && VirtualCore.V().f(sourceIntent.getPackage())) {
                    // getPackageInfo throws NameNotFoundException if the package is not installed
                    // on the device; the catch below absorbs it.
                    PackageInfo packageInfo = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(sourceIntent.getPackage(), 0);
                    presenter.showAppStartTips(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                    int userId = intent.getIntExtra("android.intent.extra.CC", 0);
                    AppItemModel vappInfo = new AppItemModel(packageInfo.packageName, true, userId);
                    openOrUpdate(vappInfo);
                }
                // Resets the flag on the stored intent so a later call with the same intent does
                // not open the app again; an exception thrown above skips this reset.
                intent.putExtra("from_shortcut", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void initAds() {
        LogUtils.verbose(TAG, "initAds start");
        // Start time for the elapsed-milliseconds log below.
        long beforeInitAd = System.currentTimeMillis();
        AdManager.getInstance().initHwAds(getApplicationContext());
        AdManager.getInstance().loadInsertAds(getApplicationContext());
        LogUtils.verbose(TAG, "initAds end " + (System.currentTimeMillis() - beforeInitAd));

    }

    /**
     * Installs the item, then launches it, adds a shortcut, or only selects its page. Launch wins
     * when both launch and addToShortcut are true. Busy stays set for the whole install.
     */
    protected void installThenLaunch(final AppItemModel item, final boolean installedBefore,
                                     final boolean launch, final boolean addToShortcut) {
        busy = true;
        VaManager.getInstance().installModel(item, installedBefore, new VaManager.InstallCallback() {
            @Override
            public void onFailure() {
                if (!isAlive()) {
                    return;
                }
                presenter.hideOpenTips();
                Toast.makeText(SuperBoostApplication.getAppContext(), String.format(getString(R.string.app_install_failed), item.getAppName()), Toast.LENGTH_SHORT).show();
                busy = false;
            }

            @Override
            public void onSuccess(final AppItemModel newItem) {
                if (!isAlive()) {
                    return;
                }
                // Only first installs are recorded: the item is marked installed, counted and
                // added to VirtualAppManager. Reinstalls skip this.
                if (!installedBefore) {
                    item.installed = true;
                    StatisticsManager.getInstance().sendWithValues("install_vapp", newItem.getPackageName(), String.valueOf(newItem.getUserId()), "main_page");
                    VirtualAppManager.getInstance().addApp(newItem.getPackageName(), newItem.getUserId(), true);
                    KeyLogUtil.logVappEvent("vapp install", newItem.getPackageName(), newItem.getUserId(), 0);
                }

                presenter.hideOpenTips();
                presenter.setCurrentPage(dualAdapter.getPageOfApp(newItem));

                // Only the launch branch leaves busy set, and it hands busy on to
                // launchVirtualApp.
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

    protected void launchVirtualApp(AppItemModel info) {
        busy = true;
        // Apps that can't be added as a clone send the user to FreeTrialActivity, and apps needing
        // the plugin get the install dialog; both exits clear busy.
        if (!VirtualAppManager.getInstance().canAddClone(info.pkgName, info.userId)) {
            LogUtils.debug("VaPkgManager", "非vip不能启动此应用");
            busy = false;
            FreeTrialActivity.start(this, "main_multspace_pay");
            return;
        }

        if (VaManager.getInstance().isPluginInstallNeeded(info.getPackageName())) {
            showInstallDialog(info.appName, info.pkgName);
            busy = false;
            return;
        }

        startLaunch(info);

    }

    protected void openLoadingPage(AppItemModel info) {
        if (info != null) {
            VappLoadingActivity.start(info.userId, info.pkgName);
        }
        // Busy is released as soon as the loading activity has been started, or straight away for
        // a null item.
        busy = false;
    }

    protected void initNetwork() {
        ServiceConfigHelper.requestServiceConfig();
    }

    /**
     * On API 23 and up, the update check runs only when the permission check showed no dialog.
     * Below 23, the guide is shown once and the update check waits for it to be dismissed.
     */
    protected void requestPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions(false);
            if (!permissionFlowShown) {
                checkUpdate();
            }
        } else if (!AppSettings.isAgreementDialogShow()) {
            showAgreementDialog();
            if (agreementDialog != null) {
                agreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkUpdate();
                    }
                });
            }
            // The agreement is marked as shown as soon as it is displayed, not when it is
            // dismissed. If agreementDialog is still null, checkUpdate does not run on this path.
            permissionFlowShown = true;
            AppSettings.setAgreementDialogShown();
        } else {
            checkUpdate();
        }
    }

    protected void onClearFinished() {
        StatisticsManager.getInstance().sendNormal("clear_trash", "clear_finish", false);
        state = STATE_CLEAN_DONE;
        // interval is not set anywhere in this class beyond its initial 0.
        presenter.showCleanResult(interval);
    }

    protected void showInstallDialog(String title, String pkgName) {
        // Built once and reused; later calls only refresh the name and description.
        if (installDialog == null) {
            installDialog = new Install64BitPluginDialog(BaseMainActivity.this);
            installDialog.setCloseListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    if (installDialog != null && installDialog.isShowing()) {
                        String pkg = installDialog.getAppName();
                        StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "install_dialog_close", pkg, false);
                        installDialog.dismiss();
                    }
                }
            });

            installDialog.setInstallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installDialog != null && installDialog.isShowing()) {
                        String pkg = installDialog.getAppName();
                        StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "install_dialog_click_install", pkg, false);
                        installDialog.dismiss();
                    }
                    // The market is opened whether or not the dialog was showing.
                    AppLauncher.openAppMarket(SuperBoostApplication.getAppContext(), com.elrozo.virtual.client.stub.b_2.b);
                }
            });
        }

        // The package name, not the title, is stored as the dialog's app name; the listeners read
        // it back with getAppName for their statistics events.
        installDialog.setAppName(pkgName);
        installDialog.setDescription(title);

        // Skips showing on a finishing or destroyed activity, whose window can no longer host a
        // dialog; the setters above still run.
        if (!isFinishing() && !isActivityDestroyed()) {
            StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "install_dialog_show", pkgName, false);
            installDialog.show();
        }
    }

    /**
     * Returns false at the first unmet condition, checked in order: app-lock verification running,
     * AdGate refusal, AppSettings.isFlag, agreement dialog visible, missing permissions, and on
     * API 30+ no storage access. True means showInsertAd was called, not that an ad appeared.
     */
    protected boolean showInterstitialAd() {
        if (LockedActivityStack.isActivityRunning(AppLockVerifyActivity.class.getName())) {
            LogUtils.debug("AdManager", "插屏在解锁后显示");
            return false;
        }

        if (!AdGate.canShowInsert(AdConstants.AdScene.INSERT_MAIN)) {
            LogUtils.debug("AdManager", "主界面插屏不满足显示条件");
            return false;
        }

        if (AppSettings.isFlag()) {
            LogUtils.debug("AdMgr", "加号引导不显示主界面插屏");
            return false;
        }
        if (agreementDialog != null && agreementDialog.isShowing()) {
            return false;
        }
        // A null permissions array skips this check.
        if (permissions != null) {
            if (!PermissionHelper.hasPermissions(permissions)) {
                LogUtils.debug("AdManager", "正在授权不显示广告");
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= 30) {
            if (!StoragePermission.hasStorageAccess()) {
                LogUtils.debug("AdManager", "正在授权所有文件访问权限，不显示广告");

                return false;
            }

        }

        AdManager.getInstance().showInsertAd(this, AdConstants.AdScene.INSERT_MAIN);
        return true;
    }

    protected void startScanning() {
        state = STATE_LOADING;
        presenter.inflateJunkClean();
        presenter.playJunkCleanIntro();
    }

    protected void startAdTimer(boolean updateTime) {
        // With false nothing changes, and lastShowTime keeps its previous value.
        if (updateTime) {
            lastShowTime = System.currentTimeMillis();
        }
    }

    /**
     * Reinstalls an existing item with installedBefore set to true and then opens it. The old
     * versionCode is read first so the update log can report the version being replaced, or 0 when
     * no package info is found.
     */
    protected void updateApp(final AppItemModel model) {
        presenter.showUpdateAppTips(model.getAppName());

        PackageInfo oldInfo = com.elrozo.virtual.client.s.l.f().c(model.pkgName, 0, model.userId);
        final int oldVersion = oldInfo == null ? 0 : oldInfo.versionCode;
        VaManager.getInstance().installModel(model, true, new VaManager.InstallCallback() {
            @Override
            public void onFailure() {
                if (!isAlive()) {
                    return;
                }
                presenter.hideOpenTips();
                Toast.makeText(SuperBoostApplication.getAppContext(), String.format(getString(R.string.app_install_failed), model.getAppName()), Toast.LENGTH_SHORT).show();
                busy = false;
            }

            @Override
            public void onSuccess(AppItemModel newItem) {
                if (!isAlive()) {
                    return;
                }
                presenter.hideOpenTips();
                // Opens with the original model, not newItem; openLoadingPage clears busy.
                openLoadingPage(model);
                KeyLogUtil.logVappEvent("vapp update", model.getPackageName(), model.getUserId(), oldVersion);
            }
        });
    }

    protected void applyAliasIcon(AppItemModel model) {
        final String alias = model.alias;
        // The shortcut name is the alias captured above, so later changes to model.alias do not
        // affect it.
        VirtualCore.V().createShortcut(model.userId, model.getPackageName(), null, new VirtualCore.OnEmitShortcutListener() {

            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                // Bitmaps of 1 MiB or more are compressed: a 512x512 ARGB_8888 icon is 512 * 512 *
                // 4 = 1,048,576 bytes and just reaches the limit.
                if (bitmap.getByteCount() >= 1024 * 1024) {
                    return BitmapCompressor.compress(bitmap);
                }
                return bitmap;
            }

            @Override
            public String getName(String name) {
                return alias;
            }
        });
    }
}
