/*
 * Registers a screen-off receiver in onCreate and unregisters it in onDestroy, so it listens only
 * while the service exists. The "patternchalu" flag is read at each screen-off, so turning it on
 * or off takes effect without restarting the service.
 */
package com.lanlator.piplockscreen.pattern;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.bratania.android.lockpattern.MainLockPatternActivity;

/**
 * Runs while the pattern lock is on. When the screen turns off it shows the pattern lock
 * (MainLockPatternActivity asking for the saved pattern) if "patternchalu" is true.
 */
public class MyPatternService extends Service {

	SharedPreferences prefs;

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
					&& prefs.getBoolean("patternchalu", false)) {
				Intent it = new Intent(MainLockPatternActivity.ACTION_COMPARE_PATTERN,
						null, getApplicationContext(), MainLockPatternActivity.class);
				// A service has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// ACTION_SCREEN_OFF reaches only receivers registered in code, not ones declared in the
		// manifest.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onCreate again and registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}
}
