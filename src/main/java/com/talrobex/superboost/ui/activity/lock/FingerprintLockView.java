/*
 * Shows the fingerprint or app icon on a lock screen that sits in a host-provided FrameLayout, and
 * offers a footer that starts fingerprint authentication. The host calls loadAppIcon first,
 * because it looks up the icon view that the error-icon methods share. After that, showErrorIcon
 * swaps in an error image and schedules resetIconRunnable, while clearErrorIcon and
 * cancelIconReset remove that pending reset. A tap on the footer starts authentication through
 * FingerprintHelper, and the callback reports the result to the VerifyListener.
 */
package com.talrobex.superboost.ui.activity.lock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.AppLockDataManager;
import com.talrobex.superboost.applock.h.FingerprintHelper;
import com.talrobex.superboost.applock.g.LockPresenter;
import com.talrobex.superboost.applock.view.fingerprint.FingerPrintView;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.dualspace.model.AppItemModel;

public class FingerprintLockView implements LockPresenter {
    private Context context;
    private ImageView headerImage;
    private ImageView iconView;
    private ImageView lockImage;
    private FrameLayout parentLayout;
    private TextView titleView;
    private String packageName;
    private VerifyListener listener;

    /**
     * Restores the normal fingerprint image. showErrorIcon posts it on iconView, and
     * clearErrorIcon and cancelIconReset remove it, so a stale reset cannot overwrite a newer
     * image.
     */
    private Runnable resetIconRunnable = new Runnable() {
        @Override
        public void run() {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable
                    .fingerprint_normal, null));
        }
    };

    public FingerprintLockView(Context context, FrameLayout parentLayout, String packageName, VerifyListener listener) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public void showErrorIcon() {
        // Needs loadAppIcon to have run first, because iconView is only assigned there.
        iconView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable
                .fingerprint_error, null));
        // Keeps the error image visible for 1000 ms before the reset runnable puts the normal
        // image back.
        iconView.postDelayed(resetIconRunnable, 1000);
    }

    @Override
    public void clearErrorIcon() {
        iconView.removeCallbacks(resetIconRunnable);
        iconView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable
                .fingerprint_normal, null));
    }

    @Override
    public void cancelIconReset() {
        // Unlike the other icon methods, this one checks for null, so it can be called before
        // loadAppIcon.
        if (iconView != null) {
            iconView.removeCallbacks(resetIconRunnable);
        }
    }

    @Override
    public void loadAppIcon() {

        iconView = parentLayout.findViewById(R.id.iv_app_icon);
        Drawable drawable = null;
        // The fingerprint image wins only when the lock is active and the hardware is usable.
        // Otherwise the icon of the locked app is tried.
        boolean fingerprintAvailable = AppLockDataManager.getInstance().isLockActive() && FingerprintHelper.getInstance().isFingerprintAvailable();
        if (fingerprintAvailable) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.fingerprint_normal, null);
        } else if (!TextUtils.equals(packageName, "com.talrobex.superboost")) {
            AppItemModel model = VirtualAppManager.getInstance().findItemByPkg(packageName);
            if (model != null) {
                drawable = model.drawable;
            }
        }
        // This is the last fallback, used for an unknown package, a model without a drawable, or
        // the host's own package. For example, when fingerprint is unavailable and the package is
        // the host's own, the launcher icon is shown.
        if (drawable == null) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null);
        }
        if (drawable != null){
            iconView.setImageDrawable(drawable);
        }

    }

    @Override
    public View createHeader(RelativeLayout headerContainer) {
        // With attachToRoot set to true, LayoutInflater adds the layout to headerContainer and
        // returns headerContainer, not the inflated child.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_lock_verify_header, headerContainer, true);
        return view;
    }

    @Override
    public View createFooter(RelativeLayout footerContainer) {
        // The footer is built only when fingerprint is usable but not yet enabled. In every other
        // case nothing is added and null is returned, so callers must handle null.
        if (FingerprintHelper.getInstance().isFingerprintAvailable() && !AppLockDataManager.getInstance().isLockEnabled()) {
            final FingerPrintView footer = new FingerPrintView(context);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns fingerprint unlock on; this screen listens for a finger from now on.
                    AppLockDataManager.getInstance().setLockEnabled(true);
                    // Hides the status text once scanning starts.
                    footer.findViewById(R.id.tv_fingerprint_status).setVisibility(View.INVISIBLE);
                    // Only success and failure are forwarded. Error and help callbacks keep the
                    // library's empty defaults, so the listener hears nothing for them.
                    FingerprintHelper.getInstance().authenticate(new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            listener.onVerifySuccess();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            listener.onVerifyFailure();
                        }
                    });
                }
            });
            footerContainer.addView(footer);
            return footer;
        }
        return null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Receives the outcome of the fingerprint authentication started from the footer.
     */
    public interface VerifyListener {
        void onVerifySuccess();

        void onVerifyFailure();
    }

}
