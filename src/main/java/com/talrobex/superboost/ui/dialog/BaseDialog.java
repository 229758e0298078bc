package com.talrobex.superboost.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;

/**
 * Base of the app's dialogs: a plain Dialog without a title on a transparent window, so the
 * dialog's own layout draws its background. Subclasses set their content in the constructor, or
 * in setUp, which runs before every show.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.BaseDialogStyle);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Called before every show; the default does nothing. */
    protected void setUp() {
    }

    @Override
    public void show() {
        setUp();
        super.show();
    }
}
