/*
 * A FrameLayout that keeps the wrapped content as child 0 and stacks placeholder views above it.
 * Placeholder instances are created from classes and stored in a map keyed by their view. Showing
 * one clears every child above index 0, adds the matching view and calls onAttach, while hiding or
 * clearing calls onDetach before removal. When the layout leaves the window, every registered
 * placeholder is detached and removed, though the map entries stay.
 */
package com.talrobex.superboost.ui.widget.placeholderview.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.superboost.util.MapUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class PlaceHolderLayout extends FrameLayout {
    /**
     * 存放注册过的占位图
     */
    @NonNull
    private HashMap<View, PlaceHolder> placeHolders = new HashMap<>();
    /**
     * Detaching from the window runs detachAll, so placeholders get onDetach even if they were
     * never hidden. Attaching does nothing.
     */
    @NonNull
    private View.OnAttachStateChangeListener attachStateListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            PlaceHolderLayout.this.detachAll();
        }
    };

    private void detachAll() {
        if (!placeHolders.isEmpty()) {
            Set<View> views = placeHolders.keySet();
            for (View view : views) {
                detachPlaceHolder(view);
                removeView(view);
            }
        }
    }

    public PlaceHolderLayout(Context context) {
        this(context, null);
    }

    public PlaceHolderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceHolderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnAttachStateChangeListener(attachStateListener);

    }

    /**
     * 创建占位图集合
     */
    public void createPlaceHolders(@NonNull Collection<Class<? extends PlaceHolder>> configs) {
        // Each class needs a public no-argument constructor for newInstance. The first exception
        // ends the loop, so only the placeholders made before it stay registered.
        try {
            for (Class<? extends PlaceHolder> placeholder : configs) {
                PlaceHolder placeHolder = placeholder.newInstance();
                placeHolder.setContext(getContext());
                View view = placeHolder.getPlaceHolder();
                placeHolders.put(view, placeHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void detachPlaceHolder(View view) {
        if (view == null) {
            return;
        }
        if (placeHolders.containsKey(view)) {
            PlaceHolder placeHolder = placeHolders.get(view);
            if (placeHolder != null) {
                placeHolder.onDetach();
            }
        }
    }

    /**
     * Every instance whose exact class equals type is shown, so subclasses do not match, and the
     * callback fires once per view added. With no match, clear still removes whatever was showing.
     */
    public void showPlaceHolder(@NonNull Class<? extends PlaceHolder> type, @Nullable PlaceHolderApi.PlaceHolderCallback callback) {
        clear();
        Collection<PlaceHolder> phs = placeHolders.values();
        for (PlaceHolder ph : phs) {
            if (ph.getClass().equals(type)) {
                View find = MapUtils.findKeyByValue(placeHolders, ph);
                if (find != null) {
                    addView(find);
                    attachPlaceHolder(ph, find);
                    if (callback != null) {
                        callback.onShown(find);
                    }
                }
            }
        }
    }

    public void hidePlaceHolder(@NonNull Class<? extends PlaceHolder> type) {
        Collection<PlaceHolder> phs = placeHolders.values();
        for (PlaceHolder ph : phs) {
            if (ph.getClass().equals(type)) {
                View find = MapUtils.findKeyByValue(placeHolders, ph);
                if (find != null) {
                    detachPlaceHolder(find);
                    removeView(find);
                }
            }
        }
    }

    /**
     * Walks from the last child down to index 1 so removals don't shift indexes still to visit.
     * Child 0, the original content, is kept.
     */
    public void clear() {
        int count = getChildCount();
        // 非原目标(占位图)都要移除
        if (count > 1) {
            for (int index = count - 1; index >= 1; index--) {
                View view = getChildAt(index);
                detachPlaceHolder(view);
                removeView(view);
            }
        }
    }

    /**
     * The view was found in the map, so detachIfPresent always calls onDetach here, right before
     * onAttach. The put rewrites the same entry.
     */
    private void attachPlaceHolder(PlaceHolder placeHolder, View view) {
        detachIfPresent(view);
        placeHolders.put(view, placeHolder);
        placeHolder.onAttach();
    }

    private void detachIfPresent(View view) {
        if (placeHolders.containsKey(view)) {
            detachPlaceHolder(view);
        }
    }
}
