// Stands in for the virtualisation engine (com.elrozo.virtual): the guest-process client.
package com.elrozo.virtual.client;

/** The guest-process client (VClient). The stand-in runs no guest process, so get() is null. */
public class k {

    public static k get() {
        return null;
    }

    public String getCurrentPackage() {
        return null;
    }

    public String getCurrentPackageVersion() {
        return null;
    }
}
