package com.talrobex.superboost.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrobex.superboost.service.SuperBoostService;
import com.talrobex.superboost.service.alive.MainProcessPullAliveService;

public class DaemonReceiver extends BroadcastReceiver {

	private final static String TAG = "DaemonReceiver";
	private final static String PREFIX = "receiver_for_";
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The wake reason is "receiver_for_" plus the action. With a null action it is the bare
		// prefix.
		StringBuilder sb = new StringBuilder(PREFIX);
		if(intent.getAction() != null)
			sb.append(intent.getAction());
		SuperBoostService.wakeUp(context, sb.toString());
		MainProcessPullAliveService.pullAlive(context);
	}
}
