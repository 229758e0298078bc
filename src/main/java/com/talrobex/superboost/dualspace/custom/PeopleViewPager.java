/*
 * A ViewPager that remembers where each touch went down and decides from that point whether to
 * intercept.
 */
package com.talrobex.superboost.dualspace.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PeopleViewPager extends ViewPager {
    private float downX;
    private float downY;

    public PeopleViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Prints the coordinates of the previous down, because they are only updated below.
        Log.e("wangwei", "x="+downX+",y="+downY);
        // Only DOWN and UP reach the distance check, and on DOWN the distance is zero, so it
        // returns true; any other action goes to super.dispatchTouchEvent and its result is
        // returned.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return super.dispatchTouchEvent(event);
        }
        // Intercept only when the touch stays close to where it started
        return Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20;
    }

    public PeopleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
