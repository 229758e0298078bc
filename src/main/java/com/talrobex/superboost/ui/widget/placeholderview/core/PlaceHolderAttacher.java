/*
 * Detaches a view from its parent and records where it sat, returning a PlaceHolderTarget that the
 * controller uses to wrap it. For an activity, the first child of the content frame is taken. For
 * any other view, its position among its siblings is found first.
 */
package com.talrobex.superboost.ui.widget.placeholderview.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * 占位附加器
 */
public class PlaceHolderAttacher {

    /**
     * 绑定到Activity
     */
    @NonNull
    public PlaceHolderTarget attachToActivity(@NonNull Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View contentView = null;
        // -- 获取原显示内容
        if (root != null) {
            contentView = root.getChildAt(0);
            root.removeView(contentView);
        }
        return new PlaceHolderTarget(activity, root, contentView, 0);
    }

    /**
     * 绑定到具体的View
     */
    @NonNull
    public PlaceHolderTarget attachToView(@NonNull View view) {
        int index = 0;
        Context context = view.getContext();
        ViewGroup parent = (ViewGroup) view.getParent();
        int count = parent != null ? parent.getChildCount() : 0;
        // The index stays 0 when the view has no parent or is not found. The search must run
        // before removeView, because removal shifts the siblings that follow.
        for (int i = 0; i < count; i++) {
            if (parent.getChildAt(i) == view) {
                index = i;
                break;
            }
        }
        if (parent != null) {
            parent.removeView(view);
        }
        return new PlaceHolderTarget(context, parent, view, index);
    }
}
