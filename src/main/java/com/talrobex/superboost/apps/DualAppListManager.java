/*
 * Keeps the ordered list of cloned apps in memory and mirrors each change to a serialized file.
 * loadAll restores the list from that file. It drops entries not marked installed or rejected by
 * VirtualCore.V().f. It rebuilds by scanning the user ids from a_2.a() when the file yields no
 * usable list. Mutators run under the instance lock and end with release(), which rewrites the
 * file from appItems in order, so the saved order is the launcher order. Lookups scan the list
 * linearly by package, or by user and package.
 */
package com.talrobex.superboost.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrozo.virtual.c_2;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.s.l;
import com.elrozo.virtual.g.a_2;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.util.ObjectFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the in-memory dual app list, restored from the serialized file or rebuilt by scanning
 * virtual users. It is the repository of VirtualAppManager's single mode: the launcher list is
 * the clones in their saved order, then the recommended apps not cloned yet, then the add tile;
 * the picker list is the host apps of SystemInstalledAppManager.
 */
public class DualAppListManager implements AppItemController {
    /**
     * ObjectFileUtils uses this name both to load and to save. The saved object is an ArrayList of
     * SerialInfo in launcher order.
     */
    private static final String serialFileName = "va_pkg_info_serial.cfg";
    private Context context;
    private PackageManager packageManager;
    /**
     * Cloned items in display order. Every read and write of this list happens inside synchronized
     * methods, guarded by this instance's monitor.
     */
    private List<AppItemModel> appItems = new ArrayList<>();
    /**
     * setDualSpaceEnabled writes this flag and hasAppItems reads it without taking the lock, hence
     * volatile.
     */
    private volatile boolean dualSpaceEnabled;

    /**
     * Instantiates a new dual app list manager.
     */
    private DualAppListManager() {
        // The context comes from AppContextHolder, so getInstance needs no argument. The package
        // manager serves the host lookups in getPackageInfo.
        context = AppContextHolder.getContext();
        packageManager = context.getPackageManager();
    }

    /**
     * loadAll falls back to this when the host package manager does not know the package. It asks
     * l.f().c for the package under the saved user id and copies the saved installed, recommend,
     * shortcut name and alias fields onto a new model. It returns null when that lookup also
     * returns null, and the entry is then dropped.
     */
    @Nullable
    private AppItemModel toAppItemModel(@NonNull AppItemModel.SerialInfo serialInfo) {
        int userId = serialInfo.userId;
        String pkgName = serialInfo.pkgName;
        PackageInfo packageInfo = l.f().c(pkgName, 0, userId);
        AppItemModel itemModel = null;
        if (packageInfo != null) {
            itemModel = new AppItemModel(packageInfo.packageName, serialInfo.installed, serialInfo.userId);
            itemModel.isRecommend = serialInfo.isRecommend;
            // A null saved name leaves whatever the constructor set in place.
            if (serialInfo.shortcutName != null) {
                itemModel.shortcutName = serialInfo.shortcutName;
            }
            if (serialInfo.alias != null) {
                itemModel.alias = serialInfo.alias;
            }
        }
        return itemModel;
    }

