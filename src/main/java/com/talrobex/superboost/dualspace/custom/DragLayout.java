/*
 * Lets the user drag the child with id fl_native_banner_drag and snaps it to one of two resting
 * tops when released. ViewDragHelper owns the gesture: onInterceptTouchEvent and onTouchEvent feed
 * it events, and the callback limits where the child may go. computeScroll advances the settle
 * animation that smoothSlideViewTo starts. collapsed records which rest the view is in,
 * StretchListener hears each snap, and collapse() sends a raised view back down.
 */
package com.talrobex.superboost.dualspace.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;

public class DragLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    private FrameLayout dragView;

    /**
     * True after a snap to the bottom-aligned top, when onStretched fires; false after a snap to
     * the lower top.
     */
    private boolean collapsed = false;

    private StretchListener stretchListener;

    /**
     * Stored on release and reused by collapse(), which acts only once a release has set collapsed
     * to true, so the height is always stored by then.
     */
    private int dragViewHeight = 0;

    public DragLayout(Context context) {
        super(context);
        initDragHelper();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each call moves the view one step; invalidating schedules the next frame, and without it
        // the smooth slides would stop after one step.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = (FrameLayout) findViewById(R.id.fl_native_banner_drag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    public void setStrechListener(StretchListener listener) {
        this.stretchListener = listener;
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            @Override
            public int clampViewPositionHorizontal(View child, int top, int dy) {
                // Keeps the child's left between the left padding and the point where its right
                // edge meets this layout's right edge.
                if (getPaddingLeft() > top) {
                    return getPaddingLeft();
                }

                return getWidth() - child.getWidth() < top ? getWidth() - child.getWidth() : top;
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == dragView;
            }


            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The top cannot go above getHeight() minus the child's height, where the child's
                // bottom meets this layout's bottom; dragging lower is not limited.
                return top < getHeight() - child.getHeight() ? getHeight() - child.getHeight() : top;
            }


            @Override
            public void onViewReleased(View releasedChild, float abscissa, float ordinate) {

                if (releasedChild == dragView) {
                    int left = releasedChild.getTop();
                    dragViewHeight = releasedChild.getHeight();

                    // Compares how far the top sits below the bottom-aligned position with 100 dp.
                    // Example: layout 1000 px, child 400 px, released at top 650 gives 650 minus
                    // 600, which is 50; if 100 dp is more than 50 px, the child slides up to top
                    // 600.
                    if (left - (getHeight() - dragViewHeight) < DensityUtils.dp2px(SuperBoostApplication.getInstance(), 100.0F)) {
                        collapsed = true;
                        //放置到显示屏中的起始位置
                        dragHelper.smoothSlideViewTo(dragView, dragView.getLeft(), getHeight() - dragViewHeight);
                        if (stretchListener != null) {
                            stretchListener.onStretched();
                        }
                    } else {
                        collapsed = false;
                        // The lower rest puts the child's top 180 dp below the bottom-aligned
                        // position, so that much of it sits past this layout's bottom edge.
                        dragHelper.smoothSlideViewTo(dragView, dragView.getLeft(), getHeight() - dragViewHeight + DensityUtils.dp2px(SuperBoostApplication.getInstance(), 180.0F));
                        if (stretchListener != null) {
                            stretchListener.onShrunk();
                        }
                    }
                    invalidate();
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return 1000;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return 1000;
            }
        });
    }

    public void collapse() {
        if (!collapsed) {
            return;
        }
        collapsed = false;
        dragHelper.smoothSlideViewTo(dragView, dragView.getLeft(), getHeight() - dragViewHeight + DensityUtils.dp2px(SuperBoostApplication.getInstance(), 180.0F));
        if (stretchListener != null) {
            stretchListener.onShrunk();
        }
        invalidate();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public interface StretchListener {
        void onStretched();

        void onShrunk();

    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }
}
