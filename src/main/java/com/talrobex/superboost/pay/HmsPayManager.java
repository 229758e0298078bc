/*
 * Hands out one shared PayApi, created on first use as a HuaweiPurchase behind double-checked
 * locking, and holds the request-type constants, log tag and Status-resolution helper that the pay
 * package shares.
 */
package com.talrobex.superboost.pay;

import android.app.Activity;
import android.content.IntentSender;

import com.huawei.hms.support.api.client.Status;

public class HmsPayManager {

    /**
     * Chained so the four types read 1, 2, 3 and 4.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = TYPE_1 + 1;
    public static final int TYPE_3 = TYPE_2 + 1;
    public static final int TYPE_4 = TYPE_3 + 1;


    private volatile static PayApi instance;

    public static final String TAG = "hwpay";

    private HmsPayManager() {
    }

    public static PayApi getInstance() {
        if (instance == null) {
            synchronized (HmsPayManager.class) {
                if (instance == null) {
                    instance = new HuaweiPurchase();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only when the status carries a resolution, and a SendIntentException from the launch is
     * caught with no further action.
     */
    static void startResolution(Activity activity, Status status, int requestCode) {
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException exp) {

            }
        }
    }

}
