/*
 * Reads the emailed code from a VerifyCodeEditText, opening the soft keyboard when the view is
 * built. When input finishes, onDoneAction waits 200 ms and then compares the entry with the code
 * stored through ConfigHelper. On a match it calls AppLockManager.onRetrieveSuccess with the
 * current lock setting and a flag from the host RetrievePwdActivity, then finishes the activity.
 * On a mismatch it shows a message and clears the input.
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
import com.talrobex.superboost.applock.AppLockConfig;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.applock.view.VerifyCodeEditText;
import com.talrobex.superboost.prefs.ConfigHelper;
import com.talrobex.superboost.ui.activity.lock.RetrievePwdActivity;
import com.talrobex.superboost.util.ToastUtils;

public class VerifyEmailCodeFragment extends Fragment implements VerifyCodeEditText.VerifyCodeActionListener {
    private static final int REQUST_CODE = 1000;
    private VerifyCodeEditText mEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_email_code, null);
        mEditText = (VerifyCodeEditText) view.findViewById(R.id.edit_code);
        // Registers this fragment so that onDoneAction receives the finished code.
        mEditText.setVerifyCodeActionListener(this);
        forceOpenSoftKeyboard(getActivity());
        return view;
    }

    /**
     * 强制显示软键盘
     */
    public void forceOpenSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput switches the keyboard's current state, so the result depends on
            // whether it is already showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDoneAction(final String code) {
        // The no-argument Handler posts to this thread's looper. The check runs 200 ms later, by
        // which time the fragment may be detached, hence the getActivity checks inside.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // TextUtils.equals accepts null, so when no code has been stored any entered code
                // counts as a mismatch.
                if (TextUtils.equals(ConfigHelper.getEmailCode(), code)) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        boolean locked = false;
                        // Hosts other than RetrievePwdActivity leave locked false.
                        if (getActivity() instanceof RetrievePwdActivity) {
                            RetrievePwdActivity activity = (RetrievePwdActivity) getActivity();
                            locked = activity.isFromLockOtherApp();
                        }
                        ToastUtils.show(getString(R.string.verify_success));
                        AppLockManager.getInstance().onRetrieveSuccess(getActivity(),
                                AppLockConfig.getInstance().getLockSetting(), locked);
                        // Finishing the host activity closes this screen together with the email
                        // screen on the back stack.
                        getActivity().finish();
                    }
                } else {
                    ToastUtils.show(getString(R.string.verify_code_not_match));
                    // Clears the entry so the user can type the code again.
                    mEditText.resetInput();
                }
            }
        }, 200);

    }
}
