/*
 * Lock screen with a FingerprintLockView header. Its verify results arrive here and go on to the
 * base class as fingerprint results (type 3).
 */
package com.talrobex.superboost.ui.activity.lock;

import android.widget.FrameLayout;

import com.talrobex.superboost.applock.g.LockPresenter;

/**
 * The verify screen registered in LockConfig: the lock with the fingerprint header
 * (FingerprintLockView).
 */
public class AppLockVerifyActivity extends BaseLockVerifyActivity implements FingerprintLockView.VerifyListener {

    @Override
    protected LockPresenter createPresenter(FrameLayout root, String packageName) {
        return new FingerprintLockView(this, root, packageName, this);
    }

    @Override
    public void onVerifySuccess() {
        onResult(3, 3);
    }

    @Override
    public void onVerifyFailure() {
        // The message is null: type 3 makes the base class show its own error icon and text
        // instead.
        onResultWithMessage(3, 3, null);
    }
}
