/*
 * Inflates the fingerprint authentication layout into this frame and decides, once at
 * construction, which parts are visible from two singleton checks. If the helper reports that no
 * fingerprint is available, the whole fingerprint section is hidden. Otherwise the status text
 * shows only while the lock is not enabled. These states are not refreshed later, so a change in
 * either check appears only in a newly created view.
 */
package com.talrobex.superboost.applock.view.fingerprint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.AppLockDataManager;
import com.talrobex.superboost.applock.h.FingerprintHelper;

public class FingerPrintView extends FrameLayout {
    private ImageView fingerprintIcon;
    private TextView statusText;
    private LinearLayout fingerprintLayout;

    public FingerPrintView(@NonNull Context context) {
        this(context, null);
    }

    public FingerPrintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerPrintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains to this one, so the layout is inflated exactly once, whichever
        // constructor the inflater calls.
        initView(context);
    }

    private void initView(@NonNull Context context) {
        // Passing this as the root attaches the inflated children straight to the frame, so the
        // returned view is the frame itself and the lookups search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_fingerprint_auth, this);
        fingerprintIcon = view.findViewById(R.id.iv_fingerprint);
        statusText = view.findViewById(R.id.tv_fingerprint_status);
        fingerprintLayout = view.findViewById(R.id.layout_fingerprint);
        if (!FingerprintHelper.getInstance().isFingerprintAvailable()) {
            fingerprintLayout.setVisibility(GONE);
        } else {
            if (!AppLockDataManager.getInstance().isLockEnabled()) {
                statusText.setVisibility(VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the text's space, so the icon does not shift when
                // the lock state differs.
                statusText.setVisibility(INVISIBLE);
            }
        }
    }
}
