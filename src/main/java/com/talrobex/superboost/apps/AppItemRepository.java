package com.talrobex.superboost.apps;

import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.List;

/**
 * Lookup, ordering, install state and persistence of the app item list.
 */
public interface AppItemRepository {
    AppItemModel getAppItem(int position);

    AppItemModel findAppItem(int userId, String pkgName);

    void loadAppItems();

    void moveAppItem(int from, int to);

    /**
     * Returns nothing; the result arrives through the callback.
     */
    void loadInstalledApps(com.elrozo.virtual.helper.h.g_2<List<InstalledAppInfo>> callback);

    void setInstalled(String pkgName, int userId, boolean installed);

    void setAppItems(List<AppItemModel> items);

    /**
     * Overload without a user id, beside the user-scoped lookup above.
     */
    AppItemModel findAppItem(String pkgName);

    void updateAppItem(AppItemModel item);

    boolean isUserInUse(int userId);

    void removeAppItems(String pkgName);

    List<AppItemModel> getAppItems();

    List<AppItemModel> getInstalledAppItems();
}
