/*
 * Caches the child views of one app-lock settings row and fills them from an AppLockItem; the
 * adapter creates one holder per inflated row and calls bind each time the row is reused, so bind
 * has to set every view's state from the item alone.
 */
package com.talrobex.superboost.applock.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.i.AppLockItem;

public class AppLockItemHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    public CheckBox checkBox;
    private ImageView arrowView;
    private TextView textView;

    View itemView;

    public AppLockItemHolder(View itemView) {
        this.itemView = itemView;
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        detailView = (TextView) itemView.findViewById(R.id.tv_detail);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        textView = (TextView) itemView.findViewById(R.id.tv_text);
    }

    /**
     * A recycled row may last have shown another type, so each branch sets the visibility of all
     * three trailing views rather than only the one it shows.
     */
    public void bind(AppLockItem item) {
        titleView.setText(item.title);
        if (TextUtils.isEmpty(item.detail)) {
            detailView.setVisibility(View.GONE);
        } else {
            detailView.setText(item.detail);
            detailView.setVisibility(View.VISIBLE);
        }

        // type 1 shows the checkbox, type 2 the arrow, anything else the text
        if (item.type == 1) {
            checkBox.setChecked(item.checked);
            checkBox.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else if (item.type == 2) {
            // INVISIBLE hides the checkbox but keeps its space in the layout; the checked state is
            // not touched in this branch.
            checkBox.setVisibility(View.INVISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(item.text);
            textView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the box on screen; item.checked is not updated, so the next bind restores the
     * item's value.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
