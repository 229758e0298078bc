package com.talrobex.superboost.ui.widget.e;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.CheckResult;
import androidx.fragment.app.Fragment;

import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolderController;

/**
 * Attaches placeholders to an Activity, a Fragment or a View. The returned controller is then used
 * to show and hide them.
 */
public interface PlaceholderProvider {

    /**
     * Bind to an Activity.
     *
     * @return PlaceHolderController instance for config and show/hide placeholders.
     */
    @NonNull
    @CheckResult
    PlaceHolderController bind(@NonNull Activity activity);

    /**
     * Bind to a Fragment.
     *
     * @return PlaceHolderController instance for config and show/hide placeholders.
     */
    @NonNull
    @CheckResult
    PlaceHolderController bind(@NonNull Fragment fragment);

    /**
     * Bind to a View.
     *
     * @return PlaceHolderController instance for config and show/hide placeholders.
     */
    @NonNull
    @CheckResult
    PlaceHolderController bind(@NonNull View view);

}
