/*
 * Declares the main-thread operations for swapping placeholder views in and out over a wrapped
 * content view. Each placeholder is chosen by its class, and an optional callback receives the
 * placeholder view once it is shown.
 */
package com.talrobex.superboost.ui.widget.placeholderview.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;

public interface PlaceHolderApi {

    /**
     * 占位图显示成功
     */
    interface PlaceHolderCallback {
        void onShown(@NonNull View placeholder);
    }
    @MainThread
    void hidePlaceHolder(@NonNull Class<? extends PlaceHolder> type);
    @MainThread
    void showPlaceHolder(@NonNull Class<? extends PlaceHolder> type, @Nullable PlaceHolderCallback callback);
    @MainThread
    void showPlaceHolder(@NonNull Class<? extends PlaceHolder> type);
    @MainThread
    void clear();
    @MainThread
    void restoreOriginal();
}
