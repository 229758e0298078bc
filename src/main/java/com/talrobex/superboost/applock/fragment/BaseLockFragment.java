/*
 * Shared base for the lock-entry fragments: it takes a status and a skin flag from its arguments,
 * finds a LockEventListener in the host it is attached to, and offers notify helpers that forward
 * status changes, resets and results to that host. onAttach runs before onCreate, so the listener
 * is already set when readArguments calls notifyStatus; onDetach drops it, after which every
 * notify call does nothing. Subclasses tag each result with their own getLockType value.
 */
package com.talrobex.superboost.applock.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talrobex.superboost.applock.g.LockActionListener;
import com.talrobex.superboost.applock.g.LockEventListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseLockFragment extends Fragment {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LockStatus {
    }

    public static final int STATUS_PATTERN = 1;
    public static final int STATUS_NUMBER = 2;
    public static final int STATUS_CONFIRM = 3;

    protected static final String KEY_SUPPORT_SKIN = "key_support_skin";
    protected static final String KEY_PWD_STATUS = "key_pwd_status";
    protected int status;
    protected boolean supportSkin;

    protected LockEventListener listener;

    /**
     * Without arguments status stays 0, which matches none of the STATUS_ constants.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;
        status = arguments.getInt(KEY_PWD_STATUS);
        supportSkin = arguments.getBoolean(KEY_SUPPORT_SKIN);
        notifyStatus();
    }

    protected void attachListener(Context context) {
        if (context instanceof LockEventListener) {
            listener = (LockEventListener) context;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only hosts that also implement LockActionListener hear about status changes and resets;
     * hosts that implement only LockEventListener still get results.
     */
    protected void notifyStatus() {
        if (listener != null && listener instanceof LockActionListener) {
            ((LockActionListener) listener).setLockType(status);
        }
    }

    protected void notifyReset() {
        if (listener != null && listener instanceof LockActionListener) {
            ((LockActionListener) listener).onUnlock();
        }
    }

    protected void notifyResult() {
        if (listener != null) {
            listener.onResult(status, getLockType());
        }
    }

    protected void notifyResultMessage(String message) {
        if (listener != null) {
            listener.onResultWithMessage(status, getLockType(), message);
        }
    }

    protected abstract int getLockType();

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    // Before M only onAttach(Activity) is called by the framework
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later attaching is left to onAttach(Context), so the version check keeps the
        // listener from being set here a second time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Has to run before the fragment is created, since onCreate is where these values are read
     * back; for example putArguments(STATUS_CONFIRM, false) makes the subclasses check input
     * against the saved secret.
     */
    public void putArguments(int status, boolean supportSkin) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PWD_STATUS, status);
        bundle.putBoolean(KEY_SUPPORT_SKIN, supportSkin);
        setArguments(bundle);
    }
}
