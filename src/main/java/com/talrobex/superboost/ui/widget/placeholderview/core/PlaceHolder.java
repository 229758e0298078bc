package com.talrobex.superboost.ui.widget.placeholderview.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One kind of placeholder (loading, empty, error...). PlaceHolderLayout creates it through its
 * no-arg constructor, gives it a context and keys it on the view from getPlaceHolder(), which is
 * inflated from onCreateView() once and then kept.
 */
public abstract class PlaceHolder {
    private Context context;
    private View view;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The placeholder's view, inflated and handed to onViewCreate on the first call.
     */
    public View getPlaceHolder() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(onCreateView(), null);
            onViewCreate(context, view);
        }
        return view;
    }

    /**
     * @return the layout id of the placeholder's view
     */
    public abstract int onCreateView();

    public abstract void onViewCreate(Context context, View view);

    public abstract void onAttach();

    public abstract void onDetach();
}
