// Stands in for the virtualisation engine (com.elrozo.virtual): runtime facts.
package com.elrozo.virtual.client.n;

import android.os.Build;

/** Runtime facts of the engine. */
public class f_2 {

    /** is64bit: the device runs a 64-bit ABI. */
    public static boolean e() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
