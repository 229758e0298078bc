// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;

/** Entry point: hands out the stand-in client, which answers unpaid (see {@link IapStandIn}). */
public class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return IapStandIn.CLIENT;
    }

    public static IapClient getIapClient(Context context) {
        return IapStandIn.CLIENT;
    }
}
