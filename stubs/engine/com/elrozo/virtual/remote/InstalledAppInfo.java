// Stands in for the virtualisation engine (com.elrozo.virtual): an installed-app entry.
package com.elrozo.virtual.remote;

/** One clone installed in a virtual user. */
public class InstalledAppInfo {
    /** Package name. */
    public String a;
    /** Virtual user id. */
    public int b;

    public InstalledAppInfo(String pkg, int userId) {
        a = pkg;
        b = userId;
    }
}
