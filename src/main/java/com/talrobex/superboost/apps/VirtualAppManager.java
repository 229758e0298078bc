/*
 * Acts as the single entry point for the cloned-app list. Storage goes to an AppItemController
 * chosen by mode, and registered AppChangeListeners are told after changes. Two FutureTasks built
 * in the constructor do the startup work: one refreshes the controller with per-user install data
 * and yields recommended items, the other fills SystemInstalledAppManager and yields all items.
 * Each runs only after being handed to ThreadHelper.execute, and the waitFor methods block on them
 * with a timeout. Installs run on a worker and finish in onInstallFinished, which marks
 * SystemInstalledAppManager, stores the results, reloads and notifies.
 */
package com.talrobex.superboost.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.g.a_2;
import com.elrozo.virtual.helper.h.g_2;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.preload.google.GooglePreconditionApi;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.dualspace.model.AppsCloneGroup;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.pay.SubscriptionCache.ProductType;
import com.talrobex.superboost.ui.widget.sort.SortUtils;
import com.talrobex.superboost.util.AppNameComparator;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.va.VaManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 数据和添加app模块管理者
 */
public class VirtualAppManager implements AppItemRepository {
    /**
     * A plain ArrayList with no locking; addListener and removeListener change it, and it is
     * iterated inside runnables posted through ThreadHelper.post.
     */
    private List<AppChangeListener> listeners;
    private static volatile VirtualAppManager instance;
    /**
     * A FutureTask runs its callable at most once. Later get calls return the stored result or
     * rethrow the stored failure as ExecutionException.
     */
    private FutureTask<List<AppItemModel>> preloadLaunchAppsTask;
    private FutureTask<List<AppItemModel>> preloadAllAppsTask;

    /**
     * Replaced whenever setMode is called; almost every AppItemRepository method here simply
     * forwards to it.
     */
    private AppItemController repository;
    private int mode;
    private static final String PACKAGE_PREFIX = "com.talrobex.";

    private VirtualAppManager() {
        listeners = new ArrayList<>();
        // mode must be assigned before createAppManager, which throws for any value other than
        // MODE_SINGLE.
        mode = MODE_SINGLE;
        repository = createAppManager();
        preloadLaunchAppsTask = new FutureTask<>(new Callable<List<AppItemModel>>() {
            @Override
            public List<AppItemModel> call() throws Exception {
                long s = System.currentTimeMillis();
                // Order matters: the controller is refreshed, then per-user data is loaded through
                // loadInstalledApps, which also queues a listener notification, and only then is
                // dual space enabled. The recommended items returned therefore reflect the loaded
                // state.
                repository.refresh();
                g_2<List<InstalledAppInfo>> sa = loadInstalledAppInfos();
                loadInstalledApps(sa);
                repository.setDualSpaceEnabled(true);
                LogUtils.info("SuperBoostApplication", "preloadLaunchAppsTask time : " + (System.currentTimeMillis() - s));
                return repository.getRecommendedItems();
            }
        });
        //创建预加载任务
        preloadAllAppsTask = new FutureTask<>(new Callable<List<AppItemModel>>() {
            @Override
            public List<AppItemModel> call() throws Exception {
                long s = System.currentTimeMillis();
                g_2<List<InstalledAppInfo>> sa = loadInstalledAppInfos();
                // The scan fills the shared map before setInitialized(true), so
                // isInstalledAppListReady turns true only after a completed scan. If the scan
                // throws, the flag stays false and waitForAllApps sees an ExecutionException.
                SystemInstalledAppManager.getInstance().initInstalledAppList(sa);
                SystemInstalledAppManager.getInstance().setInitialized(true);
                LogUtils.info("SuperBoostApplication", "preloadAllInstalledAppsTask time : " + (System.currentTimeMillis() - s));
                return repository.getItems();
            }
        });


    }

    /**
     * True only for non-empty names starting with PACKAGE_PREFIX: "com.talrobex.x" gives true,
     * while null or "" gives false.
     */
    public static boolean isOwnPackage(String pkgName) {
        return !TextUtils.isEmpty(pkgName) && pkgName.startsWith(PACKAGE_PREFIX);
    }

