// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the ads stand-in. Every ad fills at once with a plain placeholder labelled as an
 * ad; only a test's own call to {@link #setNoFill(boolean)} makes loads answer "no fill".
 */
public class HwAds {

    /** Stand-in only: the error code a load reports when there is no fill. */
    public static final int ERROR_NO_AD = 3;

    private static volatile boolean noFill;

    public static void init(Context context) {
        // Nothing to set up: the stand-in fills from itself.
    }

    /**
     * Stand-in only, for a test's own call: true makes every later load report no fill.
     */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    /** Stand-in only: whether loads fill (read by the banner and splash views). */
    public static boolean hasFill() {
        return !noFill;
    }

    /**
     * Stand-in only: runs a load result on the main thread after the calling load returns, as the
     * SDK does.
     */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
