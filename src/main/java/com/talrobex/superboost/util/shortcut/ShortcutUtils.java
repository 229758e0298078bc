/*
 * Helpers for home-screen shortcuts, combining ShortcutManagerCompat, the platform ShortcutManager
 * and a launcher content-provider lookup. Pin requests go through the compat library. Updates,
 * pinned checks and icon size limits need the platform manager from API 25 (N_MR1) and return
 * false or -1 below that or when the service is absent. isShortcutPinned and pinShortcut first
 * look for the id in the manager's pinned list, then fall back to existsInLauncher, which queries
 * the launcher favorites table at the URI built by getLauncherFavoritesUri.
 */
package com.talrobex.superboost.util.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.elrozo.virtual.helper.k.v.a_2;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 创建快捷方式的工具类
 */
public class ShortcutUtils {

    /**
     * 请求创建桌面图标，请求用户授权，如果当前launcher支持
     */
    public static boolean requestPinShortcut(@NonNull Context context, @NonNull ShortcutInfoCompat shortcutInfo) {
        // A null IntentSender means no intent is fired back when the user accepts the pin.
        return ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null);
    }


    /**
     * 更新快捷方式
     */
    public static boolean updateShortcut(Context context, ShortcutInfoCompat shortcutInfo) {
        // ShortcutManager exists only from API 25, so older devices get false without an attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return false;
            }
            // Converts the compat info to a platform ShortcutInfo and updates it as a one-element
            // list.
            return shortcutManager.updateShortcuts(Collections.singletonList(shortcutInfo.toShortcutInfo()));
        }
        return false;
    }

    private static Uri getLauncherFavoritesUri(Context context) {
        StringBuilder uriStr = new StringBuilder();
        String authority = a_2.a(context);
        if (authority == null || authority.trim().equals("")) {
            authority = a_2.a(context, a_2.b(context)
                    + ".permission.READ_SETTINGS");
        }
        uriStr.append("content://");
        if (TextUtils.isEmpty(authority)) {
            // API below 8 uses launcher, 8 to 18 uses launcher2, and 19 and above uses launcher3.
            if (android.os.Build.VERSION.SDK_INT < 8) {
                uriStr.append("com.android.launcher.settings");
            } else if (android.os.Build.VERSION.SDK_INT < 19) {
                uriStr.append("com.android.launcher2.settings");
            } else {
                uriStr.append("com.android.launcher3.settings");
            }
        } else {
            uriStr.append(authority);
        }
        uriStr.append("/favorites?notify=true");
        return Uri.parse(uriStr.toString());
    }

    /**
     * 判断当前launcher是否支持创建Pin图标快捷方式
     */
    public static boolean isPinShortcutSupported(@NonNull Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /**
     * Like requestPinShortcut, except that the given sender is fired once the launcher pins the
     * shortcut, so the caller can learn the outcome.
     */
    public static boolean requestPinShortcutWithSender(@NonNull Context context, @NonNull ShortcutInfoCompat shortcutInfo, @Nullable IntentSender sender) {
        return ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, sender);
    }

    /**
     * Matches rows whose title equals shortcutName and whose intent equals intent.toUri(0). Any
     * exception, such as a missing provider or a refused query, leaves the result false, as does a
     * null cursor.
     */
    public static boolean existsInLauncher(Context context, String shortcutName, Intent intent) {
        boolean rst = false;
        try {
            final ContentResolver cr = context.getContentResolver();
            Uri uri = getLauncherFavoritesUri(context);
            Cursor c = cr.query(uri, new String[]{
                            "title", "intent"}, "title=?  and intent=?",
                    new String[]{shortcutName, intent.toUri(0)}, null);
            // One or more matching rows count as found, so duplicates still give true.
            rst = c != null && c.getCount() > 0;
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    public static boolean isShortcutPinned(@NonNull Context context, @NonNull String id, Intent intent) {
        // Below API 25, or when no pinned shortcut has this id, the launcher query runs with the
        // id used as the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return false;
            }
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo info : shortcutInfoList) {
                if (info.getId().equals(id)) {
                    return true;
                }
            }
        }
        return existsInLauncher(context, id, intent);
    }

    /**
     * Exactly one callback method runs on each path, so callback must not be null. Returns true
     * only for an already pinned id or the Huawei pending case; the pre-API-25 path returns false
     * even after onSuccess.
     */
    public static boolean pinShortcut(@NonNull Context context, @NonNull String id, CharSequence shortLabel, Intent intent, ShortcutPinCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                callback.onFailure();
                return false;
            }
            // Set when a pinned shortcut with a different id has the same short label.
            boolean labelExist = false;
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo info : shortcutInfoList) {
                if (info.getId().equals(id)) {
                    callback.onSuccess();
                    return true;
                } else if (shortLabel.equals(info.getShortLabel())) {
                    labelExist = true;
                }
            }
            // 华为8.0、8.1上已有同名快捷方式时按待定处理
            if (labelExist && Build.MANUFACTURER.toLowerCase(Locale.ROOT).equals("huawei")) {
                // O through O_MR1 covers API 26 and 27.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                    callback.onPending();
                    return true;
                }
            }
            callback.onFailure();
        } else {
            if (existsInLauncher(context, id, intent)) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
        return false;
    }

    /**
     * Returns -1 below API 25 or when the service is absent; otherwise the manager's maximum icon
     * width.
     */
    public static int getIconMaxWidth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return -1;
            }
            return shortcutManager.getIconMaxWidth();
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 in the same cases as getIconMaxWidth.
     */
    public static int getIconMaxHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return -1;
            }
            return shortcutManager.getIconMaxHeight();
        } else {
            return -1;
        }
    }

    public interface ShortcutAddCallback {
        void onShortcutAdded(boolean success);

        void onShortcutUpdated(boolean success);
    }

    /**
     * pinShortcut calls exactly one of these methods per invocation.
     */
    public interface ShortcutPinCallback {
        void onSuccess();

        void onPending();

        void onFailure();
    }
}
