/*
 * Holds where a view was detached from: its context, former parent, the view itself and its child
 * index there. The controller uses these to wrap the view and later put it back in the same slot.
 * Parent and view may be null.
 */
package com.talrobex.superboost.ui.widget.placeholderview.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 占位view包装类
 */
public class PlaceHolderTarget {
    private Context context;
    private ViewGroup parent;
    private View view;
    private int index;

    public PlaceHolderTarget(@NonNull Context context, @Nullable ViewGroup parent, @Nullable View view, int index) {
        this.context = context;
        this.parent = parent;
        this.view = view;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @Nullable
    public View getView() {
        return view;
    }

    @Nullable
    public ViewGroup getParent() {
        return parent;
    }

}
