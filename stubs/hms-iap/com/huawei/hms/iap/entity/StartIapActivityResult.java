// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap.entity;

import android.content.Context;
import android.content.Intent;

/** Answer of a subscription-screen request: the screen to start. */
public class StartIapActivityResult {

    private final Intent intent;

    public StartIapActivityResult(Intent intent) {
        this.intent = intent;
    }

    public void startActivity(Context context) {
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
