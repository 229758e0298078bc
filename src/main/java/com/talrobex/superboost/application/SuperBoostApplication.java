/*
 * Application entry point that sets each process up by the role DeviceChecker reports.
 * attachBaseContext runs first. It sets the per-process WebView data directory, stores the
 * singleton and initialises the context holder, DeviceChecker and VaManager. It then stops for
 * virtual processes, starts core services, stops for the watch process, and otherwise configures
 * Global and registers a WatchDog event handler. onCreate hands virtual and plugin processes to
 * VirtualCore and returns; every other process starts background tasks and the virtual core, and
 * most remaining setup runs only in the main process.
 */
package com.talrobex.superboost.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.elrozo.virtual.client.NativeEngine;
import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.log.LogFileConfig;
import com.talrobex.framework.log.LogFormatter;
import com.talrobex.framework.log.LogInterceptor;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.AppUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.ad.ServiceConfigHelper;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.apps.DeviceSimulator;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.apps.WallpaperCache;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.applock.AppLockLifecycleCallbacks;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.applock.i.LockConfig;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.report.ReportManager;
import com.talrobex.superboost.ui.activity.lock.AppLockCreateActivity;
import com.talrobex.superboost.ui.activity.lock.AppLockVerifyActivity;
import com.talrobex.superboost.ui.activity.lock.LockActivityPair;
import com.talrobex.superboost.util.DeviceChecker;
import com.talrobex.superboost.util.tasks.BackgroundTasks;
import com.talrobex.superboost.util.keylog.KeyLogUtil;
import com.talrobex.superboost.util.pref.SharedPrefs;
import com.talrobex.superboost.util.statistics.DeviceInfoReporter;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.va.VaManager;
import com.talrobex.superboost.versionlink.VersionLinkManager;
import com.talrobex.superboost.versionlink.VersionLinkService;
import com.talrobex.watchdog.WatchDog;
import com.talrobex.watchdog.WatchEventCallback;
import com.talrobex.watchdog.info.Global;

public class SuperBoostApplication extends MultiDexApplication {

