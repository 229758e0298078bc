/*
 * Reports soft-keyboard show and hide by comparing the window's visible height on every global
 * layout pass. register builds an observer and sets its listener; the layout callback stays
 * attached to the decor view, which keeps the instance alive without a caller reference.
 */
package com.talrobex.superboost.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardObserver {

    private OnKeyboardChangeListener listener;
    private View decorView;
    /**
     * Last accepted visible height in pixels; 0 means no baseline yet.
     */
    int lastVisibleHeight;


    public KeyboardObserver(Activity activity) {
        if (activity == null) {
            // A null activity leaves the observer inert, with no view and no layout callback.
            return;
        }
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.height();

                // The first layout pass only records the baseline.
                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = visibleHeight;
                    return;
                }
                if (lastVisibleHeight == visibleHeight) {
                    return;
                }

                int diff = lastVisibleHeight - visibleHeight;
                // Changes of 200 px or less are ignored and keep the old baseline. Example:
                // baseline 1800 then 1100 gives diff 700, so onKeyboardShown(700) and baseline
                // 1100; back to 1800 gives onKeyboardHidden(700).
                if (diff > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastVisibleHeight - visibleHeight);
                    }
                    //更新上次可见高度
                    lastVisibleHeight = visibleHeight;
                } else if (visibleHeight - lastVisibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
                    }
                    //更新上次可见高度
                    lastVisibleHeight = visibleHeight;
                }

            }
        });
    }


    private void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public static void register(Activity activity, OnKeyboardChangeListener listener) {
        KeyboardObserver mKeyboardListener = new KeyboardObserver(activity);
        mKeyboardListener.setListener(listener);
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }
}
