// Stands in for the virtualisation engine (com.elrozo.virtual): its instrumentation hook.
package com.elrozo.virtual.client.hook.delegate;

import android.app.Activity;

/** Hooks an activity before onCreate; the stand-in hooks nothing. */
public class AppInstrumentation {

    public static void a(Activity activity) {
    }
}
