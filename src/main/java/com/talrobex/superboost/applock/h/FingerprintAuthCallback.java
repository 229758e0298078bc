/*
 * Adapts FingerprintManagerCompat authentication callbacks to a LockEventListener and logs each
 * event under the tag "devtag". Success and failure both report the pair 3, 3, so the listener
 * tells them apart by which method is called: onResult or onResultWithMessage. Errors pass their
 * code and text through unchanged, and help hints are only logged. With a null listener, every
 * callback only logs.
 */
package com.talrobex.superboost.applock.h;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.applock.g.LockEventListener;

public class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * May be null; each forwarding callback checks it before calling.
     */
    private LockEventListener listener;

    public FingerprintAuthCallback(LockEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        LogUtils.error("devtag", new Object[]{"onAuthenticationSucceeded"});
        if (listener != null) {
            listener.onResult(3, 3);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        LogUtils.error("devtag", new Object[]{"onAuthenticationHelp"});
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        LogUtils.error("devtag", new Object[]{"onAuthenticationError " + errorCode + errString});
        if (listener != null) {
            listener.onError(errorCode, errString);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        LogUtils.error("devtag", new Object[]{"onAuthenticationFailed"});
        if (listener != null) {
            listener.onResultWithMessage(3, 3, "onAuthenticationFailed");
        }
    }
}
