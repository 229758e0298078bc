/*
 * A RelativeLayout that inflates the junk-clean layout and plays the cleaning animation on it.
 * showContainer scales the central layout up from nothing, and when that finishes it spins two
 * icons in opposite directions without end. startCleaning adds four icon views and sends each one
 * flying again and again from a screen edge toward a point near the centre, fading as it goes,
 * with the four starts staggered. Each flight's end listener starts the same flight again with the
 * next of six drawables, until stopAnimations sets a flag that blocks the next start and clears
 * the spins. setScanItemText updates the scan text while cleaning runs, and setCleanTips hides
 * that text and centres the final tip.
 */
package com.talrobex.superboost.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.framework.util.DensityUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.util.inject.ViewInject;
import com.talrobex.superboost.util.inject.ViewInjector;

import java.util.Random;

/**
 * 垃圾清理动画容器view
 */
public class JunkCleanContainer extends RelativeLayout {

    /**
     * 清理动画view
     */
    @ViewInject(R.id.rl_junk_clean)
    RelativeLayout junkCleanLayout;

    /**
     * 扫描项文案
     */
    @ViewInject(R.id.tv_scan_item)
    TextView scanItemView;

    /**
     * 清理提示文案
     */
    @ViewInject(R.id.tv_clean_tips)
    TextView cleanTipsView;

    /**
     * 清理动画中的图标, 绕中心逆时针旋转
     */
    @ViewInject(R.id.iv_junk_clean_2)
    ImageView junkIconSecond;

    /**
     * 清理动画中的图标, 绕中心顺时针旋转
     */
    @ViewInject(R.id.iv_junk_clean_3)
    ImageView junkIconThird;

    private Context context;

    /**
     * Checked by startTrashAnimation before every flight; once stopAnimations sets it, nothing
     * here clears it, so the flight loops do not resume.
     */
    private boolean animationStopped = false;

    /**
     * Read once when the view is constructed, from the application context; the flight start
     * points and the target below derive from it.
     */
    int screenWidth = DensityUtils.getScreenWidth(SuperBoostApplication.getAppContext());

    int screenHeight = DensityUtils.getScreenHeight(SuperBoostApplication.getAppContext());

    /**
     * Flight target x, measured from the icon's own layout position: for example, a width of 1080
     * gives 1080 / 2 - 100 = 440.
     */
    int endX = screenWidth / 2 - 100;

    /**
     * Flight target y, measured the same way: for example, a height of 1920 gives 860.
     */
    int endY = screenHeight / 2 - 100;

    /**
     * Advanced on each drawable fetch so that successive flights cycle through trashDrawableIds.
     */
    int trashIndex = 0;

    int[] trashDrawableIds = new int[]{
            R.drawable.lj_icon_cl,
            R.drawable.lj_icon_ad,
            R.drawable.lj_icon_dwj,
            R.drawable.lj_icon_hc,
            R.drawable.lj_icon_nc,
            R.drawable.lj_icon_xt
    };

    /**
     * Passes null attrs so that inflation and view injection happen only in the two-argument
     * constructor.
     */
    public JunkCleanContainer(Context context) {
        this(context, null);
    }

    private Drawable getTrashDrawable() {
        // The modulo 6 matches the six array entries; for example, the seventh fetch (index 6)
        // wraps back to the first drawable.
        return getResources().getDrawable(trashDrawableIds[(trashIndex++) % 6]);
    }

    /**
     * Lets a flight hand control back to the method that started it, which uses it to start the
     * same flight again.
     */
    public interface AnimationEndCallback {
        void onFinished();
    }

