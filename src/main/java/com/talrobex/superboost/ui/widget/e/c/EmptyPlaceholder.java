/*
 * Placeholder for an empty state: it supplies the placeholder_empty layout resource and leaves the
 * view-created, attach and detach hooks empty, so it shows the layout as it is.
 */
package com.talrobex.superboost.ui.widget.e.c;

import android.content.Context;
import android.view.View;

import com.talrobex.superboost.R;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolder;

public class EmptyPlaceholder extends PlaceHolder {

    @Override
    public int onCreateView() {
        return R.layout.placeholder_empty;
    }

    @Override
    public void onViewCreate(Context context, View view) {
        // Custom View Create
    }

    @Override
    public void onAttach() {
        // Attach to target view.
    }

    @Override
    public void onDetach() {
        // Detach from target view.
    }
}