    /**
     * Set in attachBaseContext, so getAppContext and getInstance return null before that point and
     * this Application afterwards.
     */
    private static SuperBoostApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Application.getProcessName and setDataDirectorySuffix exist only from API 28. Calling
        // them at the very start of attachBaseContext keeps this ahead of any WebView use in the
        // process, which the platform requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //每个进程使用独立的 WebView 数据目录
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }

        instance = this;
        AppContextHolder.init(this);
        // DeviceChecker must be initialised before any of its process checks below.
        DeviceChecker.init(base);
        VaManager.getInstance().init(base);
        // Virtual processes stop here, before core services, Global and the WatchDog handler are
        // set up.
        if (DeviceChecker.isVirtualProcess()) {
            return;
        }

        startCoreServices();

        // The watch process still calls startCoreServices, which does work only in the main
        // process, but skips the Global settings and the event handler below.
        if (DeviceChecker.isWatchProcess()) {
            return;
        }
        // The first value passed here is the same one trackInstallAndUpdate stores under
        // sp_app_update.
        Global.init(
                50081,
                "5.0.3",
                "com.talrobex.superboost",
                AppConfig.channelName,
                getString(R.string.app_name),
                R.mipmap.ic_launcher
        );
        new WatchDog.Builder(this)
                .registerEventHandler(new WatchEventCallback() {
                    @Override
                    public void makeSureReflectHideApiAfterP() {
                        NativeEngine.bypassHiddenAPIEnforcementPolicyIfNeeded();
                    }

                    @Override
                    public boolean startOwnAliveService() {
                        return false;
                    }

                    @Override
                    public void stat(@NonNull String s, @NonNull String pfrom) {
                        LogUtils.debug("WatchDog", "waked:" + pfrom);
                        StatisticsManager.getInstance().sendNormal("service_alive_record", pfrom, false);
                    }
                }).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Virtual and plugin processes end onCreate after VirtualCore.V().A(), so none of the
        // logger, ad, lock or WatchDog setup runs there.
        if (DeviceChecker.isVirtualProcess() || DeviceChecker.isPluginProcess()) {
            VirtualCore.V().A();
            return;
        }
        LogUtils.debug("SuperBoostApplication", "onCreate start");
        long last = System.currentTimeMillis();

        BackgroundTasks.getInstance().start();
        VaManager.getInstance().startVirtualCore();

        // From here, initLogger, trackInstallAndUpdate, initAppLock, initAdManager and
        // applyPlatformWorkarounds each return at once outside the main process; AdManager.init
        // and the WatchDog start also run in other processes.
        initLogger();
        trackInstallAndUpdate();

        initAppLock();

        AdManager.getInstance().init(this);
        initAdManager();

        applyPlatformWorkarounds();

        // Every process that reaches this point, except the watch process, starts WatchDog
        // watching.
        if (!DeviceChecker.isWatchProcess()) {
            startWatchDog();
        }

        if (DeviceChecker.isMainProcess()) {
            ReportManager.getInstance().start();
            cleanCacheAsync();
        }
        LogUtils.debug("SuperBoostApplication", "onCreate end " + (System.currentTimeMillis() - last));
    }

    private void initLogger() {
        if (!DeviceChecker.isMainProcess()) {
            return;
        }
        // Logcat and file output are both switched off once the formatter, file config and
        // ERROR-level interceptor are set.
        LogUtils.setLogcatEnabled(false);
        LogUtils.setTag("superboost");
        LogUtils.setFormatter(new LogFormatter.DefaultFormatter());
        LogUtils.setFileConfig(new LogFileConfig.DefaultFileConfig());
        LogUtils.LogLevel level = LogUtils.LogLevel.ERROR;
        LogUtils.addInterceptor(new LogInterceptor.LevelInterceptor(level));
        LogUtils.setFileEnabled(false);
    }

    // 记录新安装和版本升级
    private void trackInstallAndUpdate() {
        if (!DeviceChecker.isMainProcess()) {
            return;
        }
        // The new-install flag in sp_app_file makes this block run once per data set. It reports
        // the install, GMS presence, referrer, package name and signature SHA-1, then stores the
        // flag, the install time and 50081 under sp_app_update.
        if (!SharedPrefs.getBoolean("sp_app_new_install", false, "sp_app_file")) {
            DeviceInfoReporter.getInstance().reportInstall();
            StatisticsManager.getInstance().sendNormal("app_env", "app_new_install", true);
            StatisticsManager.getInstance()
                    .sendNormal("app_env", GooglePrecondition.getInstance().isGmsInstalled() ? "with_gms" : "without_gms", true);
            StatisticsManager.getInstance()
                    .sendWithExtra("dualspace_app_info", "app_new_install_referrer", AppUtils.getReferrer(), false);
            StatisticsManager.getInstance()
                    .sendWithExtra("dualspace_app_info", "app_new_install_pkgname", AppUtils.getPackageName2(), false);
            StatisticsManager.getInstance()
                    .sendWithExtra("dualspace_app_info", "app_new_install_signature", AppUtils.getSignatureSha1(), false);
            SharedPrefs.putBoolean("sp_app_new_install", true, "sp_app_file");
            // Writing 50081 here means a fresh install reads it back below and skips the update
            // branch.
            SharedPrefs.putInt("sp_app_update", 50081, "sp_app_file");
            SharedPrefs.putLong("sp_app_install_time", System.currentTimeMillis(), "sp_app_file");
            VersionLinkManager.getInstance().addLink(VersionLinkManager.getInstance().createLink(VersionLinkService.INSTALL));
            KeyLogUtil.logEvent("install", "");
        }
        // Example: a stored 40000 is below 50081, so it is saved as the old version, the update is
        // reported and the last HTTP request time is reset to 0. A missing value reads as 0 and
        // also counts as an update.
        int oldVersion = SharedPrefs.getInt("sp_app_update", 0, "sp_app_file");
        if (oldVersion < 50081) {
            SharedPrefs.putInt("sp_app_old_version", oldVersion, "sp_app_file");
            DeviceInfoReporter.getInstance().reportOldVersion();
            StatisticsManager.getInstance().sendNormal("app_env", "app_update", true);
            SharedPrefs.putInt("sp_app_update", 50081, "sp_app_file");
            SharedPrefs.putLong("sp_app_last_update_time", System.currentTimeMillis(), "sp_app_file");
            AppSettings.setLastHttpReqTime(0L);
            VersionLinkManager.getInstance().addLink(VersionLinkManager.getInstance().createLink(VersionLinkService.UPDATE));
            KeyLogUtil.logEvent("update", "oldVersion:" + oldVersion);
        }
    }

    private void startCoreServices() {
        // Only the main process cancels pending launch and all-apps tasks and starts the wallpaper
        // preload; other processes pass through with no effect.
        if (DeviceChecker.isMainProcess()) {
            VirtualAppManager.getInstance().cancelLaunchAppsTask();
            VirtualAppManager.getInstance().cancelAllAppsTask();
            WallpaperCache.getInstance().startAltPreload();
        }
    }

    private void initAdManager() {
        if (!DeviceChecker.isMainProcess()) {
            return;
        }
        ServiceConfigHelper.requestServiceConfig();
    }

    private void initAppLock() {
        if (!DeviceChecker.isMainProcess()) {
            return;
        }
        LockConfig lockConfig = new LockConfig();
        LockActivityPair pair = new LockActivityPair(AppLockVerifyActivity.class, AppLockCreateActivity.class);
        lockConfig.lockActivity = pair;
        AppLockManager.getInstance().init(this, lockConfig);
        // The lock lifecycle callbacks are registered after AppLockManager has been initialised
        // with the verify and create activities.
        registerActivityLifecycleCallbacks(new AppLockLifecycleCallbacks());
    }

    public static Context getAppContext() {
        return instance;
    }

    public static SuperBoostApplication getInstance() {
        return instance;
    }


    /**
     * Called only from the main-process branch of onCreate.
     */
    private void cleanCacheAsync() {
        // 清理缓存
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                BackgroundTasks.cleanCache();
            }
        });
    }

    private void applyPlatformWorkarounds() {
        if (!DeviceChecker.isMainProcess()) {
            return;
        }
        // DeviceSimulator is turned on only in the main process on API 29 or higher; older
        // versions return without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        DeviceSimulator.enableGms();
        DeviceSimulator.startSimulation();
    }

    private void startWatchDog() {
        new WatchDog.Builder(this)
                .enableAliveService()
                .enableJobSchedule()
                .enableDualProcessDaemon()
                .enableAccountSync("superboost.daemon", "superboost")
                .build().startWatch();
    }

}
