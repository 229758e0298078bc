package com.talrobex.superboost.util.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppContextHolder;

/**
 * Home-screen shortcuts of clones: the launcher's permission to add shortcuts, and the engine call
 * that makes one.
 */
public class VirtualShortcutHelper {

    /** The launcher takes pinned shortcuts. */
    public static final int STATE_ON = 0;
    /** Unknown: the launcher takes no pin requests, the legacy broadcast may still work. */
    public static final int STATE_UNKNOWN = -2;

    /**
     * 0 when the launcher accepts shortcut requests, -2 when that cannot be told.
     */
    public static int permissionState() {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(AppContextHolder.getContext())
                ? STATE_ON : STATE_UNKNOWN;
    }

    /**
     * Opens this app's system settings page, where the shortcut permission is switched on.
     */
    public static void requestPermission(int userId, Activity activity) {
        LogUtils.info("VirtualShortcutHelper", "request shortcut permission for user " + userId);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Asks the engine for a shortcut of the clone of pkg in modelUserId; userId is the user the
     * permission was asked for. True when the launcher took the request.
     */
    public static boolean createShortcut(Activity activity, int modelUserId, String pkg, Intent splash,
                                         int userId, VirtualCore.OnEmitShortcutListener listener) {
        LogUtils.info("VirtualShortcutHelper", "create shortcut " + pkg + " user " + modelUserId + "/" + userId);
        return VirtualCore.V().createShortcut(modelUserId, pkg, splash, listener);
    }
}
