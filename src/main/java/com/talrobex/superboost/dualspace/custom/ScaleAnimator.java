/*
 * Scales a view from normal size to one and a half times on both axes at once, over 200 ms unless
 * setDuration changes it.
 */
package com.talrobex.superboost.dualspace.custom;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ScaleAnimator extends ViewAnimator {
    public ScaleAnimator() {
        super();
        duration = 200;
    }

    @Override
    public void initAnimators(View view) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{1f, 1.5f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{1f, 1.5f}));
    }
}
