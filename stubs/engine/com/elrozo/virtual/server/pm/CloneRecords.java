// Stands in for the virtualisation engine (com.elrozo.virtual): its package database of clones.
package com.elrozo.virtual.server.pm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The stand-in engine's record of installed clones: one entry per package with the virtual users
 * that hold a copy, taken from the host PackageManager at install time (label, icon, version,
 * source dir) and kept in a JSON file in the app's files dir. Every change sends the engine's
 * package broadcast.
 */
public final class CloneRecords {

    /** Broadcast sent after a package was installed into (or updated in) a virtual user. */
    public static final String ACTION_PACKAGE_ADDED = "com.elrozo.virtual.client.pm.PACKAGE_ADDED";
    /** Broadcast sent after a package was removed from a virtual user. */
    public static final String ACTION_PACKAGE_REMOVED = "com.elrozo.virtual.client.pm.PACKAGE_REMOVED";

    private static final String TAG = "VEngine";
    private static final String FILE_NAME = "va_clones.json";
    private static CloneRecords instance;

    /** One installed package. mode 0 = copy apk, 1 = clone apk (uses the host's APK). */
    public static final class Record {
        public String pkg;
        public String label;
        public int icon;
        public int versionCode;
        public String versionName;
        public String sourceDir;
        public int mode;
        public final TreeSet<Integer> users = new TreeSet<>();
    }

    private final Context context;
    private final Map<String, Record> records = new LinkedHashMap<>();

    private CloneRecords(Context context) {
        this.context = context;
        load();
    }

    /** The records of the given host context, reloaded when the host application changes. */
    public static synchronized CloneRecords of(Context context) {
        if (instance == null || instance.context != context) {
            instance = new CloneRecords(context);
        }
        return instance;
    }

    public synchronized Record get(String pkg) {
        return pkg == null ? null : records.get(pkg);
    }

    public synchronized List<Record> all() {
        return new ArrayList<>(records.values());
    }

    /** Every virtual user id in use; user 0 always exists. */
    public synchronized int[] userIds() {
        TreeSet<Integer> ids = new TreeSet<>();
        ids.add(0);
        for (Record r : records.values()) {
            ids.addAll(r.users);
        }
        return toArray(ids);
    }

    /** The smallest user id that does not hold the package yet. */
    public synchronized int nextUserId(String pkg) {
        Record r = records.get(pkg);
        int id = 0;
        while (r != null && r.users.contains(id)) {
            id++;
        }
        return id;
    }

    public static int[] toArray(java.util.Collection<Integer> ids) {
        int[] out = new int[ids.size()];
        int i = 0;
        for (Integer id : ids) {
            out[i++] = id;
        }
        return out;
    }

