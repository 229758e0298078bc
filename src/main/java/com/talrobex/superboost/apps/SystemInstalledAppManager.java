/*
 * Keeps a process-wide map from package name to AppItemModel for device apps that may be offered
 * for cloning. initInstalledAppList walks the package manager's installed packages and admits
 * those on SOCIAL_APP_PACKAGES or passing isEligibleApp. addPackage then builds one model per
 * package from the per-user install lists in the passed g_2. addModel never replaces an existing
 * entry, so the first model stored for a package wins, and markInstalled and markUninstalled later
 * only flip flags on that stored model. Every method that reads or writes installedApps, apart
 * from getInstalledApps, locks on the map itself.
 */
package com.talrobex.superboost.apps;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.helper.h.g_2;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInstalledAppManager {
    /**
     * Double-checked locking: volatile makes a thread that sees a non-null instance also see it
     * fully constructed.
     */
    private static volatile SystemInstalledAppManager instance;
    public static final String TAG = "SystemInstalledAppManager";
    public static final String PACKAGE_PREFIX = "com.talrobex.";

    private SystemInstalledAppManager() {
    }

    public static SystemInstalledAppManager getInstance() {
        if (instance == null) {
            synchronized (SystemInstalledAppManager.class) {
                if (instance == null) {
                    instance = new SystemInstalledAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds at most one model per package name, because addModel refuses duplicates.
     */
    private final Map<String, AppItemModel> installedApps;
    /**
     * Written only through setInitialized, which VirtualAppManager calls after its full scan;
     * volatile lets readers on other threads see the change.
     */
    private volatile boolean initialized;

    /**
     * Packages on this list skip every eligibility check, in both initInstalledAppList and
     * isEligibleApp, so system or non-launchable apps on it are still admitted as long as they
     * have a source path.
     */
    private static final List<String> SOCIAL_APP_PACKAGES;

    static {
        // 添加常用app
        SOCIAL_APP_PACKAGES = new ArrayList<>();
        SOCIAL_APP_PACKAGES.add("com.tencent.mobileqq");
        SOCIAL_APP_PACKAGES.add("com.tencent.qqlite");
        SOCIAL_APP_PACKAGES.add("com.tencent.mm");
        SOCIAL_APP_PACKAGES.add("com.facebook.katana");
        SOCIAL_APP_PACKAGES.add("com.facebook.lite");
        SOCIAL_APP_PACKAGES.add("com.facebook.orca");
        SOCIAL_APP_PACKAGES.add("com.facebook.mlite");
        SOCIAL_APP_PACKAGES.add("com.instagram.android");
        SOCIAL_APP_PACKAGES.add("com.whatsapp");
        SOCIAL_APP_PACKAGES.add("com.immomo.momo");
        SOCIAL_APP_PACKAGES.add("com.twitter.android");
        SOCIAL_APP_PACKAGES.add("com.kakao.talk");
        SOCIAL_APP_PACKAGES.add("com.snapchat.android");
        SOCIAL_APP_PACKAGES.add("jp.naver.line.android");

        SOCIAL_APP_PACKAGES.add("com.google.android.youtube");
        SOCIAL_APP_PACKAGES.add("com.google.android.gm");
        SOCIAL_APP_PACKAGES.add("com.android.chrome");
        SOCIAL_APP_PACKAGES.add("com.google.android.apps.plus");
        SOCIAL_APP_PACKAGES.add("com.google.android.apps.photos");
        SOCIAL_APP_PACKAGES.add("com.zing.zalo");
        SOCIAL_APP_PACKAGES.add("com.google.android.apps.maps");
        SOCIAL_APP_PACKAGES.add("com.google.android.googlequicksearchbox");
    }

    {
        installedApps = new HashMap<>();
    }

    /**
     * Always runs isEligibleApp, which accepts list members first. removeByPkg passes a null map
     * here, so a newly added model gets installed false and userId 0.
     */
    public void addEligiblePackage(PackageInfo installedPackage, g_2<List<InstalledAppInfo>> listSparseArray) {
        if (!isEligibleApp(installedPackage)) {
            return;
        }
        addPackage(installedPackage, listSparseArray);
    }

    public void initInstalledAppList(g_2<List<InstalledAppInfo>> sparseArray) {
        // mainInActivityIntent MAIN/LAUNCHER类型表示APP的入口Activity
        LogUtils.info(TAG, "initSystemInstalledAppList start");
        Intent mainInActivityIntent = new Intent(Intent.ACTION_MAIN, null);
        mainInActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<PackageInfo> packages = SuperBoostApplication.getInstance().getPackageManager()
                .getInstalledPackages(PackageManager.GET_PERMISSIONS);

        // A null or empty result leaves the map untouched. Nothing is cleared before the loop, so
        // the size logged at the end also counts entries added by earlier calls.
        if (packages != null && !packages.isEmpty()) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo p = packages.get(i);
                String packageName = p.packageName;
                // Listed packages go straight to addPackage; the continue keeps them from being
                // added a second time, though addModel would ignore the duplicate anyway.
                if (SOCIAL_APP_PACKAGES.contains(packageName)) {
                    addPackage(p, sparseArray);
                    continue;
                }
                if (!isEligibleApp(p)) {
                    continue;
                }
                addPackage(p, sparseArray);
            }
        }
        LogUtils.info(TAG, "initSystemInstalledAppList end " + installedApps.size());
    }

    // 按userId查找安装状态，建立一个model放到installedApps里
    // 如果包名已存在则直接返回
    public void addPackage(PackageInfo p, g_2<List<InstalledAppInfo>> sparseArray) {
        // publicSourceDir is preferred over sourceDir; a package with neither set gets no model at
        // all.
        String source = p.applicationInfo.publicSourceDir != null ?
                p.applicationInfo.publicSourceDir : p.applicationInfo.sourceDir;
        if (source == null) {
            return;
        }
        // With no user data, one model is added as not installed under userId 0. Otherwise one
        // model is built for the first user the package is installed in, or the first user if none.
        if (sparseArray == null || sparseArray.b() == 0) {
            addModel(new AppItemModel(p, false, 0));
        } else {
            // userId starts as d(0) and is replaced by d(i) for the first i whose list, fetched
            // with b(d(i)), contains the package name; the break stops the search there, so later
            // entries are never checked.
            int userId = sparseArray.d(0);
            boolean installed = false;
            for (int i = 0; i < sparseArray.b(); i++) {
                if (isInstalledInUser(sparseArray.b(sparseArray.d(i)), p.packageName)) {
                    userId = sparseArray.d(i);
                    installed = true;
                    break;
                }
            }
            addModel(new AppItemModel(p, installed, userId));
        }
    }

    /**
     * An empty package name, or a null or empty list, gives false; otherwise each entry's field a
     * is compared with TextUtils.equals.
     */
    private boolean isInstalledInUser(List<InstalledAppInfo> list, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (InstalledAppInfo installedAppInfo : list) {
            if (TextUtils.equals(pkgName, installedAppInfo.a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no model is stored for the package.
     */
    public AppItemModel getModel(String pkg) {
        synchronized (installedApps) {
            return installedApps.get(pkg);
        }
    }

    /**
     * Lookup uses only pkgName, so any model carrying the same package name removes the stored
     * one; removePackage relies on this by passing a throwaway model.
     */
    public void removeModel(AppItemModel model) {
        if (model == null) {
            return;
        }
        synchronized (installedApps) {
            AppItemModel temp = installedApps.get(model.pkgName);
            if (temp == null) {
                return;
            }
            installedApps.remove(model.pkgName);
        }
    }

    /**
     * Only the stored model's flag changes. The argument supplies just its pkgName and must not be
     * null, since pkgName is read without a check.
     */
    public void markUninstalled(AppItemModel model) {
        synchronized (installedApps) {
            AppItemModel temp = installedApps.get(model.pkgName);
            if (temp != null) {
                temp.installed = false;
            }
        }
    }

    public void removePackage(String pkg) {
        // The throwaway model exists only to carry the package name into removeModel.
        AppItemModel temp = new AppItemModel();
        temp.pkgName = pkg;
        removeModel(temp);
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * First writer wins: if an entry for the package already exists, the new model is dropped.
     * Replacing a model therefore needs removeModel first.
     */
    public void addModel(AppItemModel model) {
        if (model == null) {
            return;
        }
        synchronized (installedApps) {
            AppItemModel temp = installedApps.get(model.pkgName);
            if (temp != null) {
                return;
            }
            installedApps.put(model.pkgName, model);
        }
    }

    /**
     * Returns the live map rather than a copy, so reads through it do not take the lock that the
     * other methods take on it.
     */
    public Map<String, AppItemModel> getInstalledApps() {
        return this.installedApps;
    }

    /**
     * Checks run in order. The fixed list and GooglePrecondition's clone list admit at once.
     * System and updated-system apps, this app itself, packages in com.elrozo.virtual.c_2.c, and
     * anything starting with PACKAGE_PREFIX are rejected. Whatever remains is admitted only if it
     * has a launch intent or VirtualCore.V().h accepts it.
     */
    public boolean isEligibleApp(PackageInfo p) {
        if (SOCIAL_APP_PACKAGES.contains(p.packageName)) {
            return true;
        }
        if (GooglePrecondition.getInstance().isCloneListed(p.packageName)) {
            return true;
        }
        int flags = p.applicationInfo.flags;
        // 系统应用直接跳过
        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return false;
        }
        // 更新过的系统应用跳过
        if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return false;
        }
        if (TextUtils.equals(p.packageName, SuperBoostApplication.getInstance().getPackageName())) {
            return false;
        }
        if (com.elrozo.virtual.c_2.c.contains(p.packageName)) {
            return false;
        }
        if (p.packageName.startsWith(PACKAGE_PREFIX)) {
            return false;
        }
        // 桌面显示
        Intent mainIntent = SuperBoostApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(p.packageName);
        return mainIntent != null || VirtualCore.V().h(p.packageName);
    }

    /**
     * Only packages already in the map are updated; each gets installed true and the userId of the
     * matching incoming model. Packages not in the map are ignored rather than added.
     */
    public void markInstalled(List<AppItemModel> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (installedApps) {
            for (AppItemModel appItemModel : list) {
                AppItemModel temp =  installedApps.get(appItemModel.pkgName);
                if (temp != null) {
                    temp.installed = true;
                    temp.setUserId(appItemModel.userId);
                }
            }
        }
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
