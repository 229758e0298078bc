/*
 * Receives broadcasts but takes no action, because onReceive returns without reading the context
 * or intent.
 */
package com.talrobex.superboost.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BgInsertAdReceiver extends BroadcastReceiver {

    /**
     * A public no-argument constructor is what Android needs to create a receiver declared in the
     * manifest.
     */
    public BgInsertAdReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
