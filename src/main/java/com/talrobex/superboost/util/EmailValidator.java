package com.talrobex.superboost.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address (the recovery address of the app lock).
 */
public class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** True for a non-empty address of the form name@domain.tld. */
    public boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    public boolean validate(String email) {
        return isValid(email);
    }
}
