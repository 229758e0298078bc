package com.talrobex.superboost.ui.widget.placeholderview.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.e0;

public interface PlaceHolderApi {

    /**
     * 占位图显示成功
     */
    interface PlaceHolderCallback {
        /**
         * Called after the view is added and onAttach has run, once per matching placeholder.
         */
        void onShown(@NonNull View placeholder);
    }
    /**
     * clear removes placeholders but keeps the wrapper; restoreOriginal puts the original view
     * back in its parent.
     */
    @e0
    void hidePlaceHolder(@NonNull Class<? extends PlaceHolder> type);
    @e0
    void showPlaceHolder(@NonNull Class<? extends PlaceHolder> type, @Nullable PlaceHolderCallback callback);
    @e0
    void showPlaceHolder(@NonNull Class<? extends PlaceHolder> type);
    @e0
    void clear();
    @e0
    void restoreOriginal();
}
