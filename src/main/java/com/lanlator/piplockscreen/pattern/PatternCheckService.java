package com.lanlator.piplockscreen.pattern;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bratania.android.lockpattern.MainLockPatternActivity;

import appcheck.process.Utils;

/**
 * Started by MainLockPatternActivity when it leaves the screen without being unlocked. Polls the
 * foreground process every 100 ms until it is neither this app nor anotherPath (the camera, clock or
 * calculator that the lock opened, or "home"). It then brings the pattern lock back once, to
 * compare the pattern, and stops itself.
 */
public class PatternCheckService extends Service {
	/**
	 * Written by onDestroy on the main thread and read by the worker thread, hence volatile.
	 */
	volatile boolean run = true;
	Thread th;
	/**
	 * Matched as a substring of the foreground process name, as the own package name is.
	 */
	public static String anotherPath = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("main", "PatternCheckService Oncreate");
		th = new Thread(new Runnable() {

			@Override
			public void run() {
				while (run) {
					String currentApp = "";
					try {
						currentApp = Utils.getProcess(getApplicationContext());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// A null name skips this round, and polling goes on.
					if (currentApp != null) {
						if (!currentApp.contains(getPackageName())) {
							if (!currentApp.contains(anotherPath)) {
								Intent it = new Intent(getApplicationContext(), MainLockPatternActivity.class);
								it.setAction(MainLockPatternActivity.ACTION_COMPARE_PATTERN);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(it);
								// Cleared so the lock is brought back only once, even if stopSelf
								// takes effect later.
								run = false;
								stopSelf();
							}
						}
					}

					try {
						// The 100 ms pause bounds how long another app stays in front before the
						// lock returns.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		th.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d("main", "PatternCheckService Ondestroy");
		run = false;
		th = null;
		super.onDestroy();
	}
}
