/*
 * A settings row with a title, an optional description and a right-hand icon, all inflated from
 * one layout. Each constructor ends in initView, which subclasses override to add to or replace
 * the values from XML attributes. The setters then write straight to the cached child views.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.talrobex.superboost.R;

public class ItemSettingView extends RelativeLayout {
    /**
     * Protected so that subclasses overriding initView can reach the child views after calling
     * super.initView.
     */
    protected TextView titleView;
    protected TextView descView;
    protected ImageView iconView;

    public ItemSettingView(Context context) {
        this(context, null);
    }

    public ItemSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_setting, this);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        iconView = findViewById(R.id.iv_right);

        // Views built in code pass no attributes and keep the layout's own texts and icon. A
        // missing attribute reads as null, which hides the description and clears the icon.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingView);
            setTitle(a.getString(1));
            setDesc(a.getString(0));
            setRightIcon(a.getDrawable(2));
            a.recycle();
        }
    }

    public void setDesc(CharSequence desc) {
        // Null or empty text hides the description line instead of leaving a blank gap.
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }
    }

    public void setDesc(@StringRes int resId) {
        setDesc(getContext().getResources().getText(resId));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_CCCCCC));
        }
    }

    public void setRightIcon(@DrawableRes int resId) {
        setRightIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setRightIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getResources().getText(resId));
    }
}
