/*
 * Builds a cancelable dialog offering to install a 64-bit plugin, with a close icon, a description
 * and an install button whose handlers the caller supplies. setDescription formats an app name
 * into the description string. The appName field, with its getter and setter, is kept separately
 * and is not read by setDescription.
 */
package com.talrobex.superboost.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;

public class Install64BitPluginDialog extends BaseDialog {

    private Context context;
    private TextView closeIcon;
    private TextView descText;
    private Button installButton;
    private String appName;

    public Install64BitPluginDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    private void initViews(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_install_64_bit_plugin);

        closeIcon = findViewById(R.id.iv_close);
        descText = findViewById(R.id.tv_desc);
        installButton = findViewById(R.id.btn_install);

        // The back key dismisses the dialog; taps outside do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    /**
     * A null or empty name becomes "app" before formatting, so the sentence always has a name in
     * its slot. For example, passing "" yields the description with "app" in place of the name.
     */
    public void setDescription(String appName) {
        if (TextUtils.isEmpty(appName)) {
            appName = "app";
        }
        String fullDesc = String.format(context.getString(R.string.install_64_bit_plugin_desc), appName);
        descText.setText(fullDesc);
    }

    public void setInstallListener(View.OnClickListener listener) {
        installButton.setOnClickListener(listener);
    }
}
