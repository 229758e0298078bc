/*
 * Guides the user through one runtime permission, showing a formatted description with the
 * permission name highlighted, and switches between three states. showRequest puts the dialog in
 * Normal with a single turn-on button. showDenied and showPermanentDenied reveal a
 * cancel/go-setting pair and relabel the go-setting button. Callers attach the click handlers and
 * read isPermanentDenied and getDescription to decide what to do next. The dialog's own clicks
 * never change its state or dismiss it.
 */
package com.talrobex.superboost.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.superboost.R;
import com.talrobex.superboost.util.SpannableUtil;

public class PermissionCheckDialog extends Dialog {
    private ImageView icon;
    private TextView turnOnButton;
    private TextView descText;
    private FrameLayout permanentDeniedContainer;
    private TextView cancelButton;
    private TextView goSettingButton;

    private PermissionState state = PermissionState.Normal;
    private String description;

    private enum PermissionState {
        Normal,
        Denied,
        PermanentDenied,
    }

    public PermissionCheckDialog(@NonNull Context context, @NonNull Drawable iconDrawable) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // FLAG_NOT_FOCUSABLE keeps key input going to the window behind. Together with
            // setCancelable(false), this means the dialog only closes when a caller dismisses it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_permission_check);

        icon = findViewById(R.id.icon);
        turnOnButton = findViewById(R.id.btn_turn_on);
        descText = findViewById(R.id.tv_desc);
        permanentDeniedContainer = findViewById(R.id.permanent_denied);
        cancelButton = findViewById(R.id.btn_cancel);
        goSettingButton = findViewById(R.id.btn_go_setting);
        // LinkMovementMethod lets clickable spans in the description respond to taps.
        descText.setMovementMethod(LinkMovementMethod.getInstance());

        icon.setImageDrawable(iconDrawable);
    }

    /**
     * A null or empty name leaves state, layout and description untouched. Otherwise the state
     * resets to Normal before the text is rebuilt.
     */
    public void showRequest(String permissionName) {
        if (!TextUtils.isEmpty(permissionName)) {
            resetState();
            description = String.format(getContext().getString(R.string.permit_permissions_dialog_desc), permissionName);
            SpannableString spannableString = SpannableUtil.highlightKeyword(description, permissionName);
            descText.setText(spannableString);
        }
    }

    /**
     * Denied shows the cancel/go-setting pair with the go-setting button labelled turn_on, so it
     * reads as another attempt. The description is the same sentence that showRequest builds.
     */
    public void showDenied(String permissionName) {
        if (!TextUtils.isEmpty(permissionName)) {
            state = PermissionState.Denied;
            permanentDeniedContainer.setVisibility(View.VISIBLE);
            turnOnButton.setVisibility(View.GONE);
            goSettingButton.setText(getContext().getString(R.string.turn_on));

            description = String.format(getContext().getString(R.string.permit_permissions_dialog_desc), permissionName);
            SpannableString spannableString = SpannableUtil.highlightKeyword(description, permissionName);
            descText.setText(spannableString);
        }
    }

    /**
     * PermanentDenied uses the same layout but labels the go-setting button with
     * permission_request_result_ok. This is the only state for which isPermanentDenied returns
     * true.
     */
    public void showPermanentDenied(String permissionName) {
        if (!TextUtils.isEmpty(permissionName)) {
            state = PermissionState.PermanentDenied;
            permanentDeniedContainer.setVisibility(View.VISIBLE);
            turnOnButton.setVisibility(View.GONE);
            goSettingButton.setText(getContext().getString(R.string.permission_request_result_ok));

            description = String.format(getContext().getString(R.string.permit_permissions_dialog_desc), permissionName);
            SpannableString spannableString = SpannableUtil.highlightKeyword(description, permissionName);
            descText.setText(spannableString);
        }
    }

    /**
     * Returns the last sentence built by a show method, or null if none has run with a non-empty
     * name.
     */
    public String getDescription() {
        return description;
    }

    public void setTurnOnListener(View.OnClickListener listener) {
        turnOnButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setGoSettingListener(View.OnClickListener listener) {
        goSettingButton.setOnClickListener(listener);
    }

    /**
     * Restores the Normal layout and the turn_on label; showRequest also calls it before setting
     * new text.
     */
    public void resetState() {
        state = PermissionState.Normal;
        permanentDeniedContainer.setVisibility(View.GONE);
        turnOnButton.setVisibility(View.VISIBLE);
        goSettingButton.setText(getContext().getString(R.string.turn_on));
    }

    public boolean isPermanentDenied() {
        return state == PermissionState.PermanentDenied;
    }
}
