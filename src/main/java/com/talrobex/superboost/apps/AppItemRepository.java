/*
 * Lookups, ordering and package sync over a list of dual-space app items, plus the launcher and
 * picker lists. DualAppListManager implements these operations over its in-memory clone list.
 */
package com.talrobex.superboost.apps;

import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.List;

public interface AppItemRepository {
    AppItemModel getItemAt(int position);

    AppItemModel getItemByUserAndPkg(int userId, String pkgName);

    void loadAll();

    void moveItem(int from, int to);

    void loadInstalledApps(com.elrozo.virtual.helper.h.g_2<List<InstalledAppInfo>> callback);

    /**
     * In DualAppListManager, a negative userId applies the package sync to every user.
     */
    void addApp(String pkgName, int userId, boolean removeFromRecommend);

    void setItems(List<AppItemModel> items);

    AppItemModel findItemByPkg(String pkgName);

    void removeItem(AppItemModel item);

    boolean hasUser(int userId);

    void removeByPkg(String pkgName);

    List<AppItemModel> getRecommendedItems();

    List<AppItemModel> getItems();
}
