/*
 * Callbacks from PermissionPoller, invoked on its background polling thread.
 */
package com.talrobex.superboost.permission;

public interface PermissionWatcher {

    /**
     * 检测到权限授予
     */
    void onPermissionGranted();

    /**
     * 权限检测超时。
     */
    void onTimeout();
}
