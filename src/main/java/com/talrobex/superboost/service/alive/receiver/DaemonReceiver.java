/*
 * Broadcast receiver that turns every broadcast it gets into a wake-up of the boost service,
 * tagged with the action, plus a pull-alive request for the main process. On screen unlock, when
 * the outside clean is due, it also scans caches on a worker thread and then opens the
 * clean-notice activity.
 */
package com.talrobex.superboost.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.clean.ClearConfig;
import com.talrobex.superboost.clean.JunkCleaner;
import com.talrobex.superboost.clear.ui.OutClearDesActivity;
import com.talrobex.superboost.service.SuperBoostService;
import com.talrobex.superboost.service.alive.MainProcessPullAliveService;

public class DaemonReceiver extends BroadcastReceiver {

	private final static String TAG = "DaemonReceiver";
	private final static String PREFIX = "receiver_for_";
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The reason is the prefix plus the action, e.g.
		// "receiver_for_android.intent.action.USER_PRESENT"; with no action it is the prefix
		// alone.
		StringBuilder sb = new StringBuilder(PREFIX);
		if(intent.getAction() != null)
			sb.append(intent.getAction());
		SuperBoostService.wakeUp(context, sb.toString());
		MainProcessPullAliveService.pullAlive(context);
		// On unlock, when the outside clean is due, the clones' caches are scanned off the main
		// thread and the notice shows the size found.
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && ClearConfig.isOutsideClearDue()) {
			// The activity starts only after scanCacheDirs returns, on the same worker thread,
			// using the captured final context.
			ThreadHelper.execute(new Runnable() {
				@Override
				public void run() {
					JunkCleaner.scanCacheDirs(null);
					context.startActivity(OutClearDesActivity.createIntent(ClearConfig.FROM_UNLOCK_CLICK));
				}
			});
		}
	}
}
