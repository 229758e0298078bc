// Stands in for the virtualisation engine (com.elrozo.virtual): engine-wide constants.
package com.elrozo.virtual;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Engine-wide constants. */
public class c_2 {
    /** Packages the engine does not clone on their own: Google services and the engine's plugins. */
    public static Set<String> c = new HashSet<>(Arrays.asList("com.google.android.gms",
            "com.google.android.gsf", "com.talrobex.superboost.addon.arm32", "com.talrobex.superboot.addon.arm64"));
}
