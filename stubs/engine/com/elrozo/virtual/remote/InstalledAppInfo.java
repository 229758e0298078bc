// Stands in for the virtualisation engine (com.elrozo.virtual): an installed-app entry.
package com.elrozo.virtual.remote;

/** One clone installed in a virtual user. */
public class InstalledAppInfo {
    /** Package name. */
    public String a;

    public InstalledAppInfo(String pkg) {
        a = pkg;
    }
}
