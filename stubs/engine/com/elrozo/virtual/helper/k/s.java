// Stands in for the virtualisation engine (com.elrozo.virtual): its log helper.
package com.elrozo.virtual.helper.k;

import android.util.Log;

/** The engine's log (VLog). */
public class s {

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }
}
