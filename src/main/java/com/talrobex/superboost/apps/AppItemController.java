package com.talrobex.superboost.apps;

import com.talrobex.superboost.dualspace.model.AppItemModel;

/**
 * Combines repository access with alias renames, the preloaded flag, dual-space membership and
 * saving the list.
 */
public interface AppItemController extends AppItemOperations, AppItemRepository {
    AppItemModel cloneWithAlias(AppItemModel item, String alias);

    void setDualSpaceEnabled(boolean enabled);

    boolean isInDualSpace(String pkgName);

    void release();

    boolean hasAppItems();

    void refresh();
}
