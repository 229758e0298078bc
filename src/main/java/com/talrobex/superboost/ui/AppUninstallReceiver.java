/*
 * Keeps the cloned-app lists in step with package changes from two sources: system add and remove
 * broadcasts, whose package name is the data URI's scheme-specific part, and the virtual engine's
 * own PACKAGE_ADDED and PACKAGE_REMOVED broadcasts, whose name is the URI's authority. Each branch
 * logs, then updates VirtualAppManager, the system installed list or statistics. System
 * replacements (EXTRA_REPLACING true) skip the first two branches and are handled by the separate
 * block after the chain.
 */
package com.talrobex.superboost.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.s.l;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.DeviceSimulator;
import com.talrobex.superboost.apps.RecommendAppManager;
import com.talrobex.superboost.apps.SystemInstalledAppManager;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.preload.google.GooglePrecondition;
import com.talrobex.superboost.dualspace.model.AppItemModel;
import com.talrobex.superboost.update.UpdateHelper;
import com.talrobex.superboost.util.keylog.KeyLogUtil;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.va.VaManager;

/**
 * 系统卸载广播
 */
public class AppUninstallReceiver extends BroadcastReceiver {

	public static final int INVALID_USER_ID = -1;
	
	final static String TAG = "AppUninstallReceiver";

	/**
	 * Returns INVALID_USER_ID (-1) when there are no extras or no "user.id" key; a key holding no
	 * int gives 0.
	 */
	private int getUserId(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("user.id")) {
			return bundle.getInt("user.id", 0);
		}
		return INVALID_USER_ID;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to false, so an add or remove without the extra counts as a real install or
		// uninstall.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !replacing) {
			String packageName = intent.getData().getSchemeSpecificPart();

			// 自己的包名，忽略
			if (VirtualAppManager.isOwnPackage(packageName)) {
				return;
			}

			// A package setting with d == 0 ends the system-removal path here: only the system
			// installed list drops the package and the virtual copy is not uninstalled.
			PackageSetting ps = VirtualCore.V().c(packageName);
			if (ps != null && ps.d == 0) {
				LogUtils.info(TAG, "是copy apk不去卸载");
				SystemInstalledAppManager.getInstance().removePackage(packageName);
				return;
			}

			LogUtils.info(TAG, "卸载=" + packageName);
			// Otherwise the virtual copy is uninstalled and the package is added back to
			// VirtualAppManager's list with INVALID_USER_ID and true.
			VaManager.getInstance().uninstallApp(packageName);

			KeyLogUtil.logVappEvent("vapp sys uninstall", packageName, INVALID_USER_ID, 0);
			VirtualAppManager.getInstance().addApp(packageName, INVALID_USER_ID, true);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) {
			String packageName = intent.getData().getSchemeSpecificPart();
			// Called before the own-package check, so it runs for this app's own package too.
			UpdateHelper.deleteApk(packageName);
			if (VirtualAppManager.isOwnPackage(packageName)) {
				return;
			}

			// A package newly installed on the system is removed from VirtualAppManager's list by
			// name.
			VirtualAppManager.getInstance().removeByPkg(packageName);
		} else if (intent.getAction().equals("com.elrozo.virtual.client.pm.PACKAGE_ADDED")) {
			String packageName = intent.getData().getAuthority();
			LogUtils.info(TAG, "va install packageName=" + packageName);

			if (TextUtils.isEmpty(packageName)) {
				return;
			}

			// Both casts unbox, so "apk.install.update" and "apk.install.old_versioncode" must be
			// present with these types or the cast throws.
			boolean isUpdate = (boolean) intent.getExtras().get("apk.install.update");
			int userId = getUserId(intent);
			int oldVersionCode = (int) intent.getExtras().get("apk.install.old_versioncode");

			if (isUpdate) {
				KeyLogUtil.logVappEvent("vapp update", packageName, userId, oldVersionCode);
			} else {
				KeyLogUtil.logVappEvent("vapp install", packageName, userId, oldVersionCode);
			}

			// Installing either Google Play services or the Google services framework into the
			// virtual engine starts DeviceSimulator.
			if (TextUtils.equals(packageName, "com.google.android.gms") || TextUtils.equals(packageName, "com.google.android.gsf")) {
				DeviceSimulator.startSimulation();
			}

			PackageInfo packageInfo = l.f().c(packageName, 0, 0);
			PackageSetting ps = VirtualCore.V().c(packageName);

			int installUserId = getUserId(intent);
			// Only a package setting with d == 0 goes on to build a model; packageInfo must be
			// non-null and pass isEligibleApp, else the event ends after the statistics send.
			if (ps != null && ps.d == 0) {
				StatisticsManager.getInstance().sendWithExtra("install_vapp_new", "install_googleplay", packageName, false);

				if (packageInfo == null || !SystemInstalledAppManager.getInstance().isEligibleApp(packageInfo)) {
					LogUtils.error(TAG, "packageName=" + packageName + " is not Legal");
					return;
				}

				AppItemModel model = VirtualAppManager.getInstance().createAppItemModel(packageName);

				// With no user id in the extras, the model keeps the user id createAppItemModel
				// gave it.
				if (installUserId != INVALID_USER_ID) {
					model.setUserId(installUserId);
				}

				// installApp is skipped while GooglePrecondition reports that this package and
				// user still need a clone install.
				if (!GooglePrecondition.getInstance().needsCloneInstall(packageName, installUserId)) {
					VirtualAppManager.getInstance().installApp(model);
				}

			}
		} else if (intent.getAction().equals("com.elrozo.virtual.client.pm.PACKAGE_REMOVED")) {
			String packageName = intent.getData().getAuthority();

			if (TextUtils.isEmpty(packageName)) {
				return;
			}

			int userId = getUserId(intent);
			// Stays -1 with no extras or no "apk.install.mode"; then neither statistics nor addApp
			// runs. Modes 0 and 1 differ only in the statistics label.
			int mode = -1;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mode = bundle.getInt("apk.install.mode", -1);
			}

			LogUtils.info(TAG, "va remove packageName=" + packageName + " model=" + mode);
			if (mode == 0) {
				StatisticsManager.getInstance().sendWithExtra("uninstall_vapp_new", "uninstall_googleplay", packageName, false);
				VirtualAppManager.getInstance().addApp(packageName, userId, false);
			} else if (mode == 1) {
				StatisticsManager.getInstance().sendWithExtra("uninstall_vapp_new", "clone_apk", packageName, false);
				VirtualAppManager.getInstance().addApp(packageName, userId, false);
			}

			// Runs for every removal with a non-empty name, whatever the mode.
			if (RecommendAppManager.getInstance().isRecommended(packageName)) {
				RecommendAppManager.getInstance().hideApp(packageName);
			}
		}

		// Separate from the chain above: only a system add with EXTRA_REPLACING true gets here,
		// and any Throwable is printed rather than rethrown.
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && replacing) {
			try {
				String packageName = intent.getData().getSchemeSpecificPart();
				UpdateHelper.deleteApk( packageName);
				if( VirtualAppManager.isOwnPackage( packageName ) ) {
					return;
				}
				
				// For this one package, when its package setting has d == 0, VirtualCore.V().i is
				// called with the name and -1.
				if("com.whatsapp".equals(packageName)) {
					PackageSetting ps = VirtualCore.V().c(packageName);
					if (ps != null && ps.d == 0) {
						VirtualCore.V().i(packageName, -1);
					}
				}
				
			} catch (Throwable e) {
			    e.printStackTrace();
			}
		}
	}

}
