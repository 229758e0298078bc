/*
 * Base for reusable view animations built on one nineoldandroids AnimatorSet. Subclasses add their
 * animators in initAnimators. start calls animate, which first resets the view's transform and
 * alpha, then builds the animators and applies the stored duration, interpolator and delay. It
 * then attaches a listener that forwards to the caller's AnimatorListener, targets the view and
 * starts. The setters return this for chaining and take effect on the next start.
 */
package com.talrobex.superboost.dualspace.custom;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class ViewAnimator {
    protected AnimatorSet animatorSet;
    /**
     * Default of 200 ms, applied to the whole set at each start.
     */
    protected long duration = 200;
    private long startDelay;
    private Interpolator interpolator;
    private AnimatorListener listener;
    /**
     * The wrapper currently attached to animatorSet, kept so that the next start can remove it.
     */
    private Animator.AnimatorListener forwardingListener;


    /**
     * View属性初始化
     */
    public static void resetViewProperties(View view) {
        ViewHelper.setAlpha(view, 1.0F);
        ViewHelper.setScaleX(view, 1.0F);
        ViewHelper.setScaleY(view, 1.0F);
        ViewHelper.setTranslationX(view, 0.0F);
        ViewHelper.setTranslationY(view, 0.0F);
        ViewHelper.setRotation(view, 0.0F);
        ViewHelper.setRotationY(view, 0.0F);
        ViewHelper.setRotationX(view, 0.0F);
    }

    public ViewAnimator() {
        animatorSet = new AnimatorSet();
    }

    public ViewAnimator setDuration(long duration) {

        this.duration = duration;
        return this;
    }

    protected void animate(View view) {
        // Starting from identity means each run begins at full opacity, normal scale and no offset
        // or rotation, whatever an earlier run left behind.
        resetViewProperties(view);
        initAnimators(view);
        animatorSet.setDuration(duration);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        if (startDelay > 0) {
            animatorSet.setStartDelay(startDelay);
        }
        // Drops the wrapper from the previous start before adding a new one, so a reused animator
        // notifies the listener once per event; with no listener, none is attached.
        animatorSet.removeListener(forwardingListener);
        if (listener != null) {
            animatorSet.addListener(forwardingListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        }
        animatorSet.setTarget(view);
        animatorSet.start();
    }

    public abstract void initAnimators(View view);

    public ViewAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator setListener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AnimatorListener {

        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }

    public void start(View target) {
        animate(target);
    }
}
