package com.talrobex.superboost.util.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds one item type of a {@link com.talrobex.superboost.util.multitype.MultiTypeAdapter}: it
 * creates the row's view holder and fills it with an item.
 *
 * @param <T>  the item class this binder is registered for
 * @param <VH> the row's view holder
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> {

    /** Called by the owning adapter, which lives in another package. */
    @NonNull
    public final VH createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return onCreateViewHolder(inflater, parent);
    }

    /** Called by the owning adapter, which lives in another package. */
    public final void bindViewHolder(@NonNull VH holder, @NonNull T item) {
        onBindViewHolder(holder, item);
    }

    @NonNull
    protected abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    protected abstract void onBindViewHolder(@NonNull VH holder, @NonNull T item);
}
