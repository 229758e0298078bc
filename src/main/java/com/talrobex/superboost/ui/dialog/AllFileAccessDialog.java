/*
 * Shows a prompt asking the user to grant all-file access, built entirely in the constructor from
 * a layout. Callers attach their own handlers to the "go set" button and the underlined "disagree"
 * text. They can also switch the root background between a shortcut style and a normal style. The
 * dialog never dismisses itself on either click.
 */
package com.talrobex.superboost.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;

public class AllFileAccessDialog extends Dialog {
    LinearLayout rootLayout;
    TextView disagreeText;
    Button goSetButton;
    private Activity activity;

    public AllFileAccessDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        initViews(activity);
    }

    private void initViews(Activity activity) {
        this.activity = activity;
        Window window = getWindow();
        if (window != null) {
            // The title feature must be requested before setContentView runs further down in
            // initViews, or the window throws. The transparent background lets the layout's own
            // drawable give the dialog its shape.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Taps outside are ignored, but the back key still cancels because cancelable stays true.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.activity_all_file_access_permission);
        disagreeText = findViewById(R.id.disagree);
        goSetButton = findViewById(R.id.go_set);
        rootLayout = findViewById(R.id.l_layout);
        disagreeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置文字下划线
    }


    public void setGoSetListener(View.OnClickListener listener) {
        goSetButton.setOnClickListener(listener);
    }

    /**
     * true picks the shortcut background and false the normal one. It works any time after
     * construction, since rootLayout is looked up in initViews.
     */
    public void setShortcutStyle(boolean shortcut) {
        if (shortcut) {
            rootLayout.setBackgroundResource(R.drawable.bg_shortcut_permission_access_file);
        } else {
            rootLayout.setBackgroundResource(R.drawable.bg_permission_access_file);
        }
    }

    public void setDisagreeListener(View.OnClickListener listener) {
        disagreeText.setOnClickListener(listener);
    }
}
