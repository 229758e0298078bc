package com.talrobex.superboost.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * A spinner shown while a request runs; it cannot be cancelled by the user.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
