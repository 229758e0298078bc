/*
 * Mutable record of one share destination: matching keys, display data and a sort weight. The
 * weight defaults to 100, above every weight in the default table, so targets not listed there
 * sort last.
 */
package com.talrobex.superboost.share;

import android.graphics.drawable.Drawable;

public class ShareTarget {
    public String packageName;

    public String activityName;

    public Drawable icon;

    public int weight = 100;

    public String label;


    public ShareTarget() {
    }

    public ShareTarget(String packageName, int weight) {
        this.packageName = packageName;
        this.weight = weight;
    }

    public ShareTarget(String packageName, int weight, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.weight = weight;
    }
}
