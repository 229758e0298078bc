package com.talrobex.superboost.applock.h;

import android.content.Context;

public class FingerprintHelper {

    private androidx.core.d.b.a_2 authManager;
    private androidx.core.i.b_2 cancellationSignal;

    private FingerprintHelper() {
    }

    /**
     * The instance is built on the first getInstance() call, and JVM class initialization makes
     * that thread-safe.
     */
    private static class Holder {
        static final FingerprintHelper INSTANCE = new FingerprintHelper();
    };

    public static FingerprintHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Only the first call creates authManager, and later contexts are ignored. Every other method
     * needs this to have run first.
     */
    public void init(Context context) {
        if (authManager == null) {
            authManager = androidx.core.d.b.a_2.a(context);
        }
    }

    /**
     * 判断是否硬件上支持指纹检测
     */
    public boolean isHardwareDetected() {
        return authManager.a();
    }

    /**
     * 是否已经录入过至少一个指纹。
     */
    public boolean hasEnrolledFingerprints() {
        return authManager.b();
    }

    /**
     * 硬件支持指纹，并且已经录入过指纹。
     */
    public boolean isFingerprintAvailable() {
        return authManager.b() && authManager.a();
    }

    public void authenticate(androidx.core.d.b.a_2.b_2 callback) {

        if (callback == null) {
            throw new IllegalArgumentException("AuthenticationCallback is null");
        }

        if (authManager == null) {
            throw new IllegalStateException("must call init before");
        }


        // Each call replaces the stored signal, so cancel() only reaches the most recent
        // authentication.
        cancellationSignal = new androidx.core.i.b_2();
        authManager.a(null, 0, cancellationSignal, callback, null);
    }

    public void cancel() {
        // Once the field is cleared, further calls do nothing.
        if (cancellationSignal != null && !cancellationSignal.c()) {
            cancellationSignal.a();
            cancellationSignal = null;
        }
    }


}
