/*
 * Classifies installed packages: a package counts as a system package if it is persistent, runs
 * under a uid at or below the system uid, or carries the system flag.
 */
package com.talrobex.superboost.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

/**
 * PackageInfo工具类
 *
 */
public class PackageUtils {

    /**
     * 判断packageinfo是否属于系统应用
     * @param packageInfo
     * @return
     */
    public static boolean isSystemPackage(PackageInfo packageInfo) {
        // 过滤系统 APP
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
            return true;
        } else if (packageInfo.applicationInfo.uid <= Process.SYSTEM_UID) {
            return true;
        } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否是华为账号
     */
    public static boolean isHuaweiAccount(String packageName) {
        // Exact, case-sensitive match against one fixed package name; a null name gives false.
        return "com.huawei.hwid".equals(packageName);
    }
}
