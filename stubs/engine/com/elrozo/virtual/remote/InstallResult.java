// Stands in for the virtualisation engine (com.elrozo.virtual): the result of an install.
package com.elrozo.virtual.remote;

/** Result of an install. */
public class InstallResult {
    /** Success. */
    public boolean a;
    /** Installed package name. */
    public String c;
    /** Error text. */
    public String d;
}
