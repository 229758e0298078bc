package com.talrobex.superboost.ui.activity.lock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.AppLockDataManager;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.applock.fragment.BaseLockFragment;
import com.talrobex.superboost.applock.fragment.LockNumberFragment;
import com.talrobex.superboost.applock.fragment.LockPatternFragment;
import com.talrobex.superboost.applock.g.LockActionListener;
import com.talrobex.superboost.applock.g.LockPresenter;
import com.talrobex.superboost.applock.h.FingerprintAuthCallback;
import com.talrobex.superboost.applock.h.FingerprintHelper;
import com.talrobex.superboost.applock.i.AppLockParam;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.util.statistics.StatisticsManager;

/**
 * Verify screen of the app lock: the stored pattern or number lock (and the fingerprint when its
 * switch is on) over the locked app's icon and name. A match disarms the lock until the next
 * screen-off, reports true to AppLockManager's caller and opens the next page, if any. After
 * LockConfig.maxAttempts wrong inputs it offers "forgot password" (RetrievePwdActivity). It is a
 * plain Activity, so it never runs the app lock on itself.
 */
public abstract class BaseLockVerifyActivity extends Activity implements LockActionListener {
    private static final String KEY_NEXT_PAGE_INTENT = "key_next_page_intent";
    private static final String KEY_PWD_TYPE = "key_pwd_type";
    private static final String KEY_LOCK_TYPE = "key_lock_type";
    private static final String KEY_LOCK_APP_PKG = "key_lock_app_pkg";
    /**
     * The type the fingerprint callback reports with (FingerprintAuthCallback sends 3, 3).
     */
    private static final int TYPE_FINGERPRINT = 3;

    protected AppLockParam param;
    protected LockPresenter presenter;
    private TextView messageView;
    private int failedAttempts;

    /**
     * Opens the verify screen configured in LockConfig. The context may be the application's, so
     * the screen starts in a new task when needed.
     */
    public static void start(Context context, AppLockParam param) {
        Intent intent = new Intent(context, AppLockManager.getInstance().getConfig().lockActivity.verifyActivity);
        intent.putExtra(KEY_NEXT_PAGE_INTENT, param.nextPageIntent);
        intent.putExtra(KEY_PWD_TYPE, param.pwdType);
        intent.putExtra(KEY_LOCK_TYPE, param.lockType);
        intent.putExtra(KEY_LOCK_APP_PKG, param.lockAppPkgName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The header presenter of this screen; root holds the header and footer containers.
     */
    protected abstract LockPresenter createPresenter(FrameLayout root, String packageName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        param = new AppLockParam();
        param.setNextPageIntent((Intent) intent.getParcelableExtra(KEY_NEXT_PAGE_INTENT));
        param.setPwdType(intent.getIntExtra(KEY_PWD_TYPE, AppLockManager.TYPE_PATTERN));
        param.setLockType(intent.getIntExtra(KEY_LOCK_TYPE, 1));
        param.setLockAppPkgName(intent.getStringExtra(KEY_LOCK_APP_PKG));

        setContentView(R.layout.activity_lock_verify);
        messageView = findViewById(R.id.tv_lock_message);
        findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRetrievePwd();
            }
        });
        presenter = createPresenter((FrameLayout) findViewById(R.id.lock_root), param.lockAppPkgName);
        presenter.createHeader((RelativeLayout) findViewById(R.id.layout_lock_header));
        presenter.createFooter((RelativeLayout) findViewById(R.id.layout_lock_footer));
        presenter.loadAppIcon();
        TextView nameView = findViewById(R.id.tv_app_name);
        if (nameView != null) {
            nameView.setText(getAppName(param.lockAppPkgName));
        }

        BaseLockFragment fragment = param.pwdType == AppLockManager.TYPE_PASSWORD
                ? new LockNumberFragment() : new LockPatternFragment();
        fragment.putArguments(BaseLockFragment.STATUS_CONFIRM, false);
        getFragmentManager().beginTransaction().replace(R.id.layout_lock_input, fragment).commit();
    }

    private CharSequence getAppName(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.equals(packageName, getPackageName())) {
            AppItemModel model = VirtualAppManager.getInstance().findItemByPkg(packageName);
            if (model != null && !TextUtils.isEmpty(model.appName)) {
                return model.appName;
            }
        }
        return getString(R.string.app_name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        // Read on each resume: the footer may have turned fingerprint unlock on.
        if (AppLockDataManager.getInstance().isLockEnabled()
                && FingerprintHelper.getInstance().isFingerprintAvailable()) {
            FingerprintHelper.getInstance().authenticate(new FingerprintAuthCallback(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also ends a listening the footer started.
        FingerprintHelper.getInstance().cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.cancelIconReset();
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Back does not pass the lock: the caller is told false and the home screen comes up.
     */
    @Override
    public void onBackPressed() {
        AppLockManager.getInstance().notifyResult(false);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }

    /**
     * A matching pattern, number or fingerprint.
     */
    @Override
    public void onResult(int status, int pwdType) {
        if (status != BaseLockFragment.STATUS_CONFIRM || isFinishing()) {
            return;
        }
        AppLockDataManager.getInstance().updateScreenLock(false);
        AppLockManager.getInstance().notifyResult(true);
        if (param.nextPageIntent != null) {
            startActivity(param.nextPageIntent);
        }
        finish();
    }

    /**
     * A wrong input. Every LockConfig.maxAttempts wrong patterns or numbers bring up the
     * "forgot password" offer; a rejected fingerprint shows the error icon.
     */
    @Override
    public void onResultWithMessage(int status, int pwdType, String message) {
        if (pwdType == TYPE_FINGERPRINT) {
            presenter.showErrorIcon();
            messageView.setText(R.string.fingerprint_not_recognized);
            return;
        }
        messageView.setText(message);
        failedAttempts++;
        if (failedAttempts >= AppLockManager.getInstance().getConfig().maxAttempts) {
            failedAttempts = 0;
            findViewById(R.id.tv_forgot_password).setVisibility(View.VISIBLE);
            showRetrievePwdDialog();
        }
    }

    /**
     * A fingerprint error (for example too many attempts): its text is shown.
     */
    @Override
    public void onError(int errorCode, CharSequence errString) {
        messageView.setText(errString);
    }

    @Override
    public void setLockType(int status) {
        messageView.setText(param.pwdType == AppLockManager.TYPE_PASSWORD
                ? R.string.lock_enter_number : R.string.lock_draw_pattern);
    }

    @Override
    public void onUnlock() {
        messageView.setText(null);
    }

    private void showRetrievePwdDialog() {
        StatisticsManager.getInstance().sendNormal(StatisticsManager.PasswordEvents.PASSWORD,
                StatisticsManager.PasswordEvents.RETRIEVE_PWD_SHOW, true);
        new AlertDialog.Builder(this)
                .setMessage(R.string.forgot_password_prompt)
                .setPositiveButton(R.string.forgot_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsManager.getInstance().sendNormal(StatisticsManager.PasswordEvents.PASSWORD,
                                StatisticsManager.PasswordEvents.RETRIEVE_PWD_OK, true);
                        openRetrievePwd();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsManager.getInstance().sendNormal(StatisticsManager.PasswordEvents.PASSWORD,
                                StatisticsManager.PasswordEvents.RETRIEVE_PWD_CLOSE, true);
                    }
                })
                .show();
    }

    private void openRetrievePwd() {
        RetrievePwdActivity.start(this, !TextUtils.isEmpty(param.lockAppPkgName)
                && !TextUtils.equals(param.lockAppPkgName, getPackageName()));
    }
}
