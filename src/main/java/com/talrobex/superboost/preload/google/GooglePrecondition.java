/*
 * Decides how Google packages are offered to, and installed into, the VirtualCore environment.
 * Three static sets divide the known packages: CLONE_LIST holds the Play Store and Play Games,
 * GOOGLE_SERVICE_PACKAGES holds GMS and GSF, and ALL_GOOGLE_PACKAGES holds all four. When a list
 * of apps includes a Google app, filterVisibleApps and installWithDependencies queue a background
 * run that installs GMS and GSF into VirtualCore from their host APK paths. They also add the
 * host's Play Store and Play Games entries to the result. Host state comes from PackageManager
 * system flags and AppUtils installation checks, and decisions are logged under one tag.
 */
package com.talrobex.superboost.preload.google;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.apps.SystemInstalledAppManager;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Google 应用前置条件实现
 * 将 com.android.vending 和 com.google.android.play.games 列入克隆列表，
 * 并在后台线程中将 com.google.android.gms 和 com.google.android.gsf 安装到虚拟环境
 */
public class GooglePrecondition implements GooglePreconditionApi {
    /**
     * Public and mutable. isCloneListed, isVisibleGoogleApp and shouldShowInClone all read it.
     */
    public static final HashSet<String> CLONE_LIST = new HashSet<>();
    private static final HashSet<String> ALL_GOOGLE_PACKAGES = new HashSet<>();
    public static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String VENDING_PACKAGE = "com.android.vending";
    private static final String PLAY_GAMES_PACKAGE = "com.google.android.play.games";
    private static final String GOOGLE_PREFIX = "com.google.";
    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String logTag = "gms_precondition";
    private static volatile GooglePrecondition instance;

    public static final HashSet<String> GOOGLE_SERVICE_PACKAGES = new HashSet<>();

    private GooglePrecondition() {
    }

    static {
        // All three sets are filled once at class load, before any instance method can run.
        CLONE_LIST.add(VENDING_PACKAGE);
        CLONE_LIST.add(PLAY_GAMES_PACKAGE);

        GOOGLE_SERVICE_PACKAGES.add(GMS_PACKAGE);
        GOOGLE_SERVICE_PACKAGES.add(GSF_PACKAGE);

        ALL_GOOGLE_PACKAGES.add(VENDING_PACKAGE);
        ALL_GOOGLE_PACKAGES.add(PLAY_GAMES_PACKAGE);
        ALL_GOOGLE_PACKAGES.add(GMS_PACKAGE);
        ALL_GOOGLE_PACKAGES.add(GSF_PACKAGE);
    }

    public static GooglePrecondition getInstance() {
        if (instance == null) {
            synchronized (GooglePrecondition.class) {
                if (instance == null) {
                    instance = new GooglePrecondition();
                }
            }
        }
        return instance;
    }

    /**
     * True for CLONE_LIST members, for any name under the com.google. prefix, and for Chrome. For
     * example, com.google.android.youtube matches by prefix, while com.android.vending matches
     * only through the list. A null name throws NullPointerException at startsWith.
     */
    public boolean isGoogleApp(String pkgName) {
        return isCloneListed(pkgName) || pkgName.startsWith(GOOGLE_PREFIX) || pkgName.equals(CHROME_PACKAGE);
    }

    @Override
    public boolean isSystemApp(String packageName) {
        ApplicationInfo info = null;
        try {
            info = SuperBoostApplication.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            LogUtils.debug(logTag, "检测到package : " + packageName + " 是系统应用");
            return true;
        } else {
            LogUtils.debug(logTag, "检测到package : " + packageName + " 不是系统应用");
            return false;
        }
    }

    @Override
    public boolean isVisibleGoogleApp(String pkgName) {
        return CLONE_LIST.contains(pkgName);
    }

    @Override
    public boolean isGoogleServicePackage(String pkgName) {
        return ALL_GOOGLE_PACKAGES.contains(pkgName);
    }

