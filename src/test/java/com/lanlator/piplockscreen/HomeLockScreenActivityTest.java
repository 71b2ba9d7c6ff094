/*
 * Checks HomeLockScreenActivity's lock switch and its five menu rows. The switch writes the lock
 * preferences and starts or stops MyService, or MyPatternService when the pattern style is chosen.
 * A locked app in the database keeps MyService running when the switch turns off. Each row's
 * RippleView opens its screen only after the ripple's duration, so the test runs the main looper's
 * clock forward before it reads the started activity.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import b.b.RippleView;

import com.evrivel.utils.AppDBHelper;
import com.lanlator.piplockscreen.pattern.MyPatternService;
import com.lanlator.piplockscreen.pip.PIPGridAcivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeLockScreenActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Builds a fresh activity on each call and returns its lock switch.
	 */
	private ToggleButton lockSwitch() {
		return (ToggleButton) Robolectric.buildActivity(HomeLockScreenActivity.class).setup()
				.get().findViewById(R.id.tb_lock);
	}

	private static String name(Intent it) {
		return it.getComponent().getClassName();
	}

	@Test
	public void switchRunsPinServiceAndKeepsItForLockedApps() {
		ToggleButton tb = lockSwitch();
		// Turning on sets "activatelock" and "chap" and starts MyService.
		tb.performClick();
		assertTrue(prefs.getBoolean("activatelock", false));
		assertTrue(prefs.getBoolean("chap", false));
		assertEquals(MyService.class.getName(), name(shadowOf(app).getNextStartedService()));

		// With an app locked, turning off clears both flags but doesn't stop MyService.
		new AppDBHelper(app).setAppState("com.example.bank", true);
		tb.performClick();
		assertFalse(prefs.getBoolean("activatelock", true));
		assertFalse(prefs.getBoolean("chap", true));
		assertEquals(null, shadowOf(app).getNextStoppedService());

		// Once no app is locked, an on-off cycle stops MyService.
		new AppDBHelper(app).setAppState("com.example.bank", false);
		tb.performClick();
		tb.performClick();
		assertEquals(MyService.class.getName(), name(shadowOf(app).getNextStoppedService()));
	}

	@Test
	public void switchRunsPatternServiceWhenPatternChosen() {
		// With the pattern style chosen, the switch drives "patternchalu" and MyPatternService
		// instead.
		prefs.edit().putBoolean("patternchap", true).commit();
		ToggleButton tb = lockSwitch();
		tb.performClick();
		assertTrue(prefs.getBoolean("patternchalu", false));
		assertEquals(MyPatternService.class.getName(), name(shadowOf(app).getNextStartedService()));
		tb.performClick();
		assertFalse(prefs.getBoolean("patternchalu", true));
		assertEquals(MyPatternService.class.getName(), name(shadowOf(app).getNextStoppedService()));
	}

	@Test
	public void eachRowOpensItsScreen() {
		HomeLockScreenActivity a = Robolectric.buildActivity(HomeLockScreenActivity.class)
				.setup().get();
		// Parallel arrays: rows[i] must open screens[i].
		int[] rows = { R.id.rv_custom_btn_lockstyle, R.id.rv_custom_pip_btn, R.id.rv_bg,
				R.id.rv_btn_applock, R.id.rv_btn_settings };
		Class<?>[] screens = { LockStyleActivity.class, PIPGridAcivity.class,
				LockBgActivity.class, ApplistActivity.class, LockSettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			((RippleView) a.findViewById(rows[i])).performClick();
			// The click starts its activity only after the ripple animation, so the clock is
			// advanced by RippleView.DURATION first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RippleView.DURATION));
			assertEquals(screens[i].getName(), name(shadowOf(app).getNextStartedActivity()));
		}
	}
}
