/*
 * Asks the user to confirm turning speed mode on or off for an app. updateContent fills the title,
 * description and both button labels for one direction. Callers attach handlers to the enable and
 * cancel buttons. The dialog neither dismisses itself nor tracks which direction it is showing.
 */
package com.talrobex.superboost.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;

public class SpeedModeDialog extends Dialog {
    private TextView titleText;
    private TextView descText;
    private Button cancelButton;
    private Button enableButton;

    public SpeedModeDialog(@NonNull Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Not focusable and not cancelable: key input goes to the window behind, and the
            // dialog stays until a caller dismisses it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_speed_mode);

        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_desc);
        cancelButton = findViewById(R.id.btn_cancel);
        enableButton = findViewById(R.id.btn_enable);
        // Lets clickable spans in the description respond to taps.
        descText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * true selects the disable texts: the closing title, a description with appName formatted in,
     * and later/disable button labels. false selects the enable texts, where appName is not used,
     * with cancel/enable labels. The enable button keeps one listener in both cases, so its
     * handler has to know which direction was shown.
     */
    public void updateContent(boolean isAlreayEnable, String appName) {
        if (isAlreayEnable) {
            titleText.setText(getContext().getResources().getString(R.string.speed_mode_dialog_title_close));
            descText.setText(String.format(getContext().getResources().getString(R.string.speed_mode_dialog_desc_disable), appName));
            cancelButton.setText(getContext().getResources().getString(R.string.later));
            enableButton.setText(getContext().getResources().getString(R.string.disable));
        } else {
            titleText.setText(getContext().getResources().getString(R.string.speed_mode_dialog_title_enable));
            descText.setText(getContext().getResources().getString(R.string.speed_mode_dialog_desc_enable));
            cancelButton.setText(getContext().getResources().getString(R.string.cancel));
            enableButton.setText(getContext().getResources().getString(R.string.enable));
        }


    }

    public void setEnableListener(View.OnClickListener listener) {
        enableButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
