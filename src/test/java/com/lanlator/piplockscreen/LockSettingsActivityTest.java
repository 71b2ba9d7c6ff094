/*
 * Checks that LockSettingsActivity's controls write the preferences the lock screens read. One
 * test taps the vibration and sound switches once each. The other goes from the date/time row into
 * DateTimeActivity, picks a date pattern and the 24-hour option in its dialogs, and checks the
 * stored values, the shown date, and that each pick goes back to LockSettingsActivity.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsActivityTest {
	SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Idling a second after the click lets dialogs show and started activities be recorded before
	 * the test looks for them.
	 */
	static void tap(android.view.View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void switchSavesItsPreference() {
		LockSettingsActivity a = Robolectric.setupActivity(LockSettingsActivity.class);
		tap(a.findViewById(R.id.sw_vibration));
		tap(a.findViewById(R.id.sw_sound));
		// One tap each leaves vib_chap true and sound_chap false; the read defaults are the
		// opposite values, so a missing key fails.
		assertTrue(prefs.getBoolean("vib_chap", false));
		assertFalse(prefs.getBoolean("sound_chap", true));
	}

	/** Lock settings → date/time row → a date format and an hour format, tapped in the dialogs. */
	@Test
	public void dateAndHourFormatAreSavedForTheLockScreens() {
		LockSettingsActivity s = Robolectric.setupActivity(LockSettingsActivity.class);
		tap(s.findViewById(R.id.date_time_formate));
		Intent it = shadowOf(s).getNextStartedActivity();
		assertEquals(DateTimeActivity.class.getName(), it.getComponent().getClassName());
		DateTimeActivity d = Robolectric.buildActivity(DateTimeActivity.class, it).setup().get();

		tap(d.findViewById(R.id.rv_btn_date));
		// The latest dialog is the date-format chooser; picking a row must close it and store its
		// pattern.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(R.id.rv_btn_eee_yyyy_mmm_dd));
		assertFalse(dialog.isShowing());
		String format = prefs.getString("format", null);
		assertEquals("EEE, yyyy MMM dd", format);
		// HUD and MainLockPatternActivity format the date with this pattern.
		assertEquals(new SimpleDateFormat(format, Locale.getDefault()).format(new Date()),
				((TextView) d.findViewById(R.id.dateDisplay)).getText().toString());
		assertEquals(LockSettingsActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		tap(d.findViewById(R.id.rv_btn_time));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_btn_24hr));
		// The read default of 12 makes a missing key fail; the 24-hour row must store 24.
		assertEquals(24, prefs.getInt("hour", 12));
		assertEquals(LockSettingsActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
