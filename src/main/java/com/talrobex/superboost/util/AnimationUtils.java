/*
 * Builds a reusable spinner animation that turns a view one full circle per second at a constant
 * rate and restarts without end.
 */
package com.talrobex.superboost.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;

public class AnimationUtils {

    @NonNull
    public static Animation createRotateAnimation() {
        // The pivot values of 0.5 relative to the view itself put the axis at the view's centre,
        // whatever its size.
        Animation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }
}
