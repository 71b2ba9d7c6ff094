package com.evrivel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "RESTART_APPLOCK_SERVICE", which MyAppLockService sends when it is destroyed, and
 * starts the service again while any app is locked.
 */
public class AppLockRestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"RESTART_APPLOCK_SERVICE".equals(intent.getAction())) {
			return;
		}
		AppDBHelper db = new AppDBHelper(context.getApplicationContext());
		if (db.getApsHasStateTrue().size() > 0) {
			context.startService(new Intent(context, MyAppLockService.class));
		}
	}
}
