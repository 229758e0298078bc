/*
 * Two list mutations: adding a dual-space app item and marking one uninstalled.
 */
package com.talrobex.superboost.apps;

import com.talrobex.superboost.dualspace.model.AppItemModel;

public interface AppItemOperations {
    void addAppItem(AppItemModel item);

    void markUninstalled(AppItemModel item);
}
