/*
 * A settings row with an on/off switch, shown through the selected state of the right-hand icon. A
 * tap on the icon first tells the listener the new state, then flips the icon, unless automatic
 * switching is off; in that case the caller must call setChecked.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talrobex.superboost.R;

public class ItemSettingSwitcher extends ItemSettingView implements View.OnClickListener {
    private boolean autoSwitch = true;

    private SwitchListener switchListener;

    public ItemSettingSwitcher(Context context) {
        super(context);
    }

    public ItemSettingSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSettingSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // Runs from the base constructor before this class's field initializers, and overwrites
        // any description and icon given in XML.
        super.initView(context, attrs);
        setRightIcon(R.drawable.selector_switch_pw);
        setDesc(R.string.item_lock_mode_at_screen_off);
        iconView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iconView) {
            if (switchListener != null) {
                // Example: with the icon unselected, the listener gets true, then the icon becomes
                // selected.
                switchListener.onSwitchChanged(this, !iconView.isSelected());
            }
            if (autoSwitch) {
                iconView.setSelected(!iconView.isSelected());
            }
        }
    }

    public void setChecked(boolean isChecked) {
        iconView.setSelected(isChecked);
    }

    public void setOnSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    public void setSwitchAuto(boolean auto) {
        autoSwitch = auto;
    }

    public interface SwitchListener {
        void onSwitchChanged(ItemSettingSwitcher buttonView, boolean isChecked);
    }
}
