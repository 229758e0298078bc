package com.talrobex.superboost.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.talrobex.superboost.R;

/**
 * First-start agreement: agree and start, exit, or read the privacy policy or the terms. It cannot
 * be cancelled; every choice goes to the listener as a position: 1 agree, 2 exit, 3 privacy
 * policy, 4 terms of service.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the position of the choice the user tapped.
     */
    public interface AgreementListener {
        void onAgreementClick(int position);
    }

    private AgreementListener listener;

    public AgreementDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_term_of_server).setOnClickListener(this);
    }

    public void setAgreementListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_agree) {
            listener.onAgreementClick(1);
        } else if (id == R.id.tv_exit) {
            listener.onAgreementClick(2);
        } else if (id == R.id.tv_privacy_policy) {
            listener.onAgreementClick(3);
        } else if (id == R.id.tv_term_of_server) {
            listener.onAgreementClick(4);
        }
    }
}
