/*
 * Detects touches that start outside its second child and reports them through DismissListener. On
 * ACTION_DOWN it reads that child's hit rect, in this layout's coordinates, and tests the touch
 * against it. A down outside sets outsideTouch and consumes the gesture, so the matching UP or
 * CANCEL also comes here; if that release is still outside, dismiss() is called. Touches that a
 * child handles itself never reach this method.
 */
package com.talrobex.superboost.dualspace.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AnimFrameLayout extends FrameLayout {
    /**
     * Re-read on every down, so the layout needs at least two children or getHitRect is called on
     * null.
     */
    private View touchChild;

    /**
     * Reused for every gesture; every constructor creates it through initRect before any touch can
     * arrive.
     */
    private Rect hitRect;
    private boolean outsideTouch;
    private DismissListener dismissListener;

    public AnimFrameLayout(Context context) {
        super(context);
        initRect();
    }

    private void initRect() {
        hitRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (outsideTouch) {
                    if (!containsPoint((int) event.getX(), (int) event.getY())) {
                        if (dismissListener != null) {
                            dismissListener.dismiss();
                        }
                    }
                    // Consumed even when released inside, so a gesture that began outside never
                    // reaches the framework's own click handling.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                touchChild = getChildAt(1);
                touchChild.getHitRect(hitRect);
                if (!containsPoint((int) event.getX(), (int) event.getY())) {
                    outsideTouch = true;
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private boolean containsPoint(int x, int y) {
        return hitRect.contains(x, y);
    }

    public interface DismissListener {
        void dismiss();
    }


    public AnimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRect();
    }

    public AnimFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRect();
    }
}
