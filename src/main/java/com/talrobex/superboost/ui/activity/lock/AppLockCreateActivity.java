package com.talrobex.superboost.ui.activity.lock;

/**
 * The create screen registered in LockConfig.
 */
public class AppLockCreateActivity extends BaseLockCreateActivity {
}
