/*
 * Runs the start-up permission flow and hands control to the subclass through onPermissionsReady
 * once the needed access exists. checkPermissions picks the path by release. On Android 11 and
 * later, after the agreement was accepted or for updated installs, it asks for all-files access
 * through a dialog and the system settings screen. From Android 6 it requests runtime permissions
 * behind an explanation or agreement dialog, and below that it reports ready at once. Runtime
 * results collect in permissionResults and are delivered once through permissionCallback by
 * finishPermissionRequest, while requestingPermission keeps system requests from overlapping.
 */
package com.talrobex.superboost.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.permission.PermissionUtils;
import com.talrobex.framework.permission.StoragePermission;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.permission.PermissionDialogInfo;
import com.talrobex.superboost.permission.PermissionHelper;
import com.talrobex.superboost.permission.PermissionPoller;
import com.talrobex.superboost.permission.PermissionWatcher;
import com.talrobex.superboost.ui.activity.WebActivity;
import com.talrobex.superboost.ui.dialog.AgreementDialog;
import com.talrobex.superboost.ui.dialog.AllFileAccessDialog;
import com.talrobex.superboost.ui.dialog.PermissionRequestDialog;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限后台申请，需要设置权限的 activity 需要继承该权限Activity
 */
public abstract class BasePermissionActivity extends BaseActivity implements AgreementDialog.AgreementListener {
    /**
     * Request codes that tell the callbacks apart: 1000 for the main runtime request, 1008 for the
     * all-files settings screen, and 3 for purpose requests, whose results skip the rationale
     * dialog.
     */
    protected static final int PERMISSION_REQUEST_CODE = 1000;
    protected static final int ALL_FILES_ACCESS_REQUEST_CODE = 1008;
    protected static final int PURPOSE_REQUEST_CODE = 3;
    /**
     * Set by checkPermissions on the runtime-permission path and read again by onAgreementClick
     * below Android 11.
     */
    protected String[] permissions;
    private String permissionPurpose;
    /**
     * Both live for one request: requestPermissions or requestPermissionsForPurpose sets them, and
     * finishPermissionRequest delivers and clears them.
     */
    protected PermissionCallback permissionCallback;
    /**
     * Maps each permission to 0 (granted), -1 (not held, or denied with a rationale available) or
     * -2 (denied with no rationale).
     */
    protected Map<String, Integer> permissionResults;
    protected AgreementDialog agreementDialog;
    private PermissionRequestDialog permissionDialog;
    /**
     * Set true whenever a dialog or system prompt of the flow is started; this class never resets
     * it.
     */
    protected boolean permissionFlowShown;
    /**
     * Android R 存储权限
     */
    private PermissionPoller storageMonitor;
    private AllFileAccessDialog storageDialog;
    private AlertDialog rationaleDialog;
    /**
     * True from a system request until onRequestPermissionsResult, for either request code.
     */
    private boolean requestingPermission;

    protected boolean isActivityActive() {
        return !isFinishing() && !isActivityDestroyed();
    }

    /**
     * The subclass continues its start-up here. It is called from several points below: the
     * settings-screen return, the dialogs and checkPermissions.
     */
    protected abstract void onPermissionsReady();

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {
        void onResult(Map<String, Integer> permResults);
    }

    protected void finishPermissionRequest() {
        // With no pending callback there is nothing to deliver, so a second call does nothing. The
        // callback receives the live map, which is cleared right after it returns, so a callback
        // that keeps the results must copy them.
        if (permissionCallback == null) {
            return;
        }
        permissionCallback.onResult(permissionResults);
        permissionCallback = null;
        if (permissionResults != null) {
            permissionResults.clear();
            permissionResults = null;
        }
    }

    /**
     * 检查权限是否已经全部授予，不处理未授予的情况
     */
    public boolean checkPermissionsGranted(String[] permissions) {
        // Writes into permissionResults, so requestPermissions must have created it first. Held
        // permissions map to 0 and the rest to -1; an empty array returns true.
        boolean isAllGranted = true;
        for (String perm : permissions) {
            int result = -1;
            if (PermissionUtils.hasPermission(perm)) {
                result = PackageManager.PERMISSION_GRANTED;
            } else {
                isAllGranted = false;
            }
            permissionResults.put(perm, result);
        }
        return isAllGranted;
    }

