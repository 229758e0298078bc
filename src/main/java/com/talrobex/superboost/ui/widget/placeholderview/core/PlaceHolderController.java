/*
 * Wraps a target view in a PlaceHolderLayout and forwards show, hide and clear calls to it. The
 * constructor builds the layout at once: it instantiates the configured placeholder classes, adds
 * the original view as the layout's first child, then inserts the layout into the former parent at
 * the recorded index. restoreOriginal reverses this by moving the original view back into that
 * slot with the layout's parameters. Since clear in the layout treats child 0 as the content, the
 * original view must be added before any placeholder is shown.
 */
package com.talrobex.superboost.ui.widget.placeholderview.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.superboost.ui.widget.e.PlaceholderManager;

/**
 *
 * 占位图控制类
 *
 *
 */
public class PlaceHolderController implements PlaceHolderApi {
    @NonNull
    private PlaceholderManager.Builder config;
    @NonNull
    private PlaceHolderTarget target;
    @NonNull
    private PlaceHolderLayout layout;

    public PlaceHolderController(@NonNull PlaceholderManager.Builder config, @NonNull PlaceHolderTarget target) {
        this.config = config;
        this.target = target;
        setup();
    }

    private void setup() {
        Context context = target.getContext();
        View originContentView = target.getView();
        ViewGroup parent = target.getParent();
        ViewGroup.LayoutParams lp = originContentView != null ? originContentView.getLayoutParams() : null;
        layout = new PlaceHolderLayout(context);
        layout.createPlaceHolders(config.getPlaceholders());
        // A parented view is made to fill the wrapper, while its old params go to the wrapper,
        // since they were built for the former parent's layout type.
        if (parent != null && originContentView != null) {
            layout.addView(originContentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            layout.addView(originContentView);
        }
        // -- 替换原View
        if (parent != null && originContentView != null) {
            if (lp != null) {
                parent.addView(layout, target.getIndex(), lp);
            } else {
                parent.addView(layout, target.getIndex());
            }
        }
    }

    @Override
    public void showPlaceHolder(@NonNull Class<? extends PlaceHolder> type, @Nullable PlaceHolderCallback callback) {
        layout.showPlaceHolder(type, callback);
    }

    @Override
    public void showPlaceHolder(@NonNull Class<? extends PlaceHolder> type) {
        showPlaceHolder(type, null);
    }

    @Override
    public void hidePlaceHolder(@NonNull Class<? extends PlaceHolder> type) {
        layout.hidePlaceHolder(type);
    }

    /**
     * Acts only when the target had a parent. The layout, once removed, still carries the params
     * it was added with, so the original view gets back its own size rules.
     */
    @Override
    public void restoreOriginal() {
        ViewGroup parent = target.getParent();
        View originView = target.getView();
        if (parent != null) {
            parent.removeView(layout);
            layout.removeView(originView);
            parent.addView(originView, target.getIndex(), layout.getLayoutParams());
        }
    }

    @Override
    public void clear() {
        layout.clear();
    }
}
