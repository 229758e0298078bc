/*
 * Passes fingerprint authentication outcomes on to a FingerprintResultListener after logging each
 * one. Errors go to onFingerprintForbidden with the system's code and message. A rejected finger
 * goes to onFailure, a match goes to onSuccess, and help messages are only logged.
 */
package com.talrobex.superboost.applock.fingerprint;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.talrobex.framework.utils.log.LogUtil;
import com.talrobex.superboost.applock.callback.FingerprintResultListener;

/**
 * 描述： fingerPrint回调
 */
public class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * May be null, since every forwarding method checks it first; a null listener leaves only the
     * logging.
     */
    private FingerprintResultListener mCallback;

    public FingerprintAuthCallback(FingerprintResultListener callback) {
        mCallback = callback;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        // The code and message are joined with no separator, so code 5 and "Canceled" log as
        // "5Canceled".
        LogUtil.debug("FingerprintAuth", "onAuthenticationError " + errMsgId + errString);

        if (mCallback != null) {
            mCallback.onFingerprintForbidden(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        LogUtil.debug("FingerprintAuth", "onAuthenticationFailed");

        if (mCallback != null) {
            // Passes the fixed pair 3, 3 with a literal message instead of any system code;
            // onSuccess receives the same pair.
            mCallback.onFailure(3, 3, "onAuthenticationFailed");
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        LogUtil.debug("FingerprintAuth", "onAuthenticationHelp");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        LogUtil.debug("FingerprintAuth", "onAuthenticationSucceeded");

        if (mCallback != null) {
            mCallback.onSuccess(3, 3);
        }
    }
}