    /**
     * Double-checked locking on a volatile field, so the constructor and its two task objects are
     * created once per process.
     */
    public static VirtualAppManager getInstance() {
        if (instance == null) {
            synchronized (VirtualAppManager.class) {
                if (instance == null) {
                    instance = new VirtualAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each listener receives the recommended items as they are when the posted runnable runs, not
     * as they were when notifyListeners was called.
     */
    private void notifyListeners() {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                for (AppChangeListener appChangeListener : listeners) {
                    appChangeListener.onAppsChanged(repository.getRecommendedItems());
                }

            }
        });

    }

    @Override
    public boolean hasUser(int userId) {
        return repository.hasUser(userId);
    }

    @Override
    public List<AppItemModel> getItems() {
        return repository.getItems();
    }

    @Override
    public List<AppItemModel> getRecommendedItems() {
        return repository.getRecommendedItems();
    }

    @Override
    public AppItemModel findItemByPkg(String pkg) {
        return repository.findItemByPkg(pkg);
    }

    @Override
    public void moveItem(int fromIndex, int toIndex) {
        repository.moveItem(fromIndex, toIndex);
    }

    @Override
    public void loadAll() {
        repository.loadAll();
    }

    @Override
    public void loadInstalledApps(g_2<List<InstalledAppInfo>> sa) {
        repository.loadInstalledApps(sa);
        notifyListeners();
    }

    /**
     * Blocks up to 10 seconds for preloadLaunchAppsTask. If the task was never started, failed,
     * timed out or the wait was interrupted, the trace is printed and the controller's current
     * recommended items are returned, which may be partial.
     */
    public List<AppItemModel> waitForLaunchApps() {
        try {
            // 等待最多10秒钟
            return preloadLaunchAppsTask.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return repository.getRecommendedItems();
    }

    @Override
    public void setItems(List<AppItemModel> items) {
        repository.setItems(items);
    }

    /**
     * createAppManager runs after mode is assigned. For any mode other than MODE_SINGLE it throws,
     * so repository keeps its previous value while mode holds the new one.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.repository = createAppManager();
    }

    /**
     * Source-retention annotation with no members; it is kept only in the source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode {
    }

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    @WorkerThread
    public synchronized List<AppsCloneGroup> buildCloneGroups() {
        List<AppsCloneGroup> cloneApps = new ArrayList<>();
        AppsCloneGroup recommended = new AppsCloneGroup(0);
        List<AppItemModel> allApps = new ArrayList<>();
        List<AppItemModel> recommendApps = RecommendAppManager.getInstance().getRecommendApps();
        Map<String, AppItemModel> appItemModelMap = new LinkedHashMap<>(); // 保证查询不重复，且有序
        for (AppItemModel appItemModel : getItems()) {
            AppItemModel temp = AppItemModel.copy(appItemModel);
            // Keyed by the original's pkgName. A repeated package keeps its first position in the
            // map but takes the later copy as its value.
            appItemModelMap.put(appItemModel.pkgName, temp);
            temp.checked = false;
            if (!RecommendAppManager.getInstance().isRecommended(temp.pkgName)) {
                temp.isRecommend = false;
            }
            // Packages on GooglePrecondition's clone list are shown only when shouldShowInClone
            // agrees, but they stay in the map and can still reach the recommended group.
            if (GooglePrecondition.getInstance().isCloneListed(appItemModel.pkgName)) {
                if (GooglePrecondition.getInstance().shouldShowInClone(appItemModel.pkgName)) {
                    allApps.add(temp);
                }
            } else {
                allApps.add(temp);
            }
        }
        for (AppItemModel model : recommendApps) {
            AppItemModel clone = appItemModelMap.get(model.getPackageName());
            if (clone != null) {
                clone.setRecommend(true, false);
                clone.checked = false;
                recommended.addItem(clone);
            }
        }
        if (recommended.size() > 0) {
            cloneApps.add(recommended);
        }
        if (allApps.size() > 0) {
            Collections.sort(allApps, new AppNameComparator());
            AppsCloneGroup cloneGroup = SortUtils.groupByInitial(allApps);
            if (cloneGroup.size() > 0) {
                cloneApps.add(cloneGroup);
            }
        }
        return cloneApps;
    }

    /**
     * Same fallback scheme as waitForLaunchApps, but with a 30-second limit; it falls back to the
     * controller's full item list.
     */
    public List<AppItemModel> waitForAllApps() {
        try {
            // 等待最多30秒钟
            return preloadAllAppsTask.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return repository.getItems();
    }

    /**
     * Only MODE_SINGLE is supported. It returns the DualAppListManager singleton, so setting
     * MODE_SINGLE again reuses the same controller.
     */
    public AppItemController createAppManager() {
        switch (this.mode) {
            case MODE_SINGLE:
                return DualAppListManager.getInstance();
            case MODE_MULTI:
            default:
                throw new IllegalArgumentException("there is no " + mode + " mode");
        }
    }

    @NonNull
    public g_2<List<InstalledAppInfo>> loadInstalledAppInfos() {
        g_2<List<InstalledAppInfo>> sparseArray = new g_2<>();
        int[] userIds = a_2.a();
        if (userIds != null && userIds.length > 0) {
            for (int i = 0; i < userIds.length; i++) {
                sparseArray.c(userIds[i], VirtualCore.V().a(userIds[i], 0));
            }
        }
        return sparseArray;
    }

    /**
     * Judges readiness by whether the controller holds items, not by whether either preload task
     * has finished.
     */
    public boolean isPreloaded() {
        return repository.hasAppItems();
    }

    public boolean isInstalledAppListReady() {
        return SystemInstalledAppManager.getInstance().isInitialized();
    }

    public void reloadRecommendations() {
        RecommendAppManager.getInstance().saveRecommendApps();
    }

    /**
     * Hands preloadAllAppsTask to ThreadHelper.execute, which starts it. Because a FutureTask runs
     * once, later calls do not repeat the scan.
     */
    public void cancelAllAppsTask() {
        ThreadHelper.execute(preloadAllAppsTask);
    }


    public void cancelLaunchAppsTask() {
        ThreadHelper.execute(preloadLaunchAppsTask);
    }

    /**
     * With nothing preloaded it returns early; otherwise the controller is released.
     */
    public void refreshApps() {
        if (!repository.hasAppItems()) {
            //如果没有预加载，那么就什么都不做
            return;
        }
        repository.release();
    }

    public void removeListener(AppChangeListener appChangeListener) {
        if (appChangeListener == null) {
            return;
        }
        if (listeners.contains(appChangeListener)) {
            listeners.remove(appChangeListener);
        }
    }

    /**
     * The int is used as an index into the controller's items; uninstallApp ignores a null result.
     */
    public void uninstallAppById(int id) {
        uninstallApp(getItemAt(id));
    }

    @Override
    public AppItemModel getItemAt(int index) {
        return repository.getItemAt(index);
    }

    public void addListener(AppChangeListener appChangeListener) {
        if (appChangeListener == null) {
            return;
        }
        if (!listeners.contains(appChangeListener)) {
            listeners.add(appChangeListener);
        }
    }

    @Override
    public void addApp(String pkg, int id, boolean removeFromR) {
        if (removeFromR) {
            SystemInstalledAppManager.getInstance().removePackage(pkg);
        }
        repository.addApp(pkg, id, removeFromR);
        RecommendAppManager.getInstance().removeRecommendApp(pkg);
        notifyListeners();

    }

    public synchronized void unregisterUser(String pkg, int userId) {

    }


    public synchronized void registerUser(String pkg, int userId) {

    }

    public AppItemModel createAppItemModel(String pkg) {
        // The constructor's second argument and the installed flag both come from
        // VirtualCore.V().f(pkg); userId starts at 0.
        AppItemModel appItemModel = new AppItemModel(pkg, VirtualCore.V().f(pkg), 0);
        appItemModel.isRecommend = RecommendAppManager.getInstance().isRecommended(pkg);
        appItemModel.installed = VirtualCore.V().f(pkg);
        return appItemModel;
    }

    @Override
    public AppItemModel getItemByUserAndPkg(int userId, String pkg) {
        // Queues a listener notification even though this is a lookup.
        AppItemModel appItemModel = repository.getItemByUserAndPkg(userId, pkg);
        notifyListeners();
        return appItemModel;
    }

    /**
     * Returns true for VIP or MULTIPLE privilege, when payment is disabled, or when
     * VirtualCore.V().f(pkgName) is false. Otherwise VirtualCore.V().b(pkgName) must be a
     * non-empty array containing userId, and even then only userId 0 passes. Example: with {0, 3},
     * userId 3 gives false and userId 0 gives true; with {3}, userId 0 gives false.
     */
    public boolean canAddClone(String pkgName, int userId) {
        if (VipPayManager.getInstance().isPrivilegeGranted(ProductType.VIP) || VipPayManager.getInstance().isPrivilegeGranted(ProductType.MULTIPLE)) {
            return true;
        }
        if (!AppSettings.isPayEnable()) {
            return true;
        }

        if (!VirtualCore.V().f(pkgName)) {
            return true;
        }
        int[] installedUsers = VirtualCore.V().b(pkgName);
        if (installedUsers == null || installedUsers.length == 0) {
            LogUtils.error("VaPkgManager", "mUserInstallRecords 没找到安装记录");
            return false;
        }
        boolean installed = false;
        for (int i : installedUsers) {
            if (i == userId) {
                installed = true;
                break;
            }
        }
        if (!installed) {
            return false;
        }
        return userId == 0;
    }

    public AppItemModel cloneWithAlias(AppItemModel appItemModel, String alias) {
        AppItemModel created = repository.cloneWithAlias(appItemModel, alias);
        notifyListeners();
        return created;
    }

    @Override
    public void removeItem(AppItemModel appItemModel) {
        repository.removeItem(appItemModel);
        notifyListeners();
    }

    @Override
    public void removeByPkg(String pkgName) {
        RecommendAppManager.getInstance().addRecommendApp(pkgName);
        try {
            PackageInfo packageInfo = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
            SystemInstalledAppManager.getInstance().addEligiblePackage(packageInfo, null);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
    }

    /**
     * All work is posted through ThreadHelper.post, and a null app is skipped. The passed model
     * and the controller's entry are marked uninstalled, and a recommended app is hidden.
     * VaManager then gets the user state and the controller reloads. SystemInstalledAppManager's
     * flag is cleared only when isInDualSpace no longer reports the package.
     */
    public void uninstallApp(final AppItemModel app) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (app != null) {
                    app.installed = false;
                    repository.markUninstalled(app);
                    if (app.isRecommend) {
                        RecommendAppManager.getInstance().hideApp(app.pkgName);
                    }
                    VaManager.getInstance().setUserState(app.getPackageName(), app.userId);
                    unregisterUser(app.pkgName, app.userId);
                    loadAll();
                    if (!repository.isInDualSpace(app.pkgName)) {
                        SystemInstalledAppManager.getInstance().markUninstalled(app);
                    }
                    notifyListeners();
                }

            }
        });
    }

