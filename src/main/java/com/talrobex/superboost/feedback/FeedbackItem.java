/*
 * Holds one mail-app entry for the chooser list: its label, package, icon, version and display
 * flags.
 */
package com.talrobex.superboost.feedback;

import android.graphics.drawable.Drawable;

public class FeedbackItem {
    public String title;
    public String packageName;
    public Drawable icon;
    public String version;
    public boolean visible = false;
    public boolean needsPadding;
}
