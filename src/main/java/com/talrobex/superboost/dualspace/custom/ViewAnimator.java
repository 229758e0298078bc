package com.talrobex.superboost.dualspace.custom;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Base for one-shot view animations. Subclasses add animators in initAnimators; the default
 * duration is 200ms.
 */
public abstract class ViewAnimator {
    protected b.c.a.d_2 animatorSet;
    protected long duration = 200;
    private long startDelay;
    private Interpolator interpolator;
    private AnimatorListener listener;


    /**
     * View属性初始化
     */
    public static void resetViewProperties(View view) {
        b.c.c.a_2.a(view, 1.0F);
        b.c.c.a_2.g(view, 1.0F);
        b.c.c.a_2.h(view, 1.0F);
        b.c.c.a_2.i(view, 0.0F);
        b.c.c.a_2.j(view, 0.0F);
        b.c.c.a_2.d(view, 0.0F);
        b.c.c.a_2.f(view, 0.0F);
        b.c.c.a_2.e(view, 0.0F);
    }

    public ViewAnimator() {
        animatorSet = new b.c.a.d_2();
    }

    public ViewAnimator setDuration(long duration) {

        this.duration = duration;
        return this;
    }

    protected void animate(View view) {
        // Properties go back to their defaults first, so values left by an earlier run do not
        // carry over.
        resetViewProperties(view);
        initAnimators(view);
        // The duration is applied after initAnimators, so it overrides any duration the subclass
        // set on the set.
        animatorSet.a(duration);
        if (interpolator != null) {
            animatorSet.a(interpolator);
        }
        // A zero or negative delay is ignored, and the set's own delay is left as is.
        if (startDelay > 0) {
            animatorSet.b(startDelay);
        }
        // Events are forwarded only when a listener was set before start.
        if (listener != null) {
            animatorSet.a(new b.c.a.a_2.a_3() {
                @Override
                public void a(b.c.a.a_2 animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void b(b.c.a.a_2 animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void c(b.c.a.a_2 animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void d(b.c.a.a_2 animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        }
        // The target is set last, after every animator and option is in place.
        animatorSet.a(view);
        animatorSet.k();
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

        void onAnimationStart(b.c.a.a_2 animation);

        void onAnimationEnd(b.c.a.a_2 animation);

        void onAnimationCancel(b.c.a.a_2 animation);

        void onAnimationRepeat(b.c.a.a_2 animation);
    }

    /**
     * Every call runs a fresh reset, then starts the shared animatorSet again.
     */
    public void start(View target) {
        animate(target);
    }
}
