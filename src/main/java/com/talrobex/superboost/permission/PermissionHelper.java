/*
 * Static permission bookkeeping: the runtime permissions the app always needs, the extra
 * permission certain packages need, and per-package flags stored in AppSettings once a request was
 * made. Callers pass maps of permission name to GRANTED, UNREQUESTED or DENIED into the query
 * helpers. createPermissionDialog turns such a map into dialog text and adds a settings hint only
 * when something was denied.
 */
package com.talrobex.superboost.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrobex.framework.permission.PermissionUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限相关工具类.
 */

public class PermissionHelper {

    private static final String KEY_REQUIRED_REQUESTED = "key_required_permission_requested_flag"; // 必备权限请求过了
    private static final String KEY_CLASSROOM_REQUESTED = "key_classroom_permission_requested_flag"; // classroom权限请求过了
    private static final String KEY_DOCS_REQUESTED = "key_docs_permission_requested_flag"; // docs权限请求过了
    private static final String KEY_CHROME_REQUESTED = "key_chrome_permission_requested_flag"; // Chrome权限请求过了
    private static final String KEY_GOOGLE_SEARCH_REQUESTED = "key_googlequicksearchbox_permission_requested_flag"; // Google搜索权限请求过了
    private static final String KEY_TELEGRAM_REQUESTED = "key_telegram_permission_requested_flag"; // telegram权限请求过了

    /**
     * Status codes used as values in the permission maps given to hasUngrantedPermissions,
     * hasDeniedPermission and createPermissionDialog.
     */
    public static final int GRANTED = 0;
    public static final int UNREQUESTED = -1;
    public static final int DENIED = -2;

    public static final List<String> requiredPermissions = new ArrayList<>();
    public static final Map<String, String> permissionByPackage = new HashMap<>();
    public static final Map<String, String> requestedFlagByPackage = new HashMap<>();

    static {
        // READ_EXTERNAL_STORAGE is only defined from API 16, so older systems require just the
        // write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Lookups by package name; getPackagePermission returns null for a package absent from
        // this map.
        permissionByPackage.put("com.google.android.apps.classroom", Manifest.permission.CAMERA);
        permissionByPackage.put("com.google.android.apps.docs.editors.docs", Manifest.permission.CAMERA);
        permissionByPackage.put("com.google.android.googlequicksearchbox", Manifest.permission.READ_PHONE_STATE);
        permissionByPackage.put("com.instagram.android", Manifest.permission.READ_PHONE_STATE);

        // BLUETOOTH_CONNECT exists from API 31, so these entries are registered only there.
        if (Build.VERSION.SDK_INT > 30) {
            permissionByPackage.put("org.telegram.messenger", Manifest.permission.BLUETOOTH_CONNECT);
            permissionByPackage.put("com.google.android.wearable.app", Manifest.permission.BLUETOOTH_CONNECT);
            requestedFlagByPackage.put("org.telegram.messenger", KEY_TELEGRAM_REQUESTED);
        }

        // Not every package in permissionByPackage has a requested flag here.
        requestedFlagByPackage.put("com.google.android.apps.classroom", KEY_CLASSROOM_REQUESTED);
        requestedFlagByPackage.put("com.google.android.apps.docs.editors.docs", KEY_DOCS_REQUESTED);
        requestedFlagByPackage.put("com.google.android.googlequicksearchbox", KEY_GOOGLE_SEARCH_REQUESTED);
    }

    public static String getPackagePermission(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            return permissionByPackage.get(pkg);
        }

        return null;
    }

    /**
     * 是否请求过所有必备权限
     */
    public static boolean hasRequestedRequiredPermissions(String[] permissions) {
        // The array's contents are not checked; any non-empty array yields the single stored flag
        // written by markRequiredPermissionRequested.
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        return AppSettings.getBooleanFlag(KEY_REQUIRED_REQUESTED);
    }

    public static void markPermissionRequested(String pkg) {
        String flag = requestedFlagByPackage.get(pkg);
        AppSettings.setBooleanFlag(flag);
    }

    /**
     * 是否授权了给出的权限列表
     *
     * @param permissions 权限名称
     */
    public static boolean hasPermissions(@NonNull String[] permissions) {
        if (permissions.length == 0) {
            return true;
        }

        // Before API 23, permissions are granted at install time, so there is nothing to check at
        // run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return PermissionUtils.hasPermissions(permissions);
    }

    /**
     * 是否请求过目标权限
     *
     * @param pkg 目标包名
     * @return true - 请求过，false - 没请求过
     */
    public static boolean wasPermissionRequested(String pkg) {
        String flag = requestedFlagByPackage.get(pkg);
        return AppSettings.getBooleanFlag(flag);
    }

    /**
     * 是否包含未授予的权限
     */
    public static boolean hasUngrantedPermissions(Map permissions) {
        if (permissions == null) {
            return false;
        }

        Iterator itr = permissions.keySet().iterator();
        while (itr.hasNext()) {
            Object key = itr.next();
            // Any status other than GRANTED counts, including UNREQUESTED; e.g. {A: 0, B: -1}
            // returns true.
            if (GRANTED != (int) permissions.get(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否有授权被拒绝的权限
     */
    public static boolean hasDeniedPermission(Map<String, Integer> requiredPermissions) {
        if (requiredPermissions == null) {
            return false;
        }
        Set<String> permissions = requiredPermissions.keySet();
        for (String per : permissions) {
            Integer status = requiredPermissions.get(per);
            // Only DENIED counts here, so the same map {A: 0, B: -1} returns false.
            if (DENIED == status) {
                return true;
            }
        }

        return false;
    }

    /**
     * 标记必备权限已请求过。
     */
    public static void markRequiredPermissionRequested() {
        AppSettings.setBooleanFlag(KEY_REQUIRED_REQUESTED);
    }

    @NonNull
    public static PermissionDialogInfo createPermissionDialog(@NonNull Context context, @NonNull Map<String, Integer> permissions) {
        // title is left unset; only the message and the two button labels are filled.
        PermissionDialogInfo info = new PermissionDialogInfo();
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.permission_request_result_desc));
        if (PermissionHelper.hasDeniedPermission(permissions)) {
            sb.append("\n").append(context.getString(R.string.permission_request_result_setting_route));
        }
        info.message = sb.toString();
        info.negativeText = context.getString(R.string.permission_request_result_cancel);
        info.positiveText = context.getString(R.string.permission_request_result_ok);
        return info;
    }
}