    /**
     * Makes no VirtualCore call; the model goes straight to onInstallFinished in a one-item list.
     */
    public void installApp(final AppItemModel appItemModel) {
        List<AppItemModel> list = new ArrayList<>();
        list.add(appItemModel);
        onInstallFinished(list);
    }

    /**
     * Runs through ThreadHelper.execute. When VirtualCore.V().f(pkg) is true, the userId from
     * a_2.a(a_2.c(pkg), pkg) is used and a copy of the model is recorded. Otherwise the APK at
     * getSourceDir is installed and the passed model itself is recorded under user 0. Failures are
     * only logged, so onInstallFinished may receive fewer models than were passed in.
     */
    public void installAppList(final List<AppItemModel> models) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                List<AppItemModel> installed = new ArrayList<>();
                for (final AppItemModel model : models) {
                    int userId = a_2.c(model.pkgName);
                    if (VirtualCore.V().f(model.pkgName)) {
                        //创建用户
                        userId = a_2.a(userId, model.pkgName);
                        if (userId >= 0) {        //防止创建用户失败。
                            // A copy is used here, so the caller's model keeps its own userId and
                            // installed flag; the other branch changes the passed model directly.
                            AppItemModel vel = new AppItemModel(model);
                            vel.installed = true;
                            registerUser(model.pkgName, userId);
                            vel.setUserId(userId);
                            installed.add(vel);
                            StatisticsManager.getInstance().sendWithValues("install_vapp", vel.getPackageName(), new String[]{String.valueOf(userId), "add_page"});
                            StatisticsManager.getInstance().sendWithExtra("install_vapp_new", "clone_apk", vel.getPackageName(), false);
                        }
                    } else {
                        // 4 is used for packages GooglePrecondition reports as Google service
                        // packages that it does not report as system apps; every other package
                        // uses 40.
                        InstallResult res = VirtualCore.V().f(model.getSourceDir(), GooglePrecondition.getInstance().isGoogleServicePackage(model.pkgName) && !GooglePrecondition.getInstance().isSystemApp(model.pkgName) ? 4 : 40); // 主用户安装
                        if (res != null && res.a) {
                            LogUtils.info("VaPkgManager", "install " + model.pkgName + " userId " + userId + " success ");
                            model.installed = true;
                            model.setUserId(0);
                            registerUser(model.pkgName, 0);
                            installed.add(model);
                            StatisticsManager.getInstance().sendWithValues("install_vapp", model.getPackageName(), new String[]{"0", "add_page"});
                            StatisticsManager.getInstance().sendWithExtra("install_vapp_new", "clone_apk", model.getPackageName(), false);
                        } else {
                            // A null result is logged with the reason "unknown".
                            String reason = res == null ? "unknown" : res.d;
                            LogUtils.info("VaPkgManager", "install " + model.pkgName + " userId " + userId + " fail " + reason);
                        }
                    }
                }
                onInstallFinished(installed);
            }
        });
    }

    /**
     * Same install loop as installAppList, with statistics tagged "main_page". callback.onComplete
     * fires on the worker before onInstallFinished posts its work, so the callback runs before the
     * controller and listeners see the new items.
     */
    public void installAppListWithCallback(final List<AppItemModel> models, final @NonNull GooglePreconditionApi.Callback callback) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                List<AppItemModel> installed = new ArrayList<>();
                for (final AppItemModel model : models) {
                    int userId = a_2.c(model.pkgName);
                    if (VirtualCore.V().f(model.pkgName)) {
                        //创建用户
                        userId = a_2.a(userId, model.pkgName);
                        if (userId >= 0) {        //防止创建用户失败。
                            AppItemModel vel = new AppItemModel(model);
                            vel.installed = true;
                            registerUser(model.pkgName, userId);
                            vel.setUserId(userId);
                            installed.add(vel);
                            StatisticsManager.getInstance().sendWithValues("install_vapp", vel.getPackageName(), new String[]{String.valueOf(userId), "main_page"});
                            StatisticsManager.getInstance().sendWithExtra("install_vapp_new", "clone_apk", vel.getPackageName(), false);
                        }
                    } else {
                        InstallResult res = VirtualCore.V().f(model.getSourceDir(), GooglePrecondition.getInstance().isGoogleServicePackage(model.pkgName) && !GooglePrecondition.getInstance().isSystemApp(model.pkgName) ? 4 : 40); // 主用户安装
                        if (res != null && res.a) {
                            LogUtils.info("VaPkgManager", "install " + model.pkgName + " userId " + userId + " success ");
                            model.installed = true;
                            model.setUserId(0);
                            registerUser(model.pkgName, 0);
                            installed.add(model);
                            StatisticsManager.getInstance().sendWithValues("install_vapp", model.getPackageName(), new String[]{"0", "main_page"});
                            StatisticsManager.getInstance().sendWithExtra("install_vapp_new", "clone_apk", model.getPackageName(), false);
                        } else {
                            String reason = res == null ? "unknown" : res.d;
                            LogUtils.info("VaPkgManager", "install " + model.pkgName + " userId " + userId + " fail " + reason);
                        }
                    }
                }
                callback.onComplete();
                onInstallFinished(installed);
            }
        });
    }

    /**
     * installed must not be null, because its size is logged before the runnable's check. Inside
     * the posted runnable, SystemInstalledAppManager is updated only for a non-empty list, but
     * setItems, loadAll and both listener callbacks always run. onAppsRefreshed is called
     * directly, while onAppsChanged arrives through a second post from notifyListeners.
     */
    private void onInstallFinished(final List<AppItemModel> installed) {
        LogUtils.debug("VaPkgManager", "install done size " + installed.size());
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (installed != null && !installed.isEmpty()) {
                    SystemInstalledAppManager.getInstance().markInstalled(installed);
                }
                setItems(installed);
                //刷新repository中的Modules
                repository.loadAll();
                notifyListeners();
                for (AppChangeListener appChangeListener : listeners) {
                    appChangeListener.onAppsRefreshed();
                }

            }
        });
    }


    /**
     * onAppsChanged receives the recommended items from notifyListeners. onAppsRefreshed is called
     * only from onInstallFinished, once per finished install batch.
     */
    public interface AppChangeListener {
        void onAppsChanged(List<AppItemModel> appItemModels);

        void onAppsRefreshed();
    }
}
