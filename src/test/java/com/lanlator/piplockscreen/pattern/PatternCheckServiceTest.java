/*
 * Checks under Robolectric that PatternCheckService, with anotherPath set to "camera", starts
 * MainLockPatternActivity with the compare-pattern action when the usage stats show a launcher
 * package last moved to the foreground, and starts nothing while a camera package is in front. The
 * helper records one foreground event, creates the service, polls for a started activity and then
 * destroys the service.
 */
package com.lanlator.piplockscreen.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import com.bratania.android.lockpattern.MainLockPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PatternCheckServiceTest {

	/** Runs the service for up to a second while the given app is in front (the lock opened the camera). */
	private Intent startedWhileInFront(String frontApp) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Records one MOVE_TO_FOREGROUND event at the current time for frontApp in the shadow
		// UsageStatsManager, so that package is the foreground app the service finds.
		shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(frontApp,
				System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		PatternCheckService.anotherPath = "camera";
		ServiceController<PatternCheckService> service = Robolectric.buildService(PatternCheckService.class).create();
		Intent started = null;
		// Polls up to 20 times with 50 ms sleeps, about one second in all, and stops at the first
		// started activity; null after the loop means none came in that window.
		for (int i = 0; i < 20 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(app).getNextStartedActivity();
		}
		service.destroy();
		return started;
	}

	@Test
	public void bringsThePatternLockBackOnceTheUserLeavesTheCamera() throws Exception {
		Intent started = startedWhileInFront("com.android.launcher3");
		assertEquals(MainLockPatternActivity.ACTION_COMPARE_PATTERN, started.getAction());
		assertEquals(MainLockPatternActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void waitsWhileTheCameraIsInFront() throws Exception {
		assertNull(startedWhileInFront("com.android.camera2"));
	}
}
