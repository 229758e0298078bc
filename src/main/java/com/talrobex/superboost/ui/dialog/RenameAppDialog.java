/*
 * Collects a new name for a shortcut in an edit field and reports it, or a close, through
 * RenameListener. The dialog itself handles clicks on both buttons, hides the soft keyboard before
 * calling back, and leaves dismissal to the listener.
 */
package com.talrobex.superboost.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;

public class RenameAppDialog extends BaseDialog implements View.OnClickListener {
    private static final int MAX_NAME_LENGTH = 30;

    private EditText nameInput;
    private TextView confirmButton;
    private TextView closeButton;
    private RenameListener listener;
    private TextView titleText;
    private Context context;


    public RenameAppDialog(@NonNull Context context) {
        super(context, R.style.InputConfirmDialogStyle);
        this.context = context;
        setContentView(R.layout.dialog_rename_app);


        titleText = findViewById(R.id.tv_title);
        titleText.setText(getContext().getString(R.string.rename_shortcut));
        confirmButton = findViewById(R.id.tv_confirm);
        nameInput = findViewById(R.id.edit_rename);
        closeButton = findViewById(R.id.iv_close);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing at all, not even hiding the keyboard.
        if (v == null || listener == null) {
            return;
        }

        hideKeyboard();
        if (v.getId() == R.id.iv_close) {
            listener.onClose();
        } else if (v.getId() == R.id.tv_confirm) {
            // The confirm callback receives the raw field text as typed, including an empty
            // string.
            listener.onConfirm(nameInput.getText().toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Focus is requested each time the dialog starts, so the cursor is in the field when it
        // appears.
        nameInput.requestFocus();
    }

    /**
     * name must not be null, since its length is read. The cursor moves to the end only for names
     * of up to 30 characters; a longer name keeps the default cursor position.
     */
    public void setName(String name) {
        nameInput.setText(name);
        if (name.length() <= MAX_NAME_LENGTH) {
            nameInput.setSelection(name.length());
        }
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    public interface RenameListener {
        void onConfirm(String newName);

        void onClose();
    }
}