    /**
     * Does nothing once stopped, which is what breaks each loop. Otherwise it runs a 1000 ms
     * decelerating move and, in parallel, a 1000 ms alpha fade from 1 to 0, so the icon reaches
     * the target invisible. The next flight's fade starts again from alpha 1.
     */
    private void startTrashAnimation(Animation animation, final ImageView icon, final AnimationEndCallback callback) {
        if (animationStopped) {
            return;
        }
        icon.setImageDrawable(getTrashDrawable());
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs when the move ends; the callbacks in this class start the next flight from
                // here.
                callback.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        icon.startAnimation(animation);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(icon, PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    private void animateFromLeft(final ImageView icon) {
        // Starts at the left edge (x 0) at a random y in [0, screenHeight); Random.nextInt needs
        // screenHeight above zero.
        TranslateAnimation anim = new TranslateAnimation(0, endX, new Random().nextInt(screenHeight), endY);
        startTrashAnimation(anim, icon, new AnimationEndCallback() {
            @Override
            public void onFinished() {
                animateFromLeft(icon);
            }
        });
    }

    private void animateFromRight(final ImageView icon) {
        // The flight starts at the right edge (screen width) at a random
        // height.
        TranslateAnimation anim = new TranslateAnimation(screenWidth, endX, new Random().nextInt(screenHeight), endY);
        startTrashAnimation(anim, icon, new AnimationEndCallback() {
            @Override
            public void onFinished() {
                animateFromRight(icon);
            }
        });
    }

    private void animateFallFromLeft(final ImageView icon) {
        // Starts on the bottom edge (y screenHeight) at a random x in [0, screenWidth).
        TranslateAnimation anim = new TranslateAnimation(new Random().nextInt(screenWidth), endX, screenHeight, endY);
        startTrashAnimation(anim, icon, new AnimationEndCallback() {
            @Override
            public void onFinished() {
                animateFallFromLeft(icon);
            }
        });
    }

    private void animateFromTop(final ImageView icon) {
        // Starts on the top edge (y 0) at a random x.
        TranslateAnimation anim = new TranslateAnimation(new Random().nextInt(screenWidth), endX, 0, endY);
        startTrashAnimation(anim, icon, new AnimationEndCallback() {
            @Override
            public void onFinished() {
                animateFromTop(icon);
            }
        });
    }

    /**
     * Builds a 70dp square icon and adds it with no layout rules, so it sits at the container's
     * top-left; the flight offsets are applied from there. Each call adds another child view.
     */
    private ImageView createIconView() {
        ImageView imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(DensityUtils.dpToPx(context, 70f), DensityUtils.dpToPx(context, 70f));
        imageView.setLayoutParams(params);
        addView(imageView);
        return imageView;
    }

    public JunkCleanContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.junk_clean_anim_layout, this);
        // Must follow the inflate, because the annotated fields are looked up in the inflated view
        // tree.
        ViewInjector.inject(this);
    }

    /**
     * 显示容器，包含容器中的view缩放显示的动画
     */
    public void showContainer() {
        setVisibility(View.VISIBLE);
        // Pivot type 1 with 0.5 on both axes spins the icon about its own centre; the angle runs
        // to -359, counterclockwise, once every 1000 ms, restarting without end.
        RotateAnimation rotateAnim2 = new RotateAnimation(0, -359, 1, 0.5f, 1, 0.5f);
        rotateAnim2.setDuration(1000);
        rotateAnim2.setRepeatCount(Animation.INFINITE);
        rotateAnim2.setRepeatMode(Animation.RESTART);
        rotateAnim2.setInterpolator(new LinearInterpolator());
        // Same setup as rotateAnim2 but clockwise.
        RotateAnimation rotateAnim3 = new RotateAnimation(0, 359, 1, 0.5f, 1, 0.5f);
        rotateAnim3.setDuration(1000);
        rotateAnim3.setRepeatCount(Animation.INFINITE);
        rotateAnim3.setRepeatMode(Animation.RESTART);
        rotateAnim3.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(junkCleanLayout,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The spins start only after the 500 ms scale-in has ended, so the icons do not
                // rotate while the layout is still growing.
                junkIconSecond.startAnimation(rotateAnim2);
                junkIconThird.startAnimation(rotateAnim3);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    public void startCleaning() {
        // Each call adds four more icon views, so calling it twice leaves eight icons flying.
        ImageView icon1 = createIconView();
        ImageView icon2 = createIconView();
        ImageView icon3 = createIconView();
        ImageView icon4 = createIconView();

        animateFromLeft(icon1);
        // The other three flights start 200, 400 and 600 ms later, so the icons do not arrive
        // together.
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateFallFromLeft(icon2);
            }
        }, 200);
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateFromRight(icon3);
            }
        }, 400);
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateFromTop(icon4);
            }
        }, 600);
    }

    /**
     * 结束动画，当清理完成时调用
     */
    public void stopAnimations() {
        // Only blocks the next restart; flights and fades already under way still run to their
        // end.
        animationStopped = true;
        // 清理完成后清除图标旋转效果
        junkIconSecond.clearAnimation();
        junkIconThird.clearAnimation();
    }

    /**
     * 清理结束时显示清理提示文案
     * @param tips 提示文字
     */
    public void setCleanTips(String tips) {
        // GONE also frees the scan text's space in the layout.
        scanItemView.setVisibility(View.GONE);
        cleanTipsView.setGravity(Gravity.CENTER);
        // The fresh wrap-content params with CENTER_IN_PARENT replace whatever rules the inflated
        // layout gave the tip view.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        cleanTipsView.setLayoutParams(params);
        cleanTipsView.setText(tips);
    }

    /**
     * 设置扫描项文案
     *
     * @param text 内容文本
     */
    public void setScanItemText(String text) {
        scanItemView.setText(text);
    }
}
