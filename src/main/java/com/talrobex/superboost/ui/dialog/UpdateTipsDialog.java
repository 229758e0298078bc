/*
 * Shows update notes with update and cancel buttons, swapping the buttons for a progress bar while
 * downloading. Callers attach button listeners, then drive the view with setState, setDesc and
 * setProgress; the forceUpdate flag set by setState hides cancel and makes dismissIfAllowed do
 * nothing.
 */
package com.talrobex.superboost.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;

public class UpdateTipsDialog extends Dialog {
    private TextView descText;
    private Button updateButton;
    private Button cancelButton;
    private ProgressBar progressBar;

    private boolean forceUpdate;
    private boolean downloading;
    private Context context;

    public UpdateTipsDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView below or the platform throws; the
            // transparent background lets the layout's own shape show through.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog window takes key input focus.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        setContentView(R.layout.dialog_update_tips);
        descText = findViewById(R.id.tv_desc);
        updateButton = findViewById(R.id.btn_update);
        cancelButton = findViewById(R.id.btn_cancel);
        progressBar = findViewById(R.id.bar_progress);
        // Progress values are percentages on a 0 to 100 scale, starting empty.
        progressBar.setMax(100);

        // Lets link spans in the description text respond to taps.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
        setProgress(0);

        // Runs during construction while forceUpdate still holds its default false, so the dialog
        // starts cancelable by back press and outside touch; setState does not change these flags.
        setCancelable(!isForceUpdate());
        setCanceledOnTouchOutside(!isForceUpdate());
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void dismissIfAllowed() {
        if (!forceUpdate) {
            dismiss();
        }
    }

    public void setUpdateListener(View.OnClickListener listener) {
        updateButton.setOnClickListener(listener);
    }

    /**
     * Downloading swaps the button row for the progress bar, and forcing hides only the cancel
     * button, so a forced download shows the bar alone and a forced idle state leaves just the
     * update button.
     */
    public void setState(boolean forceUpdate, boolean downloading) {
        this.forceUpdate = forceUpdate;
        this.downloading = downloading;

        if (downloading) {
            findViewById(R.id.ll_btn_opt).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_btn_opt).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDesc(String desc) {
        descText.setText(desc);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
