/*
 * Checks that MyPatternService reacts to screen off only when patternchalu is true, and then opens
 * MainLockPatternActivity to compare the pattern. The activity is started from a service, so its
 * intent must carry FLAG_ACTIVITY_NEW_TASK, which the last assert checks.
 */
package com.lanlator.piplockscreen.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bratania.android.lockpattern.MainLockPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPatternServiceTest {

	@Test
	public void screenOffShowsPatternLockOnlyWhenOn() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(MyPatternService.class).create().startCommand(0, 1);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// With patternchalu unset, screen off opens no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("patternchalu", true).commit();
		// The same running service must see the changed preference on the next broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(MainLockPatternActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(MainLockPatternActivity.ACTION_COMPARE_PATTERN, it.getAction());
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
