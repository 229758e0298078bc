package com.talrobex.superboost.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks the form of an e-mail address (the platform's address pattern).
 */
public class EmailValidator {

    public EmailValidator() {
    }

    public boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean validate(String email) {
        return isValid(email);
    }
}
