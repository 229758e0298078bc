// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/** Answer of the environment check. */
public class IsEnvReadyResult {

    private final Status status;

    public IsEnvReadyResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
