/*
 * Exercises LockStyleActivity's passcode, pattern and swipe choices and the preferences and
 * services each one swaps. Choosing pattern goes through MainLockPatternActivity: the test answers
 * its create or compare request with receiveResult, as if the user had drawn. Once a pattern is
 * set, chap goes off, MyService is stopped and MyPatternService started; choosing swipe afterwards
 * reverses both. sApp records the services started and stopped during a test.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bratania.android.lockpattern.MainLockPatternActivity;
import com.bratania.android.lockpattern.util.Settingspattern;
import com.lanlator.piplockscreen.pattern.MyPatternService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockStyleActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	ShadowApplication sApp = shadowOf(app);

	/** Opened from the home screen's row, as the app does. */
	LockStyleActivity open() {
		HomeLockScreenActivity home = Robolectric.setupActivity(HomeLockScreenActivity.class);
		home.findViewById(R.id.rv_custom_btn_lockstyle).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent it = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(LockStyleActivity.class, it).setup().get();
	}

	@Test
	public void choosesEachStyleAndSwapsTheRunningService() {
		// activatelock and chap are on, so style changes are expected to swap the running
		// services.
		prefs.edit().putBoolean("activatelock", true).putBoolean("chap", true).commit();
		LockStyleActivity a = open();

		a.findViewById(R.id.rb_passcode).performClick();
		assertTrue(prefs.getBoolean("pin", false));
		assertFalse(prefs.getBoolean("patternchap", true));
		// Choosing passcode changes only the pin and patternchap preferences and stops no service.
		assertNull(sApp.getNextStoppedService());

		a.findViewById(R.id.rb_pattern).performClick();
		Intent create = shadowOf(a).getNextStartedActivity();
		assertEquals(MainLockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
		assertEquals(MainLockPatternActivity.class.getName(), create.getComponent().getClassName());
		// The characters returned in EXTRA_PATTERN must be stored unchanged, as getPattern shows
		// below.
		char[] pattern = "0a1b2c".toCharArray();
		shadowOf(a).receiveResult(create, Activity.RESULT_OK,
				new Intent().putExtra(MainLockPatternActivity.EXTRA_PATTERN, pattern));
		assertTrue(prefs.getBoolean("patternchap", false));
		assertArrayEquals(pattern, Settingspattern.Security.getPattern(a));
		assertTrue(prefs.getBoolean("patternchalu", false));
		assertFalse(prefs.getBoolean("chap", true));
		assertEquals(MyService.class.getName(),
				sApp.getNextStoppedService().getComponent().getClassName());
		assertEquals(MyPatternService.class.getName(),
				sApp.getNextStartedService().getComponent().getClassName());
		assertTrue(((android.widget.RadioButton) a.findViewById(R.id.rb_pattern)).isChecked());

		// the old pattern is asked first (see MainLockPatternActivityTest)
		a.findViewById(R.id.rb_swipe).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(MainLockPatternActivity.ACTION_COMPARE_PATTERN, ask.getAction());
		// Until the old pattern is confirmed, nothing changes; the preferences only switch once
		// the compare request returns OK.
		assertTrue(prefs.getBoolean("patternchap", false));
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent());
		assertFalse(prefs.getBoolean("pin", true));
		assertFalse(prefs.getBoolean("patternchap", true));
		assertFalse(prefs.getBoolean("patternchalu", true));
		assertTrue(prefs.getBoolean("chap", false));
		assertEquals(MyPatternService.class.getName(),
				sApp.getNextStoppedService().getComponent().getClassName());
		assertEquals(MyService.class.getName(),
				sApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void cancelledPatternKeepsTheStyle() {
		// Starts on passcode so the test can check that cancelling the pattern leaves that choice
		// selected.
		prefs.edit().putBoolean("pin", true).commit();
		LockStyleActivity a = open();
		a.findViewById(R.id.rb_pattern).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED,
				new Intent());
		assertFalse(prefs.getBoolean("patternchap", false));
		assertNull(Settingspattern.Security.getPattern(a));
		assertTrue(((android.widget.RadioButton) a.findViewById(R.id.rb_passcode)).isChecked());
		// A cancelled pattern stores nothing and starts no service.
		assertNull(sApp.getNextStartedService());
	}
}
