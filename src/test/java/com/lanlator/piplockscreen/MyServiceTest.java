/*
 * Checks MyService's screen-off handling and its helper service. Starting MyService starts
 * MyAppLockService, a screen-off broadcast starts HUD only once chap is true, and destroying
 * MyService stops MyAppLockService. The looper is idled after each broadcast because Robolectric
 * delivers broadcasts there.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evrivel.utils.MyAppLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	@Test
	public void screenOffStartsHudOnlyWhenChapIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<MyService> c = Robolectric.buildService(MyService.class).create()
				.startCommand(0, 1);
		assertEquals(MyAppLockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// With chap unset, screen off starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		// The same running service is used, so chap must be read when each broadcast arrives, not
		// once at start.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("chap", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HUD.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		c.destroy();
		assertEquals(MyAppLockService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
