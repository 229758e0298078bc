// Stands in for the virtualisation engine (com.elrozo.virtual): the result of an install.
package com.elrozo.virtual.remote;

/** Result of an install. */
public class InstallResult {
    /** Success. */
    public boolean a;
    /** Error text. */
    public String d;
}
