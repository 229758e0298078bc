// Stands in for the virtualisation engine (com.elrozo.virtual): the engine's core facade.
package com.elrozo.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.pm.CloneRecords;
import com.elrozo.virtual.server.pm.PackageSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine core. Clones are records in {@link CloneRecords}; a clone "runs" by
 * starting the host app's own launch intent. Everything runs in the host's main process.
 * Member letters follow the naming most call sites use (V(), f(pkg), b(pkg) ...).
 */
public class VirtualCore {

    /** Action of the shortcut intents made by {@link #createShortcut}. */
    public static final String ACTION_SHORTCUT = "com.elrozo.virtual.client.action.SHORTCUT";

    /** Lets the caller change the icon and the label of a shortcut before it is made. */
    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap icon);

        String getName(String name);
    }

    private static final VirtualCore INSTANCE = new VirtualCore();
    private Context context;
    private g_2 config;
    private c_2 crashHandler;
    private int googleToolsState;
    private int installGoogleToolsMode;

    /** The singleton (getInstance). */
    public static VirtualCore V() {
        return INSTANCE;
    }

    /** Attaches the engine to the host process with its settings (startup). */
    public void a(Context base, g_2 cfg) {
        context = base;
        config = cfg;
    }

    /** Per-process start in the onCreate phase (initialize): loads the clone records. */
    public void A() {
        records();
    }

    /** The stand-in has only the main process. */
    public boolean H() {
        return true;
    }

    /** isServerProcess: the stand-in has no engine server process. */
    public boolean I() {
        return false;
    }

    /** isVAppProcess: the stand-in has no guest processes. */
    public boolean L() {
        return false;
    }

    /** Sets the handler of guest crashes (setCrashHandler). */
    public void a(c_2 handler) {
        crashHandler = handler;
    }

    /** The host context (getContext). */
    public Context h() {
        Context ctx = context;
        if (ctx == null) {
            try {
                ctx = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("engine not attached", e);
            }
        }
        Context app = ctx.getApplicationContext();
        return app != null ? app : ctx;
    }

    /** The host PackageManager (getUnHookPackageManager). */
    public PackageManager y() {
        return h().getPackageManager();
    }

    private CloneRecords records() {
        return CloneRecords.of(h());
    }

    /** isAppInstalled: the package has a clone in any virtual user. */
    public boolean f(String pkg) {
        return records().get(pkg) != null;
    }

    /** installPackage from an APK path or a package name; flag 32 means clone mode (host APK). */
    public InstallResult f(String apkOrPkg, int flags) {
        InstallResult result = new InstallResult();
        CloneRecords.Record r = apkOrPkg == null ? null : records().install(apkOrPkg, flags);
        if (r == null) {
            result.d = "package not found: " + apkOrPkg;
        } else {
            result.a = true;
        }
        return result;
    }

    /** installPackage variant used for the Google service APKs. */
    public InstallResult h(String apkPath, int flags) {
        return f(apkPath, flags);
    }

    /** isPackageLaunchable: the host can launch it, or it is cloned already. */
    public boolean h(String pkg) {
        return y().getLaunchIntentForPackage(pkg) != null || f(pkg);
    }

    /** getPackageSetting: the install record, or null. */
    public PackageSetting c(String pkg) {
        CloneRecords.Record r = records().get(pkg);
        return r == null ? null : new PackageSetting(r);
    }

    /** getLaunchIntent: the host app's launch intent when the user holds a clone, else null. */
    public Intent c(String pkg, int userId) {
        CloneRecords.Record r = records().get(pkg);
        if (r == null || !r.users.contains(userId)) {
            return null;
        }
        return y().getLaunchIntentForPackage(pkg);
    }

    /** setGoogleToolsState. */
    public void c(int state) {
        googleToolsState = state;
    }

    /** setInstallGoogleToolsMode. */
    public void d(int mode) {
        installGoogleToolsMode = mode;
    }

    /** getPackageInstalledUsers: never null. */
    public int[] b(String pkg) {
        CloneRecords.Record r = records().get(pkg);
        return r == null ? new int[0] : CloneRecords.toArray(r.users);
    }

    /** isAppInstalledAsUser. */
    public boolean b(int userId, String pkg) {
        CloneRecords.Record r = records().get(pkg);
        return r != null && r.users.contains(userId);
    }

    /** getInstalledAppsAsUser. */
    public List<InstalledAppInfo> a(int userId, int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (CloneRecords.Record r : records().all()) {
            if (r.users.contains(userId)) {
                list.add(new InstalledAppInfo(r.pkg));
            }
        }
        return list;
    }

    /** isRunIn32BitPlugin: the stand-in has no 32-bit plugin. */
    public boolean i(String pkg) {
        return false;
    }

    /** killApp: clones run as the host app itself, so there is no guest process to end. */
    public void i(String pkg, int userId) {
        Log.i("VEngine", "killApp " + pkg + " " + userId);
    }

    /** is32BitPluginInstalled. */
    public boolean C() {
        return false;
    }

    /** uninstallPackageAsUser. */
    public boolean j(String pkg, int userId) {
        return records().remove(pkg, userId);
    }

    /** uninstallPackage from every user. */
    public void m(String pkg) {
        records().remove(pkg, -1);
    }

    /** killAllApps: ends every clone so new settings take effect; none runs in the stand-in. */
    public void killAllApps() {
        Log.i("VEngine", "killAllApps");
    }

    /**
     * createShortcut: pins a home-screen shortcut whose intent carries the "_VA_|..." extras
     * (target launch intent as URI, user id, optional splash) for the host's shortcut screen.
     */
    public boolean createShortcut(int userId, String pkg, Intent splash, OnEmitShortcutListener listener) {
        Context ctx = h();
        CloneRecords.Record r = records().get(pkg);
        Intent target = y().getLaunchIntentForPackage(pkg);
        if (r == null || target == null) {
            return false;
        }
        String name = r.label;
        Drawable d;
        try {
            d = y().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            d = y().getDefaultActivityIcon();
        }
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 96;
        int hgt = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 96;
        Bitmap icon = Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, hgt);
        d.draw(new android.graphics.Canvas(icon));
        if (listener != null) {
            icon = listener.getIcon(icon);
            name = listener.getName(name);
        }
        Intent shortcut = new Intent(ACTION_SHORTCUT);
        shortcut.setPackage(ctx.getPackageName());
        shortcut.addCategory(Intent.CATEGORY_DEFAULT);
        shortcut.putExtra("_VA_|_uri_", target.toUri(0));
        shortcut.putExtra("_VA_|_user_id_", userId);
        if (splash != null) {
            shortcut.putExtra("_VA_|_splash_", splash.toUri(0));
        }
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(ctx, pkg + "@" + userId)
                .setShortLabel(name == null ? pkg : name)
                .setIntent(shortcut);
        if (icon != null) {
            builder.setIcon(IconCompat.createWithBitmap(icon));
        }
        return ShortcutManagerCompat.requestPinShortcut(ctx, builder.build(), null);
    }
}
