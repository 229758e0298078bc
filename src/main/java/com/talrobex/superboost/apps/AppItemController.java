package com.talrobex.superboost.apps;

import com.talrobex.superboost.dualspace.model.AppItemModel;

/**
 * Combines repository access with renaming, edit mode, add checks and saving the list.
 */
public interface AppItemController extends AppItemOperations, AppItemRepository {
    AppItemModel renameAppItem(AppItemModel item, String alias);

    void setEditing(boolean editing);

    boolean canAddApp(String pkgName);

    void saveAppItems();

    boolean isEditing();

    void refresh();
}
