// Stands in for the virtualisation engine (com.elrozo.virtual): the engine keep-alive starter.
package com.elrozo.virtual.client.stub;

import android.content.Context;

/** Starts the engine's keep-alive service; the stand-in has no engine process to keep. */
public class KeepAliveService {

    public static void a(Context context) {
    }
}