    /**
     * Installs from an APK path or a package name into user 0 (or updates the existing record).
     * Returns the record, or null when nothing on the host matches.
     */
    public Record install(String apkOrPkg, int flags) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(apkOrPkg, 0);
        } catch (Exception ignored) {
        }
        if (info == null) {
            for (PackageInfo p : pm.getInstalledPackages(0)) {
                ApplicationInfo ai = p.applicationInfo;
                if (ai != null && (apkOrPkg.equals(ai.sourceDir) || apkOrPkg.equals(ai.publicSourceDir))) {
                    info = p;
                    break;
                }
            }
        }
        if (info == null) {
            info = pm.getPackageArchiveInfo(apkOrPkg, 0);
        }
        if (info == null) {
            return null;
        }
        Record r;
        boolean update;
        int oldVersion;
        synchronized (this) {
            r = records.get(info.packageName);
            update = r != null;
            oldVersion = update ? r.versionCode : 0;
            if (r == null) {
                r = new Record();
                r.pkg = info.packageName;
                r.users.add(0);
                records.put(r.pkg, r);
            }
            ApplicationInfo ai = info.applicationInfo;
            r.label = ai == null ? r.pkg : String.valueOf(ai.loadLabel(pm));
            r.icon = ai == null ? 0 : ai.icon;
            r.sourceDir = ai == null || ai.sourceDir == null ? apkOrPkg : ai.sourceDir;
            r.versionCode = info.versionCode;
            r.versionName = info.versionName;
            r.mode = (flags & 32) != 0 ? 1 : 0;
            save();
        }
        for (int userId : toArray(r.users)) {
            sendAdded(r, userId, update, oldVersion);
        }
        return r;
    }

    /** Adds a virtual user holding an installed package; returns the user id or -1. */
    public int addUser(int userId, String pkg) {
        Record r;
        synchronized (this) {
            r = records.get(pkg);
            if (r == null || userId < 0) {
                return -1;
            }
            r.users.add(userId);
            save();
        }
        sendAdded(r, userId, false, 0);
        return userId;
    }

    /** Removes the package from one user (userId < 0: from all). */
    public boolean remove(String pkg, int userId) {
        Record r;
        int[] removed;
        synchronized (this) {
            r = records.get(pkg);
            if (r == null || (userId >= 0 && !r.users.contains(userId))) {
                return false;
            }
            if (userId < 0) {
                removed = toArray(r.users);
                r.users.clear();
            } else {
                removed = new int[]{userId};
                r.users.remove(userId);
            }
            if (r.users.isEmpty()) {
                records.remove(pkg);
            }
            save();
        }
        for (int id : removed) {
            Intent intent = new Intent(ACTION_PACKAGE_REMOVED, Uri.parse("package://" + pkg));
            intent.setPackage(context.getPackageName());
            intent.putExtra("user.id", id);
            intent.putExtra("apk.install.mode", r.mode);
            context.sendBroadcast(intent);
        }
        return true;
    }

    private void sendAdded(Record r, int userId, boolean update, int oldVersion) {
        Intent intent = new Intent(ACTION_PACKAGE_ADDED, Uri.parse("package://" + r.pkg));
        intent.setPackage(context.getPackageName());
        intent.putExtra("user.id", userId);
        intent.putExtra("apk.install.update", update);
        intent.putExtra("apk.install.old_versioncode", oldVersion);
        intent.putExtra("apk.install.mode", r.mode);
        context.sendBroadcast(intent);
    }

    /** A PackageInfo of the installed copy, built from the record. */
    public synchronized PackageInfo packageInfo(String pkg, int userId) {
        Record r = records.get(pkg);
        if (r == null || (userId >= 0 && !r.users.contains(userId))) {
            return null;
        }
        ApplicationInfo ai = null;
        try {
            ai = new ApplicationInfo(context.getPackageManager().getApplicationInfo(pkg, 0));
        } catch (Exception ignored) {
        }
        if (ai == null) {
            ai = new ApplicationInfo();
            ai.packageName = pkg;
            ai.icon = r.icon;
        }
        ai.nonLocalizedLabel = r.label;
        ai.sourceDir = r.sourceDir;
        ai.publicSourceDir = r.sourceDir;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = r.versionCode;
        info.versionName = r.versionName;
        info.applicationInfo = ai;
        return info;
    }

    private void load() {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int c = in.read(data, n, data.length - n);
                if (c < 0) {
                    break;
                }
                n += c;
            }
            JSONArray array = new JSONArray(new String(data, 0, n, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Record r = new Record();
                r.pkg = o.getString("pkg");
                r.label = o.optString("label", r.pkg);
                r.icon = o.optInt("icon");
                r.versionCode = o.optInt("versionCode");
                r.versionName = o.optString("versionName", null);
                r.sourceDir = o.optString("sourceDir", null);
                r.mode = o.optInt("mode", 1);
                JSONArray users = o.getJSONArray("users");
                for (int j = 0; j < users.length(); j++) {
                    r.users.add(users.getInt(j));
                }
                records.put(r.pkg, r);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + file, e);
        }
    }

    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (Record r : records.values()) {
                JSONObject o = new JSONObject();
                o.put("pkg", r.pkg);
                o.put("label", r.label);
                o.put("icon", r.icon);
                o.put("versionCode", r.versionCode);
                o.put("versionName", r.versionName);
                o.put("sourceDir", r.sourceDir);
                o.put("mode", r.mode);
                o.put("users", new JSONArray(r.users));
                array.put(o);
            }
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
                out.write(array.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + FILE_NAME, e);
        }
    }
}
