/*
 * Plain holder of dialog text, filled by PermissionHelper.createPermissionDialog.
 */
package com.talrobex.superboost.permission;

public class PermissionDialogInfo {
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
}
