// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Result code of an SDK call. The stand-in has no HMS screens (login, cashier), so no status
 * carries a resolution and startResolutionForResult starts nothing.
 */
public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("no resolution for status " + statusCode);
        }
    }
}
