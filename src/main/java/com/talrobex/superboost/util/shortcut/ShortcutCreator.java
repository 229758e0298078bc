/*
 * Creates a desktop shortcut for an app that runs inside a virtual user space.
 * requestCreateShortcut reads the shortcut permission state from VirtualShortcutHelper, logs it,
 * and then shows either a rename dialog or a permission-request dialog. When the user confirms a
 * valid name, the name is stored on the model and passed to VirtualShortcutHelper.createShortcut,
 * whose listener supplies the icon (compressed if large) and the label. The userId given through
 * setUserId or create goes to both the permission request and shortcut creation, so set it before
 * calling requestCreateShortcut.
 */
package com.talrobex.superboost.util.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.ui.dialog.RenameAppDialog;
import com.talrobex.superboost.util.BitmapCompressor;
import com.talrobex.superboost.util.statistics.StatisticsManager;

public class ShortcutCreator {
    @NonNull
    public Activity activity;

    /**
     * A new dialog is built on each showNameDialog call, and this field holds only the latest one
     * so the dismiss methods can reach it.
     */
    private RenameAppDialog nameDialog;
    /**
     * Built lazily once by createPermissionDialog and reused each time permission is found closed.
     */
    private AlertDialog permissionDialog;
    /**
     * Passed to requestPermission and as the fifth argument of createShortcut; it is separate from
     * model.userId.
     */
    private int userId;

    public ShortcutCreator(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog starts with the model's alias as its text, and it closes only after addShortcut
     * has been called or the user closes it.
     */
    private void showNameDialog(@NonNull final AppItemModel model) {
        nameDialog = new RenameAppDialog(activity);
        nameDialog.setName(model.getAlias());
        nameDialog.setListener(new RenameAppDialog.RenameListener() {
            @Override
            public void onConfirm(String shortcutName) {
                // A rejected name leaves the dialog open, after validateName's toast, so the user
                // can correct it.
                if (!validateName(shortcutName)) {
                    return;
                }
                // 存储快捷方式名字.
                model.shortcutName = shortcutName;
                addShortcut(model, shortcutName);
                nameDialog.dismiss();
            }

            @Override
            public void onClose() {
                nameDialog.dismiss();
            }
        });
        nameDialog.show();
    }

    /**
     * 桌面快捷方式的权限确认弹窗
     */
    private void createPermissionDialog() {
        // Creating the dialog only when the field is null means its listeners are attached once.
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(activity, R.style.RequestPermissionDialogTheme)
                    .setMessage(activity.getString(R.string.short_cut_permissions_dialog_desc))
                    .setNegativeButton(activity.getString(R.string.permission_request_result_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionDialog.dismiss();
                        }
                    }).setPositiveButton(activity.getString(R.string.permission_request_result_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener reads the userId field when the button is clicked, so a
                            // setUserId call made after the dialog was built still takes effect.
                            VirtualShortcutHelper.requestPermission(userId, activity);
                            permissionDialog.dismiss();
                        }
                    }).setCancelable(false).create();

            // The colours are set in a show listener because the dialog's buttons exist only once
            // it is shown.
            permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                            SuperBoostApplication.getInstance().getResources().getColor(R.color.green));
                    permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                            SuperBoostApplication.getInstance().getResources().getColor(R.color.green));
                }
            });
        }
    }

    /**
     * Returns this so the call can be chained after the constructor, as create does.
     */
    public ShortcutCreator setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public static ShortcutCreator create(@NonNull Activity activity, int userId) {
        return new ShortcutCreator(activity).setUserId(userId);
    }

    /**
     * A null model does nothing. For any state other than 0 or -2, only the permission dialog
     * appears, so the shortcut is not created in that call.
     */
    public void requestCreateShortcut(final AppItemModel model) {
        if (model == null) {
            return;
        }
        // 先查看是否有权限，显示创建弹窗
        int state = VirtualShortcutHelper.permissionState();
        if (state == 0) {
            // 开启
            StatisticsManager.getInstance().sendNormal("SHORTCUT_PERMISSION", "open", false);

            showNameDialog(model);
        } else if (state == -2) {
            // 不确定状态, 不进行引导
            StatisticsManager.getInstance().sendNormal("SHORTCUT_PERMISSION", "inconclusive", false);

            showNameDialog(model);
        } else {
            // 关闭
            StatisticsManager.getInstance().sendNormal("SHORTCUT_PERMISSION", "close", false);
            // This must run before show, because permissionDialog stays null until it is first
            // built.
            createPermissionDialog();
            permissionDialog.show();
        }
    }

    /**
     * Closes every dialog that is showing and returns nothing, unlike hideDialogIfShowing, which
     * closes at most one.
     */
    public void dismissDialogs() {
        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * 创建快捷方式
     */
    private void addShortcut(final AppItemModel model, final String shortcutName) {
        // The model's userId and this creator's userId go in separate argument positions, with
        // null between them.
        boolean rst = VirtualShortcutHelper.createShortcut(activity, model.userId, model.getPackageName(), null, userId, new VirtualCore.OnEmitShortcutListener() {

            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                // A 512x512 ARGB_8888 bitmap is 512*512*4 = 1,048,576 bytes, exactly the
                // threshold, so it is compressed; a 511x512 one (1,046,528 bytes) is returned
                // unchanged.
                if (bitmap.getByteCount() >= 1024 * 1024) {
                    return BitmapCompressor.compress(bitmap);
                }
                return bitmap;
            }

            @Override
            public String getName(String s) {
                // On the dialog path the name has already passed validation; otherwise "+" is
                // appended to the supplied name, so "Chat" becomes "Chat+".
                if (!TextUtils.isEmpty(shortcutName)) {
                    return shortcutName;
                } else {
                    return (s + "+");
                }
            }
        });
        // Only a successful creation shows a toast; a false result gives no feedback here.
        if (rst) {
            Toast.makeText(activity, activity.getString(R.string.create_short_cut_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Emptiness is checked first. Length is counted in UTF-16 chars, so 20 chars pass and 21 fail.
     */
    private boolean validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, activity.getString(R.string.rename_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (name.length() > 20) {
            Toast.makeText(activity, activity.getString(R.string.rename_length_limit), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The name dialog is checked first, and the method returns true only if it closed a dialog.
     */
    public boolean hideDialogIfShowing() {
        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
            return true;
        } else if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            return true;
        }
        return false;
    }
}
