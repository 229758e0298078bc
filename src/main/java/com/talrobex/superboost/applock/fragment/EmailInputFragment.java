/*
 * Collects the address used to recover a lock password, mails a six-digit code to it, and then
 * swaps in VerifyCodeFragment, where the user types that code back. A previously saved address is
 * shown locked and ready to submit; otherwise a text watcher enables the confirm button once the
 * field holds non-blank text. Both the button and the keyboard's Done action go through
 * submitEmail, which validates and saves the address before calling sendVerifyCode. The code is
 * stored with AppSettings only after the send request reports onBegin, and that stored value is
 * what VerifyCodeFragment compares against.
 */
package com.talrobex.superboost.applock.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrobex.superboost.R;
import com.talrobex.superboost.ad.ServiceConfigHelper;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.net.TaskListener;
import com.talrobex.superboost.ui.dialog.LoadingDialog;
import com.talrobex.superboost.ui.widget.EmailAutoCompleteTextView;
import com.talrobex.superboost.util.EmailValidator;
import com.talrobex.superboost.util.ToastUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 输入邮箱弹出的页面
 */
public class EmailInputFragment extends Fragment implements View.OnClickListener {
    public static final int REQUEST_INPUT = 1;
    private Button confirmButton;
    private EmailAutoCompleteTextView emailInput;
    private String email;
    private long lastSendTime;
    private LoadingDialog progressDialog;
    private EmailValidator emailValidator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_email, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        emailInput = (EmailAutoCompleteTextView) view.findViewById(R.id.edit_email);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        email = AppSettings.getRetrieveEmail();
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
            emailInput.setEnabled(false);
            // Posted so the dropdown is closed after setText, which can open the suggestion list
            // for the filled-in text.
            emailInput.post(new Runnable() {
                @Override
                public void run() {
                    emailInput.dismissDropDown();
                }
            });
            confirmButton.setEnabled(true);
        } else {
            emailInput.setEnabled(true);
            emailInput.addTextChangedListener(new EmailTextWatcher());
            emailInput.setOnEditorActionListener(editorListener);
            confirmButton.setEnabled(false);
        }
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                submitEmail();
                break;
            default:
        }
    }

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes Done so the keyboard does not act on it further.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitEmail();
                return true;
            }
            return false;
        }
    };

    private class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String email = emailInput.getText().toString();
            // Whitespace-only text counts as empty, matching the trim done in submitEmail.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
        }
    }

    private void submitEmail() {
        email = emailInput.getText().toString().trim();
        if (isValidEmail(email)) {
            // The address is saved before sending, so it is kept even when the send fails, and the
            // field comes back locked the next time this page opens.
            AppSettings.setRetrieveEmail(email);
            sendVerifyCode();
        } else {
            ToastUtils.showToast(getString(R.string.please_enter_valid_email));
        }
    }

    private String generateCode() {
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        // Six independent digits from 0 to 9 with leading zeros allowed, for example "042917", one
        // of 10^6 possible values.
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private void sendVerifyCode() {
        // In the check below, integer division rounds down, so any gap under 120000 ms counts as
        // recent: 119999 ms gives 1 and skips sending, while 120000 ms gives 2 and sends.
        // lastSendTime starts at 0 in each new instance, so the first request from an instance
        // sends.
        final long now = System.currentTimeMillis();
        // A code sent within the last minutes is still valid, go straight to verification
        if ((now - lastSendTime) / 60000 <= 1) {
            showVerifyFragment();
            return;
        }
        final String code = generateCode();
        showProgress();
        ServiceConfigHelper.requestPasswdEmail(email, code, new TaskListener() {
            // onBegin is handled as the success path: only here are the send time recorded and the
            // code stored, so a failed send leaves the previous code and throttle time unchanged.
            @Override
            public void onBegin() {
                hideProgress();
                ToastUtils.showToast(getString(R.string.send_email_success));
                lastSendTime = now;
                AppSettings.setRetrieveEmailCode(code);
                showVerifyFragment();
            }

            @Override
            public void onEnd() {
                hideProgress();
                ToastUtils.showToast(getString(R.string.send_email_failure));
            }
        });
    }

    /**
     * Added to the back stack so Back returns to the email page.
     */
    private void showVerifyFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        VerifyCodeFragment verifyCodeFragment = new VerifyCodeFragment();
        fragmentTransaction.replace(R.id.container, verifyCodeFragment);
        fragmentTransaction.addToBackStack(null);
        // The server's answer can come after the app went to the background.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void hideProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        // Created lazily and reused, so repeated sends show one dialog.
        if (null == progressDialog) {
            progressDialog = new LoadingDialog(getActivity());
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        if (emailValidator == null) {
            emailValidator = new EmailValidator();
        }
        return emailValidator.isValid(email);
    }
}
