/*
 * Runs MyAppLockService against a locked package that UsageStatsManager reports in the foreground,
 * and watches the lock screens its timer starts from the shadow application. openedWithin polls
 * for the first such start and then discards repeats, so the assertions don't depend on how often
 * the timer fires. A passcode test also follows the AppLockActivity it opens, and a last test
 * checks when destroying the service restarts it.
 */
package com.evrivel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lanlator.piplockscreen.AppLockActivity;
import com.lanlator.piplockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyAppLockServiceTest {
	Application app = RuntimeEnvironment.getApplication();

	/** Locks pkg, brings it to the front and starts the service. */
	private ServiceController<MyAppLockService> lockAndOpen(String pkg) {
		// The package is marked locked in the database and given a foreground event a second old,
		// so the service's check finds a locked app in front.
		new AppDBHelper(app).setAppState(pkg, true);
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
				pkg, System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		return Robolectric.buildService(MyAppLockService.class).create();
	}

	/** The screen the service's timer opened within ms, then drops any repeat of it. */
	private Intent openedWithin(long ms) throws InterruptedException {
		Intent it = null;
		// Polls every 100 ms, so a 5000 ms limit allows up to 50 polls. Null means nothing opened
		// in time.
		for (long t = 0; t < ms && it == null; t += 100) {
			Thread.sleep(100);
			it = shadowOf(app).getNextStartedActivity();
		}
		// The wait and clear swallow any repeat starts from later timer ticks, so they can't leak
		// into the next check.
		Thread.sleep(250);
		shadowOf(app).clearNextStartedActivities();
		return it;
	}

	@Test
	public void lockedAppAsksPasscodeAndOpensOnlyWithTheRightOne() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "1234")
				.commit();
		ServiceController<MyAppLockService> c = lockAndOpen("com.example.bank");
		try {
			Intent it = openedWithin(5000);
			assertEquals(AppLockActivity.class.getName(), it.getComponent().getClassName());
			assertEquals("com.example.bank", MyAppLockService.pack);

			AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, it).setup()
					.get();
			EditText code = (EditText) lock.findViewById(R.id.applock_edit);
			// A wrong code leaves the lock open and the package still in the static locked list.
			// The right code finishes the lock screen.
			code.setText("0000");
			assertFalse(lock.isFinishing());
			assertTrue(MyAppLockService.locked_list.contains("com.example.bank"));
			code.setText("1234");
			assertTrue(lock.isFinishing());
			// Once unlocked, no new lock screen may open within 700 ms, though the package still
			// counts as in front.
			Thread.sleep(250);
			shadowOf(app).clearNextStartedActivities();
			assertNull(openedWithin(700));

			// Back on a fresh lock screen sends the user to the home screen, not into the locked
			// app.
			lock = Robolectric.buildActivity(AppLockActivity.class, it).setup().get();
			lock.onBackPressed();
			assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void launcherIsNeverLocked() throws Exception {
		// This package is marked locked and put in front like the bank app, yet no lock screen
		// opens within a second.
		ServiceController<MyAppLockService> c = lockAndOpen("com.example.launcher");
		try {
			assertNull(openedWithin(1000));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void destroyedServiceRestartsOnlyWhileAnAppIsLocked() {
		// Destroying the service starts nothing while no app is locked. With one app locked, it
		// restarts itself.
		Robolectric.buildService(MyAppLockService.class).create().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		new AppDBHelper(app).setAppState("com.example.bank", true);
		Robolectric.buildService(MyAppLockService.class).create().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyAppLockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
