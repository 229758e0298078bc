// Stands in for the virtualisation engine (com.elrozo.virtual): the 32-bit plugin bridge.
package com.elrozo.virtual.server.bit64;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/** Bridge to the 32-bit plugin; the stand-in has no plugin, so it sees no tasks. */
public class V32BitPluginHelper {

    public static List<ActivityManager.RunningTaskInfo> b(int max) {
        return new ArrayList<>();
    }
}
