/*
 * Process-wide wrapper around FingerprintManagerCompat. init stores a manager once, the query
 * methods read hardware and enrollment state from it, and authenticate starts a scan whose
 * cancellation signal cancel later triggers. init must run before any other method, because the
 * queries dereference the manager and authenticate throws IllegalStateException without it.
 */
package com.talrobex.superboost.applock.h;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintHelper {

    private FingerprintManagerCompat authManager;
    private CancellationSignal cancellationSignal;

    private FingerprintHelper() {
    }

    /**
     * JVM class initialization builds the single instance on the first getInstance call.
     */
    private static class Holder {
        static final FingerprintHelper INSTANCE = new FingerprintHelper();
    };

    public static FingerprintHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // Later calls keep the first manager, whatever context they pass.
        if (authManager == null) {
            authManager = FingerprintManagerCompat.from(context);
        }
    }

    /**
     * 判断是否硬件上支持指纹检测
     */
    public boolean isHardwareDetected() {
        return authManager.isHardwareDetected();
    }

    /**
     * 是否已经录入过至少一个指纹。
     */
    public boolean hasEnrolledFingerprints() {
        return authManager.hasEnrolledFingerprints();
    }

    /**
     * 硬件支持指纹，并且已经录入过指纹。
     */
    public boolean isFingerprintAvailable() {
        return authManager.hasEnrolledFingerprints() && authManager.isHardwareDetected();
    }

    public void authenticate(FingerprintManagerCompat.AuthenticationCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException("AuthenticationCallback is null");
        }

        if (authManager == null) {
            throw new IllegalStateException("must call init before");
        }


        cancellationSignal = new CancellationSignal();
        // Starts a scan with no crypto object, flags 0 and no handler; the signal is stored so
        // cancel can stop it.
        authManager.authenticate(null, 0, cancellationSignal, callback, null);
    }

    public void cancel() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }


}