    private boolean isInstalledInVirtual(String str) {
        // Defaults to true, so if VirtualCore.V().f throws, the entry is kept rather than dropped.
        boolean bool = true;
        try {
            bool = VirtualCore.V().f(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Gets the single instance of DualAppListManager.
     *
     * @return single instance of DualAppListManager
     */
    public static DualAppListManager getInstance() {
        // Double-checked locking: the volatile instance field makes the fully built object visible
        // to threads that skip the synchronized block.
        if (instance == null) {
            synchronized (DualAppListManager.class) {
                if (instance == null) {
                    instance = new DualAppListManager();
                }
            }
        }
        return instance;
    }

    private static volatile DualAppListManager instance;

    /**
     * 加载已安装包和已创建的分身包
     */
    @Override
    public synchronized void loadAll() {
        // Clearing first makes loadAll, and so refresh, rebuild the list rather than append
        // duplicates to it.
        if (appItems != null && !appItems.isEmpty()) {
            appItems.clear();
        }

        ArrayList<AppItemModel.SerialInfo> serialInfos = null;
        // A null result, a non-list, a list whose first element is not a SerialInfo, or an empty
        // list all leave serialInfos null, and the scan below runs instead.
        Object table = ObjectFileUtils.loadObject(context, serialFileName);
        if (isSerialInfoList(table)) {
            serialInfos = (ArrayList<AppItemModel.SerialInfo>) table;
        }
        if (serialInfos != null) {
            for (int i = 0; i < serialInfos.size(); i++) {
                AppItemModel.SerialInfo serialInfo = serialInfos.get(i);
                if (serialInfo == null) {
                    continue;
                }
                String pkg = serialInfo.pkgName;
                boolean installed = serialInfo.installed;
                // Entries saved with installed false are skipped. Installed entries are also
                // skipped when VirtualCore.V().f reports false for the package.
                if (installed) {
                    if (!isInstalledInVirtual(pkg)) {
                        continue;
                    }
                } else {
                    continue;
                }

                // The host install is tried first and its packageName seeds the model. When the
                // host lookup fails, toAppItemModel is tried.
                PackageInfo info = getPackageInfo(pkg);
                if (info != null) {
                    AppItemModel model = new AppItemModel(info.packageName, serialInfo.installed, serialInfo.userId);
                    model.isRecommend = serialInfo.isRecommend;

                    if (serialInfo.shortcutName != null) {
                        model.shortcutName = serialInfo.shortcutName;
                    }
                    if (serialInfo.alias != null) {
                        model.alias = serialInfo.alias;
                    }
                    appItems.add(model);
                    // Here only user 0 entries are passed to registerUser, whereas
                    // scanInstalledApps registers every item it adds.
                    if (serialInfo.userId == 0) {
                        VirtualAppManager.getInstance().registerUser(info.packageName, serialInfo.userId);
                    }
                } else {
                    AppItemModel appItemModel = toAppItemModel(serialInfo);
                    if (appItemModel != null) {
                        appItems.add(appItemModel);
                        if (serialInfo.userId == 0) {
                            VirtualAppManager.getInstance().registerUser(appItemModel.pkgName, serialInfo.userId);
                        }
                    }
                }
            }
        } else {
            // Example: with no file, or a file holding an empty list, the list is rebuilt from the
            // user ids given by a_2.a().
            scanInstalledApps();
        }
    }

    /**
     * For each user id from a_2.a(), this reads VirtualCore.V().a and keeps the manageable
     * packages. It skips items already present per AppItemModel.equals and registers each added
     * item with VirtualAppManager. The result is not saved here; the next mutator's release writes
     * it.
     */
    private void scanInstalledApps() {
        int[] userIds = a_2.a();
        if (userIds.length > 0) {
            for (int i = 0; i < userIds.length; i++) {
                int userId = userIds[i];
                List<InstalledAppInfo> appInfos = VirtualCore.V().a(userId, 0);
                if (appInfos != null && !appInfos.isEmpty()) {
                    for (InstalledAppInfo appInfo : appInfos) {
                        if (!isManageable(appInfo.a)) {
                            continue;
                        }
                        AppItemModel appItemModel = new AppItemModel(appInfo.a, true, userId);
                        if (!appItems.contains(appItemModel)) {
                            appItems.add(appItemModel);
                            VirtualAppManager.getInstance().registerUser(appInfo.a, userId);
                        }
                    }
                }
            }
        }
    }

    /**
     * The order of checks matters. This app's own package is always rejected first. Packages
     * accepted by GooglePrecondition then return true before the c_2.c, com.talrobex. and
     * VirtualCore.V().h tests can reject them.
     */
    private boolean isManageable(String pkg) {
        //非本应用
        if (TextUtils.equals(pkg, SuperBoostApplication.getInstance().getPackageName())) {
            return false;
        }

        if (GooglePrecondition.getInstance().isGoogleServicePackage(pkg)) {
            return true;
        }

        if (c_2.c.contains(pkg)) {
            return false;
        }

        //自家包
        if (pkg.startsWith("com.talrobex.")) {
            return false;
        }

        if (!VirtualCore.V().h(pkg)) {
            return false;
        }

        return true;
    }

    /**
     * The launcher list: a new list of the clones, the recommended apps not cloned and not
     * hidden, and the add tile last.
     */
    @Override
    public synchronized List<AppItemModel> getRecommendedItems() {
        // The copy lets callers change the returned list without touching appItems. isInDualSpace
        // leaves out recommended apps already cloned under any user.
        List<AppItemModel> items = new ArrayList<>(appItems);
        for (AppItemModel app : RecommendAppManager.getInstance().getRecommendApps()) {
            if (!isInDualSpace(app.pkgName) && !RecommendAppManager.getInstance().isHidden(app.pkgName)) {
                items.add(app);
            }
        }
        // A new blank model flagged isAddSymbol is appended on each call, so the add tile is
        // always the last position.
        AppItemModel addTile = new AppItemModel();
        addTile.isAddSymbol = true;
        items.add(addTile);
        return items;
    }

    /**
     * The picker list: every eligible host app.
     */
    @Override
    public List<AppItemModel> getItems() {
        // The values are copied while holding the map's own monitor, not this manager's. Later map
        // changes do not reach the returned list.
        Map<String, AppItemModel> apps = SystemInstalledAppManager.getInstance().getInstalledApps();
        synchronized (apps) {
            return new ArrayList<>(apps.values());
        }
    }

    @Override
    public synchronized boolean hasUser(int userId) {
        for (AppItemModel item : appItems) {
            if (item.userId == userId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized AppItemModel findItemByPkg(String pkgName) {
        // Returns the first match in list order. When a package is cloned under several users,
        // that is the clone placed earliest.
        for (AppItemModel item : appItems) {
            if (TextUtils.equals(item.pkgName, pkgName)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public synchronized AppItemModel getItemByUserAndPkg(int userId, String pkgName) {
        for (AppItemModel item : appItems) {
            if (item.userId == userId && TextUtils.equals(item.pkgName, pkgName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Position in the launcher list; null when out of range.
     */
    @Override
    public AppItemModel getItemAt(int position) {
        // Rebuilds the whole launcher list on every call, so positions match getRecommendedItems.
        // Example: with 3 clones and 2 visible recommendations, positions 0 to 2 are clones, 3 and
        // 4 are recommendations, 5 is the add tile, and 6 returns null.
        List<AppItemModel> items = getRecommendedItems();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Moves a clone within the launcher order and saves it; positions past the clones (recommended
     * apps, add tile) are not moved.
     */
    @Override
    public synchronized void moveItem(int from, int to) {
        // Bounds are checked against appItems only, so with 3 clones moveItem(1, 4) is ignored.
        // When from equals to, the method returns without saving.
        if (from < 0 || to < 0 || from >= appItems.size() || to >= appItems.size() || from == to) {
            return;
        }
        // Remove then insert at to. For [A, B, C], moveItem(0, 2) removes A, giving [B, C], then
        // inserts it at 2, giving [B, C, A].
        appItems.add(to, appItems.remove(from));
        release();
    }

    /**
     * Brings the clones in line with the engine's per-user install lists: engine installs missing
     * here are added, items the engine no longer holds are dropped.
     */
    @Override
    public synchronized void loadInstalledApps(com.elrozo.virtual.helper.h.g_2<List<InstalledAppInfo>> callback) {
        // Iterating backwards keeps indices valid while removing. An item stays only while
        // VirtualCore.V().b(userId, pkgName) returns true.
        for (int i = appItems.size() - 1; i >= 0; i--) {
            AppItemModel item = appItems.get(i);
            if (!VirtualCore.V().b(item.userId, item.pkgName)) {
                appItems.remove(i);
            }
        }
        // A null callback skips the adding loop, so only pruning and saving happen.
        for (int i = 0; callback != null && i < callback.b(); i++) {
            int userId = callback.d(i);
            List<InstalledAppInfo> infos = callback.b(userId);
            if (infos == null) {
                continue;
            }
            for (InstalledAppInfo info : infos) {
                // getItemByUserAndPkg re-enters the monitor this thread already holds, which Java
                // allows. The null check prevents duplicate user and package pairs across repeated
                // syncs.
                if (isManageable(info.a) && getItemByUserAndPkg(userId, info.a) == null) {
                    appItems.add(new AppItemModel(info.a, true, userId));
                }
            }
        }
        release();
    }

    /**
     * Brings one package in line with the engine for a user (userId < 0: every user): a clone the
     * engine holds is added, one it no longer holds is dropped.
     */
    @Override
    public synchronized void addApp(String pkgName, int userId, boolean removeFromRecommend) {
        // Example: addApp("p", -1, …) drops each listed clone of p for which
        // VirtualCore.V().b(user, "p") is false. It then adds one item per id from
        // VirtualCore.V().b("p") that is not yet listed. With userId 2, only user 2 is touched.
        for (int i = appItems.size() - 1; i >= 0; i--) {
            AppItemModel item = appItems.get(i);
            if (TextUtils.equals(item.pkgName, pkgName) && (userId < 0 || item.userId == userId)
                    && !VirtualCore.V().b(item.userId, pkgName)) {
                appItems.remove(i);
            }
        }
        for (int id : VirtualCore.V().b(pkgName)) {
            if ((userId < 0 || id == userId) && getItemByUserAndPkg(id, pkgName) == null) {
                appItems.add(new AppItemModel(pkgName, true, id));
            }
        }
        release();
    }

    /**
     * Adds the installed models not listed yet, at the end, and saves the list.
     */
    @Override
    public synchronized void setItems(List<AppItemModel> items) {
        // Null input returns without saving. Otherwise release runs even when nothing was added.
        if (items == null) {
            return;
        }
        for (AppItemModel item : items) {
            // Models with installed false are skipped, as are models equal per AppItemModel.equals
            // to one already listed.
            if (item.installed && !appItems.contains(item)) {
                appItems.add(item);
            }
        }
        release();
    }

    @Override
    public synchronized void removeItem(AppItemModel item) {
        // Removal matches by AppItemModel.equals. The file is rewritten even when nothing matched.
        appItems.remove(item);
        release();
    }

    @Override
    public synchronized void removeByPkg(String pkgName) {
        // Drops the package's clones under every user, scanning backwards so removal keeps indices
        // valid.
        for (int i = appItems.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(appItems.get(i).pkgName, pkgName)) {
                appItems.remove(i);
            }
        }
        release();
    }

    @Override
    public synchronized void addAppItem(AppItemModel item) {
        // Saves only when an item was actually added; a null or already listed item leaves the
        // file untouched.
        if (item != null && !appItems.contains(item)) {
            appItems.add(item);
            release();
        }
    }

    @Override
    public synchronized void markUninstalled(AppItemModel item) {
        // Uninstalling drops the item from the list and saves the list.
        removeItem(item);
    }

    /**
     * Sets the alias of the listed clone and saves it; returns that clone, or null if unlisted.
     */
    @Override
    public synchronized AppItemModel cloneWithAlias(AppItemModel item, String alias) {
        // Matches by the item's user and package, so the caller's model may be a different
        // instance. Only the listed instance gets the alias and is returned.
        AppItemModel listed = getItemByUserAndPkg(item.userId, item.pkgName);
        if (listed != null) {
            listed.alias = alias;
            release();
        }
        return listed;
    }

    @Override
    public synchronized boolean isInDualSpace(String pkgName) {
        // True when any user has a clone of the package.
        return findItemByPkg(pkgName) != null;
    }

    @Override
    public void refresh() {
        // Not synchronized itself, because loadAll takes the lock.
        loadAll();
    }

    @Override
    public void setDualSpaceEnabled(boolean enabled) {
        // hasAppItems reads this flag back.
        dualSpaceEnabled = enabled;
    }

    /**
     * True once the launcher list was preloaded.
     */
    @Override
    public boolean hasAppItems() {
        return dualSpaceEnabled;
    }

    /**
     * Saves the clones in their order.
     */
    @Override
    public synchronized void release() {
        // Each item becomes its SerialInfo in list order, so the file keeps the launcher order
        // that loadAll restores. Mutators call this while holding the lock.
        List<AppItemModel.SerialInfo> infos = new ArrayList<>();
        for (AppItemModel item : appItems) {
            infos.add(item.getSerialInfo());
        }
        saveSerialInfos(infos);
    }

    /**
     * Only the first element's type is checked. An empty list counts as no saved data, so loadAll
     * rescans.
     */
    private boolean isSerialInfoList(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof List)) {
            return false;
        }
        List list = (List) o;
        if (list.isEmpty()) {
            return false;
        }
        Object object = list.get(0);
        if (!(object instanceof AppItemModel.SerialInfo)) {
            return false;
        }
        return true;
    }

    /**
     * Save serial infos.
     *
     * @param list the list
     */
    public void saveSerialInfos(List<AppItemModel.SerialInfo> list) {
        // Not synchronized. A direct call writes the given list, and the next release overwrites
        // it with the in-memory list.
        ObjectFileUtils.saveObject(context, serialFileName, list);
    }

    private PackageInfo getPackageInfo(String pkg) {
        try {
            // Flag 0 asks for basic package info only. Any exception, such as
            // NameNotFoundException for a package the host lacks, yields null, and loadAll then
            // tries toAppItemModel.
            PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
            return packageInfo;
        } catch (Exception e) {
        }
        return null;
    }
}
