package com.talrobex.superboost.ui.activity.lock;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrobex.superboost.MainActivity;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.base.BaseActivity;
import com.talrobex.superboost.ui.widget.EmailAutoCompleteTextView;
import com.talrobex.superboost.util.EmailValidator;
import com.talrobex.superboost.util.ToastUtils;

/**
 * Screen for entering the retrieval email. When started with setupForInit true, it shows a skip
 * link and opens the main screen after a save.
 */
public class SetupEmailActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_PERMISSION = 1000;
    public static final int REQUEST_CODE_PERMISSION_ALT = 1001;
    private static final int REQUEST_CODE_ACCOUNT_PICK = 1002;
    private static final String KEY_SETUP_FOR_INIT = "key_setup_for_init";
    private Button confirmButton;
    private EmailAutoCompleteTextView emailInput;
    private String email;
    private EmailValidator emailValidator;
    private TextView skipView;
    private boolean setupForInit;
    private boolean popupWasShowing;

    /**
     * If GET_ACCOUNTS is already granted, picks an account at once. Otherwise it asks for it, and
     * picking resumes in onRequestPermissionsResult under REQUEST_CODE_PERMISSION.
     */
    private void requestAccountPermission() {
        if (ContextCompat.checkSelfPermission(SuperBoostApplication.getAppContext(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            pickAccount();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_PERMISSION);
        }
    }

    private void pickAccount() {
        // Below Android O the first Google account is taken with no dialog. From O on, a system
        // chooser returns the choice to onActivityResult under REQUEST_CODE_ACCOUNT_PICK.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Account account = getGoogleAccount();
            applyAccount(account);
        } else {
            Intent chooseIntent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
            startActivityForResult(chooseIntent, REQUEST_CODE_ACCOUNT_PICK);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) SuperBoostApplication.getInstance()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(emailInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setupSkipView() {
        // The skip link is only visible and clickable during initial setup; otherwise it is GONE.
        skipView.setVisibility(setupForInit ? View.VISIBLE : View.GONE);
        if (setupForInit) {
            String skipText = getString(R.string.skip);
            SpannableString content = new SpannableString(skipText);
            content.setSpan(new UnderlineSpan(), 0, skipText.length(), 0);
            skipView.setText(content);
            skipView.setOnClickListener(this);
        }
    }

    private void submitEmail() {
        email = emailInput.getText().toString().trim();
        // isValidEmail shows its own toast on failure, so rejected input just stays in the field.
        if (isValidEmail(email)) {
            AppSettings.setRetrieveEmail(email);
            finishSetup();
        }
    }

    private void openMainFromLock() {
        MainActivity.launchMainWithIntent(new Intent(), "main_from_lock_setting");
    }

    /**
     * Returns the first account of type "com.google", or null when the device has none.
     */
    public Account getGoogleAccount() {
        AccountManager accountManager = AccountManager.get(SuperBoostApplication.getAppContext());

        Account[] googleAccounts = accountManager.getAccountsByType("com.google");
        if (googleAccounts.length > 0) {
            Account account = googleAccounts[0];
            return account;
        }
        return null;
    }

    protected void initViews() {
        confirmButton = findViewById(R.id.btn_confirm);
        emailInput = findViewById(R.id.edit_email);
        skipView = findViewById(R.id.tv_skip);
        confirmButton.setOnClickListener(this);
        emailInput.addTextChangedListener(new EmailTextWatcher());
        emailInput.setOnEditorActionListener(editorActionListener);
        String savedEmail = AppSettings.getRetrieveEmail();
        if (!TextUtils.isEmpty(savedEmail)) {
            emailInput.setText(savedEmail);
            // Puts the cursor after the prefilled text.
            emailInput.setSelection(savedEmail.length());
            // Posted so the dismissal runs after the setText above has been handled, closing any
            // suggestion popup it raised.
            emailInput.post(new Runnable() {
                @Override
                public void run() {
                    emailInput.dismissDropDown();
                }
            });
        }
        // Must be read before setupSkipView, which depends on it.
        setupForInit = getIntent().getBooleanExtra(KEY_SETUP_FOR_INIT, false);
        setupSkipView();
        initTitleBar(true, getString(R.string.security_email));
    }

    public void showEmptyEmailError() {
        ToastUtils.showToast(getString(R.string.please_enter_valid_email));
    }

    public void showInvalidEmailError() {
        ToastUtils.showToast(getString(R.string.please_enter_valid_email));
    }

    public void finishSetup() {
        // During initial setup the main screen is opened before this one closes.
        if (setupForInit) {
            openMainFromLock();
        }
        ToastUtils.showToast(getString(R.string.email_saved));
        hideKeyboard();
        finish();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is applied; a cancelled chooser leaves the input unchanged. The
        // extras are the AccountManager name and type keys.
        if (requestCode == REQUEST_CODE_ACCOUNT_PICK && resultCode == RESULT_OK) {
            String name = data.getStringExtra("authAccount");
            String type = data.getStringExtra("accountType");
            Account account = new Account(name, type);
            applyAccount(account);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    /**
     * Event Handling
     */

    @Override public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            submitEmail();
        } else if (v.getId() == R.id.tv_skip) {
            // Skip closes the screen without saving anything.
            finish();
        }
    }

    /**
     * Activity Lifecycle
     */

    @Override protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_email);
        initViews();
    }

    @Override protected void onPause() {
        // Remembers whether the suggestion popup was open, so onResume can reopen it.
        popupWasShowing = emailInput.isPopupShowing();
        super.onPause();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made with REQUEST_CODE_PERMISSION continues. A denial does nothing, and
        // the user can still type an address.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.GET_ACCOUNTS.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        pickAccount();
                    }
                }
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (popupWasShowing) {
            // Posted so the popup is shown after onResume has returned.
            emailInput.post(new Runnable() {
                @Override public void run() {
                    emailInput.showDropDown();
                }
            });
        }
    }

    /**
     * setupForInit controls both the skip link and whether the main screen opens after saving.
     */
    public static void start(Context context, boolean setupForInit) {
        Intent intent = new Intent(context, SetupEmailActivity.class);
        intent.putExtra(KEY_SETUP_FOR_INIT, setupForInit);
        context.startActivity(intent);
    }

    private void applyAccount(Account account) {
        // A valid account name fills the input, and the text watcher then enables confirm. A
        // missing or invalid name disables confirm, and isValidEmail shows a toast for it.
        if (account != null && !TextUtils.isEmpty(account.name) && isValidEmail(account.name)) {
            email = account.name;
            emailInput.setText(email);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // The keyboard's Done action submits like the confirm button. Other actions return
            // false and keep their default handling.
            if (i == EditorInfo.IME_ACTION_DONE) {
                submitEmail();
                return true;
            }
            return false;
        }
    };

    private class EmailTextWatcher implements TextWatcher {

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable s) {
            String currentEmail = emailInput.getText().toString();
            // Confirm is enabled only while the field has non-whitespace text; "   " disables it.
            if (TextUtils.isEmpty(currentEmail) || TextUtils.isEmpty(currentEmail.trim())) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
        }
    }

    /**
     * Every false result also shows a toast. Null or empty input fails before the validator is
     * used. The validator is created on first use and then reused.
     */
    public boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            showEmptyEmailError();
            return false;
        } else {
            if (emailValidator == null) {
                emailValidator = new EmailValidator();
            }

            boolean isValid = emailValidator.validate(target);
            if (!isValid) {
                showInvalidEmailError();
            }
            return isValid;
        }
    }
}
