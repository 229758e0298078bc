/*
 * Keeps a process-wide, lazily built set of recommended apps. It holds an ordered package list,
 * taken from a saved config file or else a built-in default and stripped of hidden packages, plus
 * AppItemModel entries for the packages in that list that are installed. getRecommendPkgs fills
 * and caches the order once, and getRecommendApps turns the order into models on first use.
 * setRecommendPkgs replaces the order, saves it to file on a background thread and empties the
 * models, so the next read rebuilds them. Locks are always taken on the model list before the
 * order list.
 */
package com.talrobex.superboost.apps;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.AppUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.util.ObjectFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecommendAppManager {

    /**
     * Keys are package names, and each value equals its key (see hideApp). The map is loaded once
     * in the constructor and becomes an empty map when nothing was stored.
     */
    private HashMap<String, String> hiddenApps = null;

    /**
     * Copy-on-write, so callers iterating the list returned by getRecommendApps see a snapshot
     * while it changes. Writers still lock on the list so their check-then-act steps run as one
     * unit.
     */
    private CopyOnWriteArrayList<AppItemModel> recommendModels = new CopyOnWriteArrayList<AppItemModel>();
    /**
     * Empty means the order has not been loaded yet; getRecommendPkgs fills it once and
     * setRecommendPkgs replaces it.
     */
    private final List<String> recommendPkgOrder = new ArrayList<String>();

    /**
     * Used only when the config file holds no usable list; insertion order is recommendation
     * order.
     */
    private static final List<String> defaultRecommendPackages = new ArrayList<String>();

    private static final String configFileName = "server_recommend_apps.cfg";

    static {
        defaultRecommendPackages.add("com.whatsapp");
        defaultRecommendPackages.add("com.facebook.orca");
        defaultRecommendPackages.add("com.facebook.katana");
        defaultRecommendPackages.add("com.instagram.android");
        defaultRecommendPackages.add("com.facebook.lite");
        defaultRecommendPackages.add("jp.naver.line.android");
        defaultRecommendPackages.add("com.zing.zalo");
        defaultRecommendPackages.add("com.twitter.android");
        defaultRecommendPackages.add("com.facebook.mlite");
        defaultRecommendPackages.add("com.snapchat.android");
        defaultRecommendPackages.add("com.kakao.talk");

    }

    /**
     * 默认只取前8个
     */
    public static final int maxRecommendCount = 8;

    private Context context;

    private RecommendAppManager() {
        context = AppContextHolder.getContext();
        hiddenApps = AppSettings.getLocalDelRecommendApps();
        if (hiddenApps == null) {
            hiddenApps = new HashMap<String, String>();
        }
    }

    private volatile static RecommendAppManager instance = null;

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to threads
     * that skip the lock.
     */
    public static RecommendAppManager getInstance() {
        if (instance == null) {
            synchronized (RecommendAppManager.class) {
                if (instance == null) {
                    instance = new RecommendAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Removes only the first model with this package name and leaves the order and hidden map
     * unchanged, so a rebuild after clearRecommendApps brings the package back if it is still
     * installed.
     */
    public void removeRecommendApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        synchronized (recommendModels) {
            if (recommendModels.size() > 0) {
                AppItemModel appToRemove = null;
                for (AppItemModel app : recommendModels) {
                    if (TextUtils.equals(app.pkgName, pkg)) {
                        appToRemove = app;
                        break;
                    }
                }
                if (appToRemove != null) {
                    recommendModels.remove(appToRemove);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy. The list is built only while it is empty: each package
     * from getRecommendPkgs that is installed becomes a model, in order. For example, with the 11
     * defaults, none hidden, 10 installed and the first-open add flag unset, 10 models are made
     * and the last 2 are cut, leaving 8; with the flag set, all 10 stay. If no package is
     * installed, the list stays empty and the install checks run again on every call.
     */
    @NonNull
    public List<AppItemModel> getRecommendApps() {
        synchronized (recommendModels) {
            if (recommendModels.size() > 0) {
                return recommendModels;
            }
            List<String> list = getRecommendPkgs();
            synchronized (recommendPkgOrder) {
                for (String pkgName : list) {
                    if (!AppUtils.isAppInstalled(pkgName)) {
                        continue;
                    }
                    AppItemModel app = new AppItemModel(pkgName, VirtualCore.V().f(pkgName), 0);
                    app.setRecommend(true, true);
                    recommendModels.add(app);
                }
            }
            // 只取前8个
            if (!AppSettings.isFirstOpenShowAddFlag()) {
                if (recommendModels.size() > maxRecommendCount) {
                    recommendModels.subList(maxRecommendCount, recommendModels.size()).clear();
                }
            }
        }
        return recommendModels;
    }

    /**
     * Calls getRecommendApps before locking, so this call can itself trigger the build and its
     * install checks.
     */
    public boolean isRecommended(String packageName) {
        List<AppItemModel> recommendList = getRecommendApps();
        synchronized (recommendModels) {
            if (!recommendList.isEmpty()) {
                for (AppItemModel recommendModel : recommendList) {
                    if (TextUtils.equals(recommendModel.pkgName, packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Persists only the hidden map, on a background thread; the recommended lists are not saved
     * here.
     */
    public void saveRecommendApps() {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                AppSettings.setLocalDelRecommendApps(hiddenApps);
            }
        });
    }

    /**
     * Reflects hideApp calls at once, before saveRecommendApps has written anything.
     */
    public boolean isHidden(String pkg) {
        return hiddenApps.containsKey(pkg);
    }

    /**
     * Adds a model only when the package is in the order list and no model holds it yet; the order
     * list excludes hidden packages, so a hidden package is never added. When the model list is
     * empty, nothing is added, but the empty list is still sorted. The sort copies the list,
     * orders it by each package's index in recommendPkgOrder (a package absent from it gets -1 and
     * sorts first), then writes the contents back.
     */
    public void addRecommendApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        List<String> pkgs = getRecommendPkgs();
        boolean contains = pkgs.contains(pkg);
        boolean isOk = isRecommended(pkg);
        if (contains && !isOk) {
            synchronized (recommendModels) {
                if (recommendModels.size() > 0) {
                    AppItemModel app = new AppItemModel(pkg, false, 0);
                    app.setRecommend(true, true);
                    recommendModels.add(app);
                }
                ArrayList<AppItemModel> list = new ArrayList<AppItemModel>(recommendModels);
                Collections.sort(list, new Comparator<AppItemModel>() {
                    @Override
                    public int compare(AppItemModel o1, AppItemModel o2) {
                        return recommendPkgOrder.indexOf(o1.pkgName) - recommendPkgOrder.indexOf(o2.pkgName);
                    }
                });
                recommendModels.clear();
                recommendModels.addAll(list);
            }
        }
    }

    /**
     * Empties the models so the next getRecommendApps rebuilds them. The getRecommendPkgs call
     * reloads the order only if it is empty, for example when setRecommendPkgs left nothing after
     * removing hidden packages.
     */
    private void clearRecommendApps() {
        synchronized (recommendModels) {
            if (recommendModels.size() > 0) {
                recommendModels.clear();
            }
            getRecommendPkgs();
        }
    }

    /**
     * A saved list replaces the defaults only if it is a non-empty List whose first element is a
     * String. The first occurrence of each hidden package is then removed, and later duplicates
     * are dropped. The check and the fill are separate lock blocks, so two threads may both build
     * a list, but only the first to fill the empty order keeps its result.
     */
    @NonNull
    public List<String> getRecommendPkgs() {
        synchronized (recommendPkgOrder) {
            if (recommendPkgOrder.size() > 0) {
                return recommendPkgOrder;
            }
        }
        List<String> recommendApps = new ArrayList<String>(defaultRecommendPackages);
        Object recommendPkgs = ObjectFileUtils.loadObject(context, configFileName);
        if (isStringList(recommendPkgs)) {
            List<String> pkgs = (List<String>) recommendPkgs;
            if (pkgs != null && !pkgs.isEmpty()) {
                recommendApps = pkgs;
            }
        }
        Set<String> hiddenSet = hiddenApps.keySet();
        if (!hiddenSet.isEmpty()) {
            for (String key : hiddenSet) {
                int index = recommendApps.indexOf(key);
                if (index != -1) {
                    recommendApps.remove(index);
                }
            }
        }
        List<String> temp = removeDuplicates(recommendApps);
        synchronized (recommendPkgOrder) {
            if (recommendPkgOrder.isEmpty()) {
                recommendPkgOrder.addAll(temp);
            }
        }
        return recommendPkgOrder;
    }

    /**
     * Keeps the first occurrence of each item, in order; for example, [a, b, a, c] gives [a, b,
     * c].
     */
    public List<String> removeDuplicates(List<String> in) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < in.size(); i++) {
            if (!out.contains(in.get(i)))
                out.add(in.get(i));
        }
        return out;
    }

    /**
     * Changes only the map. The cached order and models keep the package until setRecommendPkgs
     * rebuilds them, and the map reaches storage only through saveRecommendApps.
     */
    public void hideApp(String pkg) {
        hiddenApps.put(pkg, pkg);
    }

    /**
     * Only the first element is checked; later elements are not.
     */
    private boolean isStringList(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof List)) {
            return false;
        }
        List<?> list = (List<?>) o;
        if (list.isEmpty()) {
            return false;
        }
        if (!(list.get(0) instanceof String)) {
            return false;
        }
        return true;
    }

    /**
     * The file is written on a background thread, while memory is updated at once. With null pkgs
     * the write still runs, but the in-memory state is left unchanged. Hidden packages are left
     * out of the new order, as on first load.
     */
    public void setRecommendPkgs(final List<String> pkgs) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                ObjectFileUtils.saveObject(context, configFileName, pkgs);
            }
        });
        if (pkgs != null) {
            synchronized (recommendPkgOrder) {
                recommendPkgOrder.clear();
                // Duplicates are dropped before hidden packages are removed, so each remaining
                // package keeps its first position.
                recommendPkgOrder.addAll(removeDuplicates(pkgs));
                recommendPkgOrder.removeAll(hiddenApps.keySet());
            }
            // Runs after the order is replaced, so the models rebuilt later follow the new order.
            clearRecommendApps();
        }
    }
}
