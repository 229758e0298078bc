package com.talrobex.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The framework's base image view (an AppCompatImageView); CircularImageView draws on it.
 */
public class LDImageView extends AppCompatImageView {

    public LDImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
