/*
 * Collects the email address used for password retrieval, sends a six-digit code to it and then
 * opens VerifyEmailCodeFragment. If ConfigHelper already holds an address, it is shown read-only
 * and confirm is enabled at once; otherwise a text watcher enables confirm only for non-blank
 * input. The confirm button and the keyboard Done action both run saveEmail, which validates the
 * address, stores it and calls sendCodeToEmail. A send that succeeds stores the code and the send
 * time, and repeat requests within the cooldown skip sending and go straight to verification.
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
import com.talrobex.superboost.email.EmailSendCallback;
import com.talrobex.superboost.email.EmailSender;
import com.talrobex.superboost.prefs.ConfigHelper;
import com.talrobex.superboost.ui.dialog.LoadingDialog;
import com.talrobex.superboost.ui.widget.EmailAutoCompleteTextView;
import com.talrobex.superboost.util.EmailValidator;
import com.talrobex.superboost.util.ToastUtils;

import java.security.SecureRandom;

public class InputEmailFragment extends Fragment implements View.OnClickListener {
    /**
     * 最小发送一次验证码的间隔时间
     */
    public static final int SEND_CODE_DURATION = 1;
    /**
     * 输入邮箱的控件
     */
    private EmailAutoCompleteTextView mEditText;
    /**
     * 确认按钮
     */
    private Button mBtnConfirm;
    /**
     * 存储当前已经存在或者新添加的用户邮箱
     */
    private String mEmail;
    /**
     * 上一次获取验证码的时间
     */
    private long mLastSendCodeTime;
    /**
     * Created on first use in checkEmailValid and reused after that.
     */
    private EmailValidator mEmailValidator;
    /**
     * Created lazily in showProgressDialog and kept across sends, so repeated sends reuse one
     * dialog.
     */
    private LoadingDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_email, null);
        // Views are looked up here because they exist only after inflation, and this runs again
        // whenever the view is recreated.
        initView(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView(View view) {
        mEditText = (EmailAutoCompleteTextView) view.findViewById(R.id.edit_email);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        // 当用户存储的有邮箱则显示出来，而且不能修改
        mEmail = ConfigHelper.getEmail();
        // With a stored address no text watcher or Done listener is added, so only the confirm
        // button can trigger a send, and always to that address.
        if (!TextUtils.isEmpty(mEmail)) {
            mEditText.setText(mEmail);
            mEditText.setEnabled(false);
            // Posted so it runs after the current work on the UI thread, closing any suggestion
            // drop-down that setText opened.
            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    mEditText.dismissDropDown();
                }
            });
            mBtnConfirm.setEnabled(true);
        } else {
            // For a new address confirm starts disabled; EmailTextWatcher enables it once
            // non-blank text is typed.
            mEditText.setEnabled(true);
            mEditText.addTextChangedListener(new EmailTextWatcher());
            mEditText.setOnEditorActionListener(mEnterListener);
            mBtnConfirm.setEnabled(false);
        }
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this listener.
        if (v.getId() == R.id.btn_confirm) {
            saveEmail();
        }
    }

    /**
     * 保存当前邮箱，如果邮箱不存在则保存
     */
    private void saveEmail() {
        // Overwrites mEmail with the trimmed input, which is the address sendCodeToEmail later
        // sends to.
        mEmail = mEditText.getText().toString().trim();
        // 校验格式，无效或者邮箱不存在不可继续
        if (checkEmailValid(mEmail)) {
            // 存储当前邮箱号
            ConfigHelper.setEmail(mEmail);
            // 发送当前邮箱地址获取验证码
            sendCodeToEmail();
        } else {
            // Invalid input stores nothing and stays on this screen.
            ToastUtils.show(getString(R.string.please_enter_valid_email));
        }
    }

    /**
     * 邮箱输入删除监听，当邮箱输入删除、变化时需要刷新状态
     */
    private class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 当输入框内容变化，确认按钮样式变化
            String email = mEditText.getText().toString();
            // Whitespace-only text counts as empty, matching the trim that saveEmail applies
            // before validating.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
                mBtnConfirm.setEnabled(false);
            } else {
                mBtnConfirm.setEnabled(true);
            }
        }
    }


    /**
     * 软件盘回车钮监听。
     */
    private TextView.OnEditorActionListener mEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                // Returning true consumes Done; any other action returns false so the keyboard's
                // default handling still applies.
                case EditorInfo.IME_ACTION_DONE:
                    // 判断邮箱是否合法并保存
                    saveEmail();
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * 发送验证码到邮箱中
     */
    private void sendCodeToEmail() {
        // The time is captured before the async send, so success records when the send began. The
        // elapsed time is floored to whole minutes: 119000 ms gives 1, which is not greater than
        // 1, so no new code is sent; 120000 ms gives 2 and a code is sent. mLastSendCodeTime
        // starts at 0, so the first send in this fragment instance passes.
        final long now = System.currentTimeMillis();
        // 按时间间隔判断是否是有效的一次发送
        if ((now - mLastSendCodeTime) / 1000 / 60 > SEND_CODE_DURATION) {
            // 生成新的邮箱验证码并且发送
            final String code = generateEmailCode();
            showProgressDialog();
            // The code is written to ConfigHelper only on success, so a failed send leaves any
            // earlier code in place for verification.
            EmailSender.sendCode(mEmail, code, new EmailSendCallback() {
                @Override
                public void success() {
                    dismissProgressDialog();
                    ToastUtils.show(getString(R.string.send_email_success));
                    // Only a successful send starts the cooldown; after a failure the next confirm
                    // tries again at once.
                    mLastSendCodeTime = now;
                    ConfigHelper.setEmailCode(code);
                    // 跳转验证码输入界面
                    toVerifyEmailCode();
                }

                @Override
                public void onFailure() {
                    // On failure the user stays here and can press confirm again.
                    dismissProgressDialog();
                    ToastUtils.show(getString(R.string.send_email_failure));
                }
            });
        } else {
            // 验证码不可以频繁获取，此时直接跳转验证码界面，在验证的解锁时候才能控制是否可以解锁
            toVerifyEmailCode();
        }
    }

    /**
     * 生成验证码
     */
    private String generateEmailCode() {
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // Six digits from 0 to 9 are appended as characters, so leading zeros are kept and there
        // are 1000000 possible codes.
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 跳转到输入验证码界面
     */
    private void toVerifyEmailCode() {
        // Replacing the container and adding to the back stack lets Back return to this email
        // screen.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, new VerifyEmailCodeFragment());
        ft.addToBackStack(null);
        // The send callback can come after the app went to the background.
        ft.commitAllowingStateLoss();
    }

    /**
     * 校验当前输入的邮箱是否合法
     *
     * @return true表示邮箱合法，检测到错误或者非法返回false
     */
    public boolean checkEmailValid(String email) {
        // Null or empty input is rejected before the validator is created.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        if (null == mEmailValidator) {
            mEmailValidator = new EmailValidator();
        }
        return mEmailValidator.isValid(email);
    }

    /**
     * 关闭进度对话框
     */
    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(getActivity());
        }
        // A second confirm while a send is pending reuses the dialog already on screen instead of
        // showing another.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
}
