package com.talrobex.superboost.ui.activity.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.AppLockDataManager;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.applock.fragment.BaseLockFragment;
import com.talrobex.superboost.applock.fragment.LockNumberFragment;
import com.talrobex.superboost.applock.fragment.LockPatternFragment;
import com.talrobex.superboost.applock.g.LockActionListener;
import com.talrobex.superboost.applock.i.LockPrefs;
import com.talrobex.superboost.util.statistics.StatisticsManager;

/**
 * Sets, changes or checks the app lock. Modes: AppLockManager.MODE_SET (enter a new pattern or
 * number, then confirm it), MODE_MODIFY (verify the stored lock, then set a new one), MODE_VERIFY
 * (verify the stored lock; RESULT_OK on a match) and MODE_RESET (set a new lock without the old
 * one, after a verified e-mail code). The fragments store the new value; this screen stores the
 * type, turns the lock on and, after the first lock, offers the recovery e-mail
 * (SetupEmailActivity).
 */
public abstract class BaseLockCreateActivity extends Activity implements LockActionListener {
    /**
     * The mode AppLockManager.startDisableLock opens: a new lock after the e-mail code.
     */
    public static final int MODE_RESET = 4;
    private static final String KEY_LOCK_TYPE = "key_lock_type";
    private static final String KEY_MODE = "key_mode";

    protected int lockType;
    protected int mode;
    private boolean firstLock;
    private TextView titleView;
    private TextView messageView;

    public static void start(Activity activity, int lockType, int mode, int requestCode) {
        activity.startActivityForResult(createIntent(activity, lockType, mode), requestCode);
    }

    /**
     * Opens the reset mode (mode 4) after a verified e-mail code. openFingerUnlock is passed on by
     * the callers and does not change the screen.
     */
    public static void start(Activity activity, int lockType, int mode, boolean openFingerUnlock) {
        activity.startActivity(createIntent(activity, lockType, mode));
    }

    private static Intent createIntent(Activity activity, int lockType, int mode) {
        Intent intent = new Intent(activity, AppLockManager.getInstance().getConfig().lockActivity.createActivity);
        intent.putExtra(KEY_LOCK_TYPE, lockType);
        intent.putExtra(KEY_MODE, mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockType = getIntent().getIntExtra(KEY_LOCK_TYPE, AppLockManager.TYPE_PATTERN);
        mode = getIntent().getIntExtra(KEY_MODE, AppLockManager.MODE_SET);
        firstLock = !AppLockDataManager.getInstance().hasPassword();
        setContentView(R.layout.activity_lock_create);
        titleView = findViewById(R.id.tv_lock_title);
        messageView = findViewById(R.id.tv_lock_message);
        if (mode == AppLockManager.MODE_MODIFY || mode == AppLockManager.MODE_VERIFY) {
            showInput(AppLockDataManager.getInstance().getLockType(), BaseLockFragment.STATUS_CONFIRM);
        } else {
            showInput(lockType, BaseLockFragment.STATUS_PATTERN);
            // A new lock: the user may take the other type.
            final TextView switchView = findViewById(R.id.tv_lock_switch_type);
            switchView.setVisibility(View.VISIBLE);
            switchView.setText(lockType == AppLockManager.TYPE_PASSWORD ? R.string.lock_use_pattern : R.string.lock_use_number);
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockType = lockType == AppLockManager.TYPE_PASSWORD ? AppLockManager.TYPE_PATTERN : AppLockManager.TYPE_PASSWORD;
                    switchView.setText(lockType == AppLockManager.TYPE_PASSWORD ? R.string.lock_use_pattern : R.string.lock_use_number);
                    showInput(lockType, BaseLockFragment.STATUS_PATTERN);
                }
            });
        }
    }

    private void showInput(int type, int status) {
        BaseLockFragment fragment = type == AppLockManager.TYPE_PASSWORD
                ? new LockNumberFragment() : new LockPatternFragment();
        fragment.putArguments(status, false);
        getFragmentManager().beginTransaction().replace(R.id.layout_lock_input, fragment).commit();
    }

    @Override
    public void onResult(int status, int pwdType) {
        if (status == BaseLockFragment.STATUS_CONFIRM) {
            if (mode == AppLockManager.MODE_MODIFY) {
                // The old lock is verified: now the new one.
                showInput(lockType, BaseLockFragment.STATUS_PATTERN);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (status == BaseLockFragment.STATUS_NUMBER) {
            onLockSet(pwdType);
        }
        // STATUS_PATTERN: the first entry; the fragment asks for the confirmation itself.
    }

    /**
     * The new value is confirmed and stored by the fragment.
     */
    private void onLockSet(int pwdType) {
        AppLockDataManager.getInstance().setLockType(pwdType);
        LockPrefs.setOpenStatus(true);
        // The user has just proved the lock: no verify screen until the next screen-off.
        AppLockDataManager.getInstance().updateScreenLock(false);
        StatisticsManager.getInstance().sendNormal(StatisticsManager.PasswordEvents.PASSWORD,
                mode == AppLockManager.MODE_MODIFY ? StatisticsManager.PasswordEvents.CHANGE_PASSWORD
                        : StatisticsManager.PasswordEvents.SETTING_DONE, true);
        if (firstLock) {
            StatisticsManager.getInstance().sendNormal(StatisticsManager.PasswordEvents.PASSWORD,
                    StatisticsManager.PasswordEvents.SETTING_MAIL, true);
            SetupEmailActivity.start(this, true);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResultWithMessage(int status, int pwdType, String message) {
        messageView.setText(message);
    }

    @Override
    public void onError(int errorCode, CharSequence errString) {
        messageView.setText(errString);
    }

    /**
     * The fragment's step: 1 enter a new lock, 2 confirm it, 3 enter the current lock.
     */
    @Override
    public void setLockType(int status) {
        boolean number = (status == BaseLockFragment.STATUS_CONFIRM
                ? AppLockDataManager.getInstance().getLockType() : lockType) == AppLockManager.TYPE_PASSWORD;
        int title;
        if (status == BaseLockFragment.STATUS_PATTERN) {
            title = number ? R.string.lock_set_number : R.string.lock_set_pattern;
        } else if (status == BaseLockFragment.STATUS_NUMBER) {
            title = number ? R.string.lock_confirm_number : R.string.lock_confirm_pattern;
        } else {
            title = number ? R.string.lock_enter_number : R.string.lock_draw_pattern;
        }
        titleView.setText(title);
        messageView.setText(null);
    }

    @Override
    public void onUnlock() {
        messageView.setText(null);
    }
}
