// Stands in for the virtualisation engine (com.elrozo.virtual): its native part.
package com.elrozo.virtual.client;

/** The engine's native calls; the stand-in has no native library. */
public class NativeEngine {

    public static void bypassHiddenAPIEnforcementPolicyIfNeeded() {
    }
}
