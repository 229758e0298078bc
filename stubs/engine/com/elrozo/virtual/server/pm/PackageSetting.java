// Stands in for the virtualisation engine (com.elrozo.virtual): the install record of a package.
package com.elrozo.virtual.server.pm;

import com.elrozo.virtual.client.n.f_2;

/** Install record of a package as the app reads it. */
public class PackageSetting {
    /** 0 = copy apk, otherwise clone apk (host APK). */
    public int d;
    /** 2 = runs 64-bit; 0/1 = 32-bit modes. */
    public int f;
    /** The install matches the runtime's ABI. */
    public boolean i = true;
    private final String apkPath;

    public PackageSetting(CloneRecords.Record r) {
        d = r.mode;
        f = f_2.e() ? 2 : 1;
        apkPath = r.sourceDir;
    }

    /** Runs via the 32-bit plugin: never in the stand-in. */
    public boolean g() {
        return false;
    }

    /** The APK path used to run it. */
    public String a(boolean plugin) {
        return apkPath;
    }
}