    /**
     * Each call queues a new run on ThreadHelper, so repeated calls from filterVisibleApps or
     * collectGoogleDependencies can overlap.
     */
    private void installGoogleServices() {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Both GMS and GSF must be on the host; otherwise the run only logs and makes no
                // VirtualCore call.
                if (!isGoogleServicesInstalled()) {
                    LogUtils.debug(logTag, "installGoogleService, 检测到GMS或GSF没有安装，"
                            + " GMS已安装 : " + AppUtils.isAppInstalled(GMS_PACKAGE) + ", GSF已安装 : " + AppUtils.isAppInstalled(GSF_PACKAGE));
                    return;
                }

                boolean allServiceReady = true;
                for (String pkg : GOOGLE_SERVICE_PACKAGES) {
                    ApplicationInfo info = null;
                    try {
                        info = SuperBoostApplication.getInstance().getPackageManager().getApplicationInfo(pkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // A missing ApplicationInfo ends the whole run, so the remaining package and
                    // both c(1) branches below are skipped.
                    if (info == null) {
                        LogUtils.debug(logTag, "installGoogleService, 检测到ApplicationInfo为null, 包名为 " + pkg);
                        return;
                    }

                    // Only packages reported as not ready are installed. Packages that are ready
                    // leave allServiceReady true.
                    boolean serviceNeedInstall = isGoogleServiceNotReady(info);
                    LogUtils.debug(logTag, "installGoogleService, google服务是否没有ready " + serviceNeedInstall);

                    if (serviceNeedInstall) {
                        boolean isSystemApp = isSystemApp(pkg);
                        // 系统应用以 clone 方式安装，非系统应用以 copy 方式安装
                        InstallResult result = VirtualCore.V().h(info.sourceDir, isSystemApp ? 40 : 4);
                        // Once any install returns null or a false a field, allServiceReady stays
                        // false for the rest of the loop.
                        LogUtils.debug(logTag, "安装包名 : " + pkg + ", 是系统应用 : " + isSystemApp + ", 安装方式为 : "
                                + (isSystemApp ? "clone" : "copy")
                                + ", 安装是否成功 : " + (result != null && result.a));
                        allServiceReady = allServiceReady && result != null && result.a;
                    }
                }

                LogUtils.debug(logTag, "installGoogleService, GMS和GSF是否准备就绪 = " + allServiceReady);

                // Also true when no package needed installing. On the failure branch, c(1) is
                // still called if VirtualCore.V().f returns true for both GMS and GSF.
                if (allServiceReady) {
                    LogUtils.debug(logTag, "installGoogleService, setGoogleToolsState 1 ");
                    VirtualCore.V().c(1);
                } else {
                    if (VirtualCore.V().f(GMS_PACKAGE) && VirtualCore.V().f(GSF_PACKAGE)) {
                        VirtualCore.V().c(1);
                    }
                }
            }
        });
    }

    private boolean isGoogleServicesInstalled() {
        return AppUtils.isAppInstalled(GMS_PACKAGE) && AppUtils.isAppInstalled(GSF_PACKAGE);
    }

    @Override
    public boolean shouldShowInClone(String pkgName) {
        // Example: for com.android.vending, with GMS and GSF both on the host and f returning
        // false, the result is true. For com.google.android.gms the result is always false,
        // because it is not in CLONE_LIST.
        boolean isCloneListed = CLONE_LIST.contains(pkgName);
        boolean notAlreadyCloned = !VirtualCore.V().f(pkgName);
        boolean gmsInstalled = isGoogleServicesInstalled();
        boolean show = gmsInstalled && isCloneListed && notAlreadyCloned;

        LogUtils.debug(logTag, "包名 " + pkgName + ", 是否展示在clone列表 " + show
                + ", 是否是Google应用 " + isCloneListed
                + ", 没有clone过 " + notAlreadyCloned
                + ", gms service 是否已安装 " + gmsInstalled);

        return show;
    }

    /**
     * The worker calls d(1) only when GMS and GSF are both on the host and neither is a system
     * app. If either is a system app, nothing is set.
     */
    public void checkAndSetInstallMode() {
        LogUtils.debug(logTag, "checkAndSetInstallGoogleToolsMode, 开始检测GMS状态，"
                + " 准备设置InstallGoogleToolsMode");

        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (!isGoogleServicesInstalled()) {
                    LogUtils.debug(logTag, "checkAndSetInstallGoogleToolsMode, 检测到GMS或GSF没有安装，"
                            + " GMS已安装 : " + AppUtils.isAppInstalled(GMS_PACKAGE) + ", GSF已安装 : " + AppUtils.isAppInstalled(GSF_PACKAGE));
                    return;
                }

                boolean needSetMode = true;

                for (String pkg : GOOGLE_SERVICE_PACKAGES) {
                    // isSystemApp is still called and logged for every package, even after
                    // needSetMode has become false.
                    needSetMode = needSetMode && !GooglePrecondition.getInstance().isSystemApp(pkg);
                }

                LogUtils.debug(logTag, "checkAndSetInstallGoogleToolsMode, needSetGoogleToolsMode = " + needSetMode);

                if (needSetMode) {
                    LogUtils.debug(logTag, "checkAndSetInstallGoogleToolsMode, setInstallGoogleToolsMode 1 ");
                    VirtualCore.V().d(1);
                }
            }
        });
    }

    @Override
    public List<AppItemModel> filterVisibleApps(List<AppItemModel> packages) {
        // Keyed by package name, so duplicates collapse and the output order follows HashMap, not
        // the input.
        Map<String, AppItemModel> result = new HashMap<>();
        for (AppItemModel pack : packages) {
            if (isGoogleApp(pack.pkgName)) {
                // The break after this block means the install run and the dependency additions
                // happen at most once per call. An empty input list starts nothing and returns an
                // empty list.
                installGoogleServices();
                if (isGoogleServicesInstalled() && SystemInstalledAppManager.getInstance().getInstalledApps().containsKey(VENDING_PACKAGE)
                        && !VirtualCore.V().f(VENDING_PACKAGE)) {
                    result.put(VENDING_PACKAGE, SystemInstalledAppManager.getInstance().getInstalledApps().get(VENDING_PACKAGE));
                }

                if (isGoogleServicesInstalled() && SystemInstalledAppManager.getInstance().getInstalledApps().containsKey(PLAY_GAMES_PACKAGE)
                        && !VirtualCore.V().f(PLAY_GAMES_PACKAGE)) {
                    result.put(PLAY_GAMES_PACKAGE, SystemInstalledAppManager.getInstance().getInstalledApps().get(PLAY_GAMES_PACKAGE));
                }
                break;
            }
        }
        // Inserted after the dependency entries, so a caller's own item for the Play Store or Play
        // Games replaces the entry taken from SystemInstalledAppManager.
        for (AppItemModel pack : packages) {
            result.put(pack.pkgName, pack);
        }
        return new ArrayList<>(result.values());
    }

    @Override
    public boolean isCloneListed(String pkgName) {
        return CLONE_LIST.contains(pkgName);
    }

    /**
     * True when VirtualCore.V().f is false, or when the package is not a system app and ps.d is
     * non-zero. For example, a non-system GSF whose setting has d equal to 1 is reported not ready
     * and installed again.
     */
    private boolean isGoogleServiceNotReady(@NonNull ApplicationInfo service) {
        boolean notInstalled = !VirtualCore.V().f(service.packageName);
        boolean notSystemApp = !isSystemApp(service.packageName);
        PackageSetting ps = VirtualCore.V().c(service.packageName);
        boolean isClone = ps != null && ps.d != 0;
        LogUtils.debug(logTag, "isGoogleServiceNotReady: 检测包名 : " + service.packageName + " 服务, "
                + "没有在va中安装 : " + notInstalled + ", "
                + "是否是系统应用 : " + notSystemApp + ", "
                + "是Clone的方式 : " + isClone);
        return notInstalled || (notSystemApp && isClone);

    }
    private List<AppItemModel> collectGoogleDependencies(AppItemModel app) {
        Map<String, AppItemModel> result = new HashMap<>();
        // Unlike isGoogleApp, this ignores CLONE_LIST. Passing the Play Store itself yields an
        // empty list, while Play Games matches through the com.google. prefix.
        if (app.pkgName.startsWith(GOOGLE_PREFIX) || app.pkgName.equals(CHROME_PACKAGE)) {
            installGoogleServices();
            if (isGoogleServicesInstalled() && SystemInstalledAppManager.getInstance().getInstalledApps().containsKey(VENDING_PACKAGE)
                    && !VirtualCore.V().f(VENDING_PACKAGE)) {
                result.put(VENDING_PACKAGE, SystemInstalledAppManager.getInstance().getInstalledApps().get(VENDING_PACKAGE));
            }

            if (isGoogleServicesInstalled() && SystemInstalledAppManager.getInstance().getInstalledApps().containsKey(PLAY_GAMES_PACKAGE)
                    && !VirtualCore.V().f(PLAY_GAMES_PACKAGE)) {
                result.put(PLAY_GAMES_PACKAGE, SystemInstalledAppManager.getInstance().getInstalledApps().get(PLAY_GAMES_PACKAGE));
            }
        }
        return new ArrayList<>(result.values());
    }

    @Override
    public void installWithDependencies(AppItemModel app, @NonNull Callback callback) {
        // The collected Play Store or Play Games entries are Google apps to filterVisibleApps, so
        // a second install run is queued there. With no dependencies, the callback runs
        // synchronously on the calling thread.
        List<AppItemModel> apps = getInstance().collectGoogleDependencies(app);
        if (!apps.isEmpty()) {
            VirtualAppManager.getInstance().installAppListWithCallback(getInstance().filterVisibleApps(apps), callback);
        } else {
            callback.onComplete();
        }
    }

    @Override
    public boolean needsCloneInstall(String pkgName, int status) {
        // Only CLONE_LIST packages qualify, and only when status is exactly -1.
        return isCloneListed(pkgName) && status == -1;
    }

    @Override
    public boolean isGmsInstalled() {
        return AppUtils.isAppInstalled(GMS_PACKAGE);
    }
}
