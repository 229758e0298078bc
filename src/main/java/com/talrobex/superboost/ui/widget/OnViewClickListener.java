/*
 * Callback reporting a clicked view together with its child index.
 */
package com.talrobex.superboost.ui.widget;

import android.view.View;

public interface OnViewClickListener {

    void onViewClick(View view, int childIndex);
}
