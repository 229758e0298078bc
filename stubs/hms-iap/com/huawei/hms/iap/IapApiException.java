// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

/** Failure of an IAP call, carrying the SDK status code. */
public class IapApiException extends Exception {

    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode() + ": in-app purchase is not available");
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
