/*
 * Base Handler that holds its target only through a weak reference, so queued messages don't keep
 * the target reachable. Subclasses receive each message together with the live target through
 * onMessage, and messages that arrive after the target is gone are dropped.
 */
package com.talrobex.superboost.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 弱引用的Handler，防止泄露
 *
 */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> target;

    public WeakHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    public WeakHandler(T target, Looper looper) {
        super(looper);
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);

        T t = target.get();
        if (t != null) {
            onMessage(t, msg);
        }
    }

    /**
     * Receives message from handler
     *
     * @param target The target.
     * @param msg    The message.
     */
    protected abstract void onMessage(T target, Message msg);
}
