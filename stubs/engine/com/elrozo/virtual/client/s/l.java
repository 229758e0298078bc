// Stands in for the virtualisation engine (com.elrozo.virtual): the virtual package manager.
package com.elrozo.virtual.client.s;

import android.content.pm.PackageInfo;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.CloneRecords;

/** The virtual package manager (VPackageManager), answering from the clone records. */
public class l {

    private static final l INSTANCE = new l();

    public static l f() {
        return INSTANCE;
    }

    /** getPackageInfo of the clone in the user, or null. */
    public PackageInfo c(String pkg, int flags, int userId) {
        return CloneRecords.of(VirtualCore.V().h()).packageInfo(pkg, userId);
    }

    /** getInstalledApkPath: the APK the clone runs from, or null. */
    public String a(String pkg, int flags, int userId) {
        PackageInfo info = c(pkg, flags, userId);
        return info == null ? null : info.applicationInfo.sourceDir;
    }
}