    /**
     * app第一次启动时显示同意政策弹框
     */
    protected void showAgreementDialog() {
        // Built once and reused; shown only while the activity is alive and the dialog is not
        // already up.
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialog(this);
            agreementDialog.setAgreementListener(this);
        }
        if (!isFinishing() && !isActivityDestroyed() && agreementDialog != null && !agreementDialog.isShowing()) {
            agreementDialog.show();
            StatisticsManager.getInstance().sendNormal("user_agreement", "user_agreement_show", false);
            permissionFlowShown = true;
        }
    }


    /**
     * 记录权限的授予结果
     */
    public boolean recordGrantResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResultList) {
        boolean isAllGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            int result;
            String permission = permissions[i];
            // Assumes both arrays have the same length. Example: [CAMERA, LOCATION] with [granted,
            // denied] and no rationale for LOCATION gives {CAMERA: 0, LOCATION: -2} and returns
            // false.
            if (grantResultList[i] == PackageManager.PERMISSION_GRANTED) {
                result = PackageManager.PERMISSION_GRANTED;
            } else {
                // After a denial, a false rationale answer means the system will not prompt again,
                // so that case gets -2.
                result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? -1 : -2;
                isAllGranted = false;
            }
            permissionResults.put(permission, result);
        }
        return isAllGranted;
    }

    /**
     * 检查某个权限是否被永久拒绝
     */
    public boolean isPermissionPermanentlyDenied(Activity activity, String perm) {
        // Also true for a permission that was never requested, since the system offers no
        // rationale before the first denial.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LogUtils.debug("onActivityResult requestCode:" + requestCode);
        if (requestCode == ALL_FILES_ACCESS_REQUEST_CODE) {
            // Android R 管理全部文件存储权限返回
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && StoragePermission.hasStorageAccess()) {
                if (null != storageDialog && storageDialog.isShowing()) {
                    storageDialog.dismiss();
                }
                StatisticsManager.getInstance().sendNormal("all_files_access_permission", "enable_success", false);
                // 存储权限获取成功，回调
                onPermissionsReady();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if (null != rationaleDialog && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
        if (null != agreementDialog && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }
        if (null != storageDialog && storageDialog.isShowing()) {
            // The listener is removed first, because dismissing with access still missing would
            // otherwise log an exit and call finish() during teardown.
            storageDialog.setOnDismissListener(null);
            storageDialog.dismiss();
            storageDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        LogUtils.info("MainActivity", "onRequestPermissionsResult " + requestingPermission);
        switch (requestCode) {
            // Purpose requests deliver whatever was granted or denied, with no rationale or retry.
            case PURPOSE_REQUEST_CODE: {
                requestingPermission = false;
                recordGrantResults(this, permissions, grantResults);
                finishPermissionRequest();
                break;
            }
            case PERMISSION_REQUEST_CODE: {
                requestingPermission = false;
                // If request is cancelled, the result arrays are empty.
                if (permissions.length == 0 || grantResults.length == 0) {
                    // Starts over with isRationalePassed true, so an unrequested set goes to the
                    // explanation dialog rather than the agreement dialog.
                    checkPermissions(true);
                    return;
                }
                if (recordGrantResults(this, permissions, grantResults)) {
                    // All Permissions Granted
                    finishPermissionRequest();
                } else {
                    // 权限被拒绝显示引导界面
                    showRationaleDialog(permissions);
                }
            }
        }
    }

    /**
     * 显示权限引导
     */
    private void showRationaleDialog(final String[] permissions) {
        // The message and button texts come from the collected results. A new dialog is built only
        // when none is showing, its buttons capture this call's permissions, and it cannot be
        // cancelled, so a button choice always follows.
        final PermissionDialogInfo info = PermissionHelper.createPermissionDialog(this, permissionResults);
        if (rationaleDialog == null || !rationaleDialog.isShowing()) {
            rationaleDialog = new AlertDialog.Builder(this, R.style.RequestPermissionDialogTheme)
                    .setMessage(info.message)
                    .setNegativeButton(info.negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishPermissionRequest();
                        }
                    }).setPositiveButton(info.positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If PermissionHelper reports a denied entry, app settings open and
                            // the results are delivered at once. Otherwise the same permissions
                            // are requested again, which works because onRequestPermissionsResult
                            // already cleared requestingPermission.
                            if (PermissionHelper.hasDeniedPermission(permissionResults)) {
                                PermissionUtils.openAppSettings(BasePermissionActivity.this);
                                finishPermissionRequest();
                            } else {
                                requestSystemPermissions(permissions);
                            }
                        }
                    }).setCancelable(false).create();
        }
        if (!isFinishing() && !isActivityDestroyed()
                && null != rationaleDialog && !rationaleDialog.isShowing()) {
            rationaleDialog.show();
        }
    }

    /**
     * 检查权限，权限齐全则回调 onPermissionsReady
     */
    protected void checkPermissions(boolean isRationalePassed) {
        // Android 11 及以上，已同意政策或为升级用户时走全部文件访问权限流程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (AppSettings.isAgreementDialogShow() || AppPrefs.isUpdated())) {
            if (!StoragePermission.hasStorageAccess()) {
                showAllFilesAccessDialog(isRationalePassed);
            } else {
                onPermissionsReady();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requiredPermissions = PermissionHelper.requiredPermissions;
            permissions = requiredPermissions.toArray(new String[requiredPermissions.size()]);
            if (!PermissionHelper.hasPermissions(permissions)) {
                requestPermissions(permissions, isRationalePassed, new PermissionCallback() {
                    @Override
                    public void onResult(Map<String, Integer> permResults) {
                        // Any ungranted permission finishes the activity and kills this process.
                        if (PermissionHelper.hasUngrantedPermissions(permResults)) {
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else {
                            onPermissionsReady();
                        }
                    }
                });
            } else {
                // 已获取到权限，检查是否展示过政策提示弹框
                if (PermissionHelper.hasRequestedRequiredPermissions(permissions) || AppPrefs.isUpdated()) {
                    onPermissionsReady();
                } else {
                    showAgreementDialog();
                }
            }
        } else {
            // Below Android 6 permissions are granted at install, so there is nothing to ask.
            onPermissionsReady();
        }
    }

    public void requestSystemPermissions(String[] permissions) {
        // 防止重复发起权限申请
        if (requestingPermission) {
            return;
        }
        requestingPermission = true;
        permissionFlowShown = true;
        // Results arrive in onRequestPermissionsResult under PERMISSION_REQUEST_CODE, which clears
        // requestingPermission.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * 显示权限获取说明
     */
    private void showPermissionDialog(final String[] permissions) {
        // Built once; its OK button keeps the permissions array of the first call for the life of
        // the dialog.
        if (permissionDialog == null) {
            permissionDialog = new PermissionRequestDialog(this);
            permissionDialog.setOkListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Marked before the system prompt, so later requestPermissions calls go
                    // straight to the system request.
                    PermissionHelper.markRequiredPermissionRequested();
                    if (permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    requestSystemPermissions(permissions);
                }
            });
        }
        if (!isFinishing() && !isActivityDestroyed()
                && null != permissionDialog && !permissionDialog.isShowing()) {
            permissionDialog.show();
            permissionFlowShown = true;
        }
    }

    /**
     * 显示Android R管理全部文件权限弹框
     */
    private void showAllFilesAccessDialog(final boolean isRationalePassed) {
        // A fresh poller each call replaces the field. The dialog, by contrast, is built once, and
        // its listeners are set again on each call.
        storageMonitor = new PermissionPoller();
        if (storageDialog == null) {
            storageDialog = new AllFileAccessDialog(this, R.style.dialog_permission);
            Window dialogWindow = storageDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.PermissionDialogExit);
        }
        storageDialog.setShortcutStyle(isRationalePassed);
        storageDialog.setDisagreeListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (null != storageDialog && storageDialog.isShowing()) {
                    storageDialog.dismiss();
                }
                BasePermissionActivity.this.finish();
            }
        });
        storageDialog.setGoSetListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Android R
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!StoragePermission.hasStorageAccess()) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + BasePermissionActivity.this.getPackageName()));
                        // Opens the system all-files-access screen for this package; the result
                        // comes back to onActivityResult under ALL_FILES_ACCESS_REQUEST_CODE.
                        BasePermissionActivity.this.startActivityForResult(intent, ALL_FILES_ACCESS_REQUEST_CODE);
                        StatisticsManager.getInstance().sendNormal("all_files_access_permission", "click_setting", false);
                        // While the user is on that screen the poller watches for the grant. On
                        // success it closes the dialog and the settings screen, which returns
                        // control to onActivityResult and from there to onPermissionsReady. A
                        // timeout only logs.
                        storageMonitor.start(new PermissionWatcher() {
                            @Override
                            public void onPermissionGranted() {
                                LogUtils.debug("storagePermissionMonitor success");
                                if (null != storageDialog && storageDialog.isShowing()) {
                                    storageDialog.dismiss();
                                }
                                finishActivity(ALL_FILES_ACCESS_REQUEST_CODE);
                            }

                            @Override
                            public void onTimeout() {
                                LogUtils.debug("storagePermissionMonitor failure");
                            }
                        });
                    } else {
                        //所有权限已获取
                        if (null != storageDialog && storageDialog.isShowing()) {
                            storageDialog.dismiss();
                        }
                        onPermissionsReady();
                    }
                }
            }
        });
        storageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal while access is still missing counts as exit and finishes the
                // activity; dismissals after a grant do nothing here.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    if (!StoragePermission.hasStorageAccess()) {
                        StatisticsManager.getInstance().sendNormal("all_files_access_permission", "click_exit", false);
                        finish();
                    }
                }
            }
        });
        StatisticsManager.getInstance().sendNormal("all_files_access_permission", "dialog_show", false);
        storageDialog.show();
        permissionFlowShown = true;
    }

    /**
     * 请求权限
     */
    public void requestPermissions(String[] permissions, boolean isRationalePassed, PermissionCallback cb) {
        // While any of the three dialogs is showing, the call is dropped and cb is never called.
        if ((null != agreementDialog && agreementDialog.isShowing())
                || (null != permissionDialog && permissionDialog.isShowing())
                || (null != rationaleDialog && rationaleDialog.isShowing())) {
            return;
        }
        permissionCallback = cb;
        permissionResults = new HashMap<>(permissions.length);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissionsGranted(permissions)) {
                // 已申请过则直接申请系统权限，否则先显示说明或政策弹框
                if (PermissionHelper.hasRequestedRequiredPermissions(permissions)) {
                    requestSystemPermissions(permissions);
                } else {
                    if (isRationalePassed) {
                        showPermissionDialog(permissions);
                    } else {
                        showAgreementDialog();
                    }
                }
            } else {
                // All permissions are held: deliver at once with every entry 0.
                finishPermissionRequest();
            }
        } else {
            // Below Android 6 the map is delivered empty, as no check ran.
            finishPermissionRequest();
        }
    }

    /**
     * 申请权限并记录用途，正在申请或permissions权限组为空时不处理
     */
    public void requestPermissionsForPurpose(String[] permissions, String purpose, PermissionCallback cb) {
        // Ignored calls never invoke cb. The PURPOSE code sends the result to the branch that
        // delivers without a rationale dialog.
        if (requestingPermission || (permissions == null || permissions.length == 0)) {
            return;
        }
        requestingPermission = true;
        permissionFlowShown = true;
        permissionCallback = cb;
        this.permissionPurpose = purpose;
        permissionResults = new HashMap<>(permissions.length);
        ActivityCompat.requestPermissions(this, permissions, PURPOSE_REQUEST_CODE);
    }

    /**
     * 点击同意政策后弹框确定事件回调处理（权限获取）
     */
    @Override
    public void onAgreementClick(int position) {
        // Positions: 1 accept, 2 exit, 3 privacy policy page, 4 terms page; any other value is
        // ignored.
        switch (position) {
            case 1:
                StatisticsManager.getInstance().sendNormal("user_agreement", "click_start_button", false);
                // Accepting marks the required permissions as requested and records the agreement.
                // Later checkPermissions calls on Android 11 and later then take the all-files
                // path, and requestPermissions skips the explanation dialog.
                PermissionHelper.markRequiredPermissionRequested();
                if (agreementDialog.isShowing()) {
                    agreementDialog.dismiss();
                }
                AppSettings.setAgreementDialogShown();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!StoragePermission.hasStorageAccess()) {
                        showAllFilesAccessDialog(false);
                    } else {
                        // Android R 存储权限已授予
                        onPermissionsReady();
                    }
                } else {
                    // Below Android 11 this relies on permissions set earlier by checkPermissions.
                    if (PermissionHelper.hasPermissions(permissions)) {
                        onPermissionsReady();
                    } else {
                        requestSystemPermissions(permissions);
                    }
                }
                break;
            case 2:
                StatisticsManager.getInstance().sendNormal("user_agreement", "click_exit_button", false);
                finish();
                break;
            case 3:
                StatisticsManager.getInstance().sendNormal("user_agreement", "click_privacy_policy", false);
                // The page opens in WebActivity with a localized title.
                startActivity(WebActivity.createIntent("http://cms.example/cms/guoji/html/privilege_huawei.html", getResources().getString(R.string.privacy_policy)));
                break;
            case 4:
                StatisticsManager.getInstance().sendNormal("user_agreement", "click_term_of_server", false);
                startActivity(WebActivity.createIntent("http://cms.example/cms/guoji/html/terms-of-service_huawei.html", getResources().getString(R.string.term_of_server)));
                break;
            default:
                break;
        }
    }
}
