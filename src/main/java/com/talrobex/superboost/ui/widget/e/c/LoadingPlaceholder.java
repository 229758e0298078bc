/*
 * Loading placeholder that uses the placeholder_loading layout, takes taps so they do not pass
 * through, and spins its iv_loading image while attached. onViewCreate must run before onAttach,
 * because onAttach uses the image view found there without a null check. onDetach clears the
 * animation and also copes with the view never having been found.
 */
package com.talrobex.superboost.ui.widget.e.c;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talrobex.superboost.R;
import com.talrobex.superboost.ui.widget.placeholderview.core.PlaceHolder;
import com.talrobex.superboost.util.AnimationUtils;

public class LoadingPlaceholder extends PlaceHolder {

    private ImageView mIvLoading;

    @Override
    public int onCreateView() {
        return R.layout.placeholder_loading;
    }

    @Override
    public void onViewCreate(Context context, View view) {
        // Custom View Create
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no-op
            }
        });
        // Kept in a field so onAttach and onDetach start and stop the animation on the same view.
        mIvLoading = view.findViewById(R.id.iv_loading);

    }

    @Override
    public void onAttach() {
        // Attach to target view.
        mIvLoading.startAnimation(AnimationUtils.createRotateAnimation());

    }

    @Override
    public void onDetach() {
        // Detach from target view.

        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
        }
    }
}
