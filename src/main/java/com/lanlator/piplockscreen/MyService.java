package com.lanlator.piplockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.evrivel.utils.MyAppLockService;

/**
 * Runs while the pin/PIP lock screen or the app locker is on. When the screen turns off it starts
 * the HUD lock screen if "chap" is true; it keeps MyAppLockService running while it runs.
 */
public class MyService extends Service {

	SharedPreferences prefs;

	/**
	 * SCREEN_OFF reaches only receivers registered at run time, so this receiver is registered in
	 * onCreate rather than in the manifest.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
					&& prefs.getBoolean("chap", false)) {
				Intent it = new Intent(getApplicationContext(), HUD.class);
				startService(it);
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
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(getApplicationContext(), MyAppLockService.class));
		// After the system kills the service, START_STICKY recreates it and onStartCommand runs
		// again, which restarts MyAppLockService.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(screenReceiver);
		stopService(new Intent(getApplicationContext(), MyAppLockService.class));
		super.onDestroy();
	}
}
