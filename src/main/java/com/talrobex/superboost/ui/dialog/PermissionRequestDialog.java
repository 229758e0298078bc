/*
 * Shows a fixed permission-info message with one OK button whose handler the caller supplies.
 * Neither the back key nor a tap outside closes it, so the OK handler must dismiss it.
 */
package com.talrobex.superboost.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;

public class PermissionRequestDialog extends BaseDialog {

    private Button okButton;

    public PermissionRequestDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_permission_request_info);
        okButton = findViewById(R.id.btn_ok);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
