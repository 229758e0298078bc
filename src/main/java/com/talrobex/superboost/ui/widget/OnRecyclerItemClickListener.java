/*
 * Callback for a click on a child view inside a RecyclerView item, with its position and
 * sub-position.
 */
package com.talrobex.superboost.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnRecyclerItemClickListener {
    void onItemChildClick(View view, RecyclerView.ViewHolder holder, int position, int subPosition);
}
