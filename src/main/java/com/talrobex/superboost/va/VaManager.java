/*
 * Singleton front end to the VirtualCore engine. init hands the engine a VirtualAppConfig, and
 * startVirtualCore installs crash reporting and a package receiver; both return at once in the
 * arm64 addon process. Install, launch, update and uninstall calls are forwarded to
 * VirtualCore.V(). Install and launch work runs on a ThreadHelper background thread and reports
 * through InstallCallback. It also stores the speed-mode switch in SharedPrefs.
 */
package com.talrobex.superboost.va;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.core.c_2;
import com.elrozo.virtual.client.k;
import com.elrozo.virtual.client.n.f_2;
import com.elrozo.virtual.client.s.l;
import com.elrozo.virtual.helper.k.s;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.ui.AppUninstallReceiver;
import com.talrobex.superboost.util.DeviceChecker;
import com.talrobex.superboost.util.tasks.BackgroundTasks;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.util.pref.SharedPrefs;

public class VaManager {

    /**
     * onSuccess gets null everywhere except installModel, which passes the task's model or, on the
     * user-id branch, a copy of it. Calls from installApp and installAppDefault, and launchApp's
     * early failure, arrive on the main thread; launchApp's other outcomes arrive on its
     * background thread.
     */
    public interface InstallCallback {

        void onFailure();

        void onSuccess(AppItemModel model);
    }

    /**
     * volatile lets getInstance's unlocked first check see a fully built instance. The second
     * check inside the lock stops two racing threads from each creating one.
     */
    private static volatile VaManager instance;

    public static VaManager getInstance() {
        if (instance == null) {
            synchronized (VaManager.class) {
                if (instance == null) {
                    instance = new VaManager();
                }
            }
        }
        return instance;
    }

    private VaManager() {

    }

    /**
     * One AppUninstallReceiver on the engine's context gets both the platform package broadcasts
     * and the engine's own add/remove actions. Because the filter has a data scheme, only intents
     * whose data uses "package" match.
     */
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction("com.elrozo.virtual.client.pm.PACKAGE_ADDED");
        intentFilter.addAction("com.elrozo.virtual.client.pm.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        VirtualCore.V().h().registerReceiver(new AppUninstallReceiver(), intentFilter);
    }

    public void init(Context context) {
        // The arm64 addon process skips setup entirely, and startVirtualCore checks the same condition.
        if (DeviceChecker.isArm64Addon()) {
            return;
        }
        // Any Throwable from setup, including Errors, is printed and passed to the crash handler
        // with a null thread instead of being thrown, so startup continues without a set-up
        // engine.
        try {
            VirtualCore.V().a(context, new VirtualAppConfig());
        } catch (Throwable e) {
            e.printStackTrace();
            BackgroundTasks.getCrashHandler().uncaughtException(null, e);
        }
    }

    public void startVirtualCore() {
        if (DeviceChecker.isArm64Addon()) {
            return;
        }
        VirtualCore core = VirtualCore.V();
        core.A();

        // The crash handler is installed only when I() or L() is true, and the receiver only when
        // H() is true; the two checks are independent.
        if (core.I() || core.L()) {
            core.a(new c_2() {
                // Thread crash: it reports code 20000 with the current package and version from
                // k.get(), tagged "64" or "32" by f_2.e(). It then exits with status 0, so nothing
                // later on that path runs.
                @Override
                public void a(Thread t, Throwable e) {
                    BackgroundTasks.getCrashHandler().report(e, 20000, k.get()
                            .getCurrentPackage(), k.get().getCurrentPackageVersion(), f_2.e() ? "64" : "32");
                    if (k.get() != null && "com.whatsapp".equals(k.get().getCurrentPackage())) {
                        VirtualCore.V().i("com.whatsapp", -1);
                    }
                    System.exit(0);
                }

                // Non-fatal report with code 10000 and no exit. When I() holds, the package and
                // version fields are fixed to this app's values; otherwise they come from k.get().
                @Override
                public void a(Throwable e) {
                    if (core.I()) {
                        BackgroundTasks.getCrashHandler().report(e, 10000, "com.talrobex.superboost",
                                "50081", f_2.e() ? "64" : "32");
                    } else {
                        BackgroundTasks.getCrashHandler().report(e, 10000, k.get()
                                .getCurrentPackage(), k.get().getCurrentPackageVersion(), f_2.e() ? "64" : "32");
                    }
                }
            });
        }

        if (core.H()) {
            registerPackageReceiver();
        }
    }

    /**
     * 虚拟APP是否需要先安装32位插件
     */
    public boolean isPluginInstallNeeded(String pkgName) {
        // Empty or null names never need it. A package that runs in the 32-bit plugin needs it
        // only while C() is false.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        boolean runsInPlugin = VirtualCore.V().i(pkgName);
        if (runsInPlugin) {
            return !VirtualCore.V().C();
        }
        return false;
    }

    public void uninstallApp(String pkgName) {
        VirtualCore.V().m(pkgName);
    }

