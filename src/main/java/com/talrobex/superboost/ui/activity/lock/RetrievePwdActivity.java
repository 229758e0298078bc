package com.talrobex.superboost.ui.activity.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.fragment.EmailInputFragment;

/**
 * "Forgot password": the recovery e-mail gets a code (EmailInputFragment), the code opens the
 * reset mode of the create screen (VerifyCodeFragment). Not guarded by the app lock, since the
 * user has forgotten it.
 */
public class RetrievePwdActivity extends FragmentActivity {
    private static final String KEY_FROM_OTHER_APP = "key_from_other_app";

    /**
     * @param fromOtherApp true when the verify screen guarded a cloned app, not this one
     */
    public static void start(Context context, boolean fromOtherApp) {
        Intent intent = new Intent(context, RetrievePwdActivity.class);
        intent.putExtra(KEY_FROM_OTHER_APP, fromOtherApp);
        context.startActivity(intent);
    }

    public boolean isFromOtherApp() {
        return getIntent().getBooleanExtra(KEY_FROM_OTHER_APP, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new EmailInputFragment()).commit();
        }
    }
}
