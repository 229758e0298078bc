/*
 * Checks the code the user types against the one EmailInputFragment stored after mailing it. Once
 * the code field reports a full entry, the check runs 200 ms later on a Handler; a match starts
 * disabling the lock for the current lock type and finishes the host, and a mismatch clears the
 * field for another try.
 */
package com.talrobex.superboost.applock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.AppLockDataManager;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.applock.view.VerifyCodeEditText;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.ui.activity.lock.RetrievePwdActivity;
import com.talrobex.superboost.util.ToastUtils;

public class VerifyCodeFragment extends Fragment implements VerifyCodeEditText.OnCodeEnteredListener {
    private VerifyCodeEditText codeInput;
    private static final int DELAY_MILLIS = 1000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_email_code, null);
        codeInput = (VerifyCodeEditText) view.findViewById(R.id.edit_code);
        codeInput.setVerifyCodeActionListener(this);
        // Asks for the soft keyboard while the page is built so the code can be typed at once.
        showKeyboard(getActivity());
        return view;
    }

    public void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCodeEntered(final String code) {
        // DELAY_MILLIS / 5 gives 200 ms; new Handler() posts to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached during the delay, leaving no activity to use.
                if (getActivity() == null) {
                    return;
                }
                String realCode = AppSettings.getRetrieveEmailCode();
                if (TextUtils.equals(realCode, code)) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Only a RetrievePwdActivity host can report that the request came from
                        // another app; any other host passes false.
                        boolean fromOtherApp = false;
                        if (getActivity() instanceof RetrievePwdActivity) {
                            fromOtherApp = ((RetrievePwdActivity) getActivity()).isFromOtherApp();
                        }
                        ToastUtils.showToast(getString(R.string.verify_success));
                        AppLockManager.getInstance().startDisableLock(getActivity(), AppLockDataManager
                                .getInstance().getLockType(), fromOtherApp);
                        getActivity().finish();
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.verify_code_not_match));
                    // Only the field is cleared; the stored code stays, so the user can retry
                    // against the same code.
                    codeInput.clearCode();
                }
            }
        }, DELAY_MILLIS / 5);
    }
}
