/*
 * Receives integer unlock results, optionally with a message, and error codes with text.
 */
package com.talrobex.superboost.applock.g;

public interface LockEventListener {

    void onResult(int unlockSuccess, int pwdType);

    void onResultWithMessage(int unlockSuccess, int pwdType, String message);

    void onError(int errorCode, CharSequence errString);
}
