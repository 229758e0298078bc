// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

/**
 * Reads the result of the HMS account login screen. The stand-in has no HMS account, so the answer
 * is always "not logged in", whatever the intent holds.
 */
public class IapClientHelper {

    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent intent) {
        return OrderStatusCode.ORDER_HWID_NOT_LOGIN;
    }

    public static int parseAccountFlagFromIntent(Intent intent) {
        return 0;
    }
}