    /**
     * Checks run in order and the first to decide wins. If V().f is false, the answer is true. A
     * PackageSetting whose f is 0 or 1 and whose i is false gives true while f_2.e() holds. A
     * PackageSetting whose d is 0 gives false. Otherwise the versionCodes are compared, and a null
     * PackageSetting goes straight to that step. Example: host 120 against copy 118 gives true;
     * 118 against 118 gives false.
     */
    public boolean isUpdateNeeded(String pkgName) {
        // 未安装
        if (!VirtualCore.V().f(pkgName)) {
            return true;
        }

        PackageSetting ps = VirtualCore.V().c(pkgName);
        if (ps != null && (ps.f == 0 || 1 == ps.f) && !ps.i && f_2.e()) {
            return true;
        }

        if(ps != null && ps.d ==0){
            return false;
        }

        // On the version step, a missing host package, null host or engine info, or an empty
        // user-id list all return false.
        PackageInfo packageInfoSystem;
        try {
            packageInfoSystem = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(pkgName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        if (packageInfoSystem == null) {
            s.a("VaManager", "system packageInfo is null " + pkgName);
            return false;
        }

        int[] userIds = VirtualCore.V().b(pkgName);
        if (userIds.length > 0) {
            // Only the copy under userIds[0] is compared; copies under other user ids are not
            // read.
            PackageInfo packageInfoVa = l.f().c(pkgName, 0, userIds[0]);
            if (packageInfoVa == null) {
                s.a("VaManager", "va packageInfo is null " + pkgName);
                return false;
            }
            // 新版本
            if (packageInfoSystem.versionCode > packageInfoVa.versionCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * isTwin becomes the task's isClone, which picks the flag value and whether the user-id branch
     * can run. With a null callback the install still happens, but nothing is reported.
     */
    public void installModel(AppItemModel model, boolean isTwin, InstallCallback callback) {
        ThreadHelper.runInBackground(new InstallTask(this, isTwin, model, callback));
    }

    public void installApp(final String pkgName, boolean foreInstalled, final InstallCallback callback) {
        // Uses the same two flag values InstallTask picks by isClone; a null result or one whose a
        // is false reports failure.
        final int installFlags = foreInstalled ? 44 : 40;
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                final InstallResult result = VirtualCore.V().f(pkgName, installFlags);
                if (callback != null) {
                    ThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.a) {
                                callback.onSuccess(null);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    public void installAppDefault(final String pkgName, final InstallCallback callback) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Same flow as installApp, but always with flag value 4.
                final InstallResult result = VirtualCore.V().f(pkgName, 4);
                if (callback != null) {
                    ThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.a) {
                                callback.onSuccess(null);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    public void setUserState(String pkg, int state) {
        VirtualCore.V().j(pkg, state);
    }

    /**
     * V().f false posts onFailure to the main thread and returns before AppSettings.onAppEntered.
     * Otherwise, on the background thread, a null V().c(pkg, userId) fails before any launch
     * attempt or statistics; else the launch result from s.f_2.l().a is sent to statistics, then
     * to the callback.
     */
    public void launchApp(final String pkgName, final int userId, final InstallCallback callback) {

        if (!VirtualCore.V().f(pkgName)) {
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            return;
        }
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (VirtualCore.V().c(pkgName, userId) == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                boolean launchSuccess = com.elrozo.virtual.client.s.f_2.l().a(userId,
                        pkgName, false);
                // The event follows the same V().i(pkg) test isPluginInstallNeeded uses: plugin
                // events when true, otherwise a 64- or 32-bit event picked by n.f_2.e().
                if (VirtualCore.V().i(pkgName)) {
                    StatisticsManager.getInstance().sendWithExtra("32bit_plugin", "32bit_plugin",
                            launchSuccess ? "launch_success" : "launch_failure", false);
                    StatisticsManager.getInstance().sendWithValues("launch_vapp", "launch_32bit_plugin", new String[]{pkgName, String.valueOf(userId)});
                } else {
                    if (f_2.e()) {
                        StatisticsManager.getInstance().sendWithValues("launch_vapp", "launch_64bit", new String[]{pkgName, String.valueOf(userId)});
                    } else {
                        StatisticsManager.getInstance().sendWithValues("launch_vapp", "launch_32bit", new String[]{pkgName, String.valueOf(userId)});
                    }
                }

                if (callback != null) {
                    if (launchSuccess) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
        // Runs as soon as the background work is queued, before the launch outcome is known.
        AppSettings.onAppEntered();
    }

    /**
     * The stored speed-mode switch: true means speed mode is off. SpeedModeActivity writes it and
     * then has the engine restart the clones (VirtualCore.killAllApps) so the change applies.
     */
    public boolean isDisabled() {
        return SharedPrefs.getBoolean(KEY_SPEED_MODE_DISABLED, false);
    }

    public void setDisabled(boolean disabled) {
        SharedPrefs.putBoolean(KEY_SPEED_MODE_DISABLED, disabled);
    }

    private static final String KEY_SPEED_MODE_DISABLED = "key_speed_mode_disabled";
}
