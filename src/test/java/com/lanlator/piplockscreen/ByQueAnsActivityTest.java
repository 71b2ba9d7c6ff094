/*
 * Covers the security question screen in both of its states. With no answer saved, it offers a
 * question spinner and saves the trimmed answer with the chosen index. With an answer saved, it
 * refuses empty or wrong answers with toasts and keeps the stored passcode.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The right answer's path starts at the lock's help button: see HudTest. */
@RunWith(RobolectricTestRunner.class)
public class ByQueAnsActivityTest {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Sets the answer field and taps submit, the way a user would.
	 */
	void answer(ByQueAnsActivity a, String text) {
		a.answer.setText(text);
		a.submit.performClick();
	}

	/** Lock settings → security question row. */
	@Test
	public void withNoAnswerSavedThePickedQuestionAndAnswerAreSaved() {
		LockSettingsActivity s = Robolectric.setupActivity(LockSettingsActivity.class);
		// Reaches the screen as users do, and the test starts the intent LockSettingsActivity
		// sent.
		LockSettingsActivityTest.tap(s.findViewById(R.id.rv_security_question));
		ByQueAnsActivity a = Robolectric.buildActivity(ByQueAnsActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		// The question spinner shows only because no answer is saved yet.
		assertEquals(View.VISIBLE, a.spinner.getVisibility());
		a.spinner.setSelection(2);
		// An all-blank answer counts as empty: a toast appears and the screen stays open.
		answer(a, "  ");
		assertEquals(a.getString(R.string.bqa_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Surrounding spaces are trimmed before saving, so " Rex " is stored as "Rex" along with
		// question index 2.
		answer(a, " Rex ");
		assertEquals("Rex", prefs.getString("security_answer", null));
		assertEquals(2, prefs.getInt("security_question", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongOrEmptyAnswerIsRefusedAndThePasscodeKept() {
		// A passcode, question 1 and the answer "Paris" are saved, which puts the screen in
		// checking mode.
		prefs.edit().putString("password", "2468").putInt("security_question", 1)
				.putString("security_answer", "Paris").commit();
		ByQueAnsActivity a = Robolectric.buildActivity(ByQueAnsActivity.class).setup().get();
		answer(a, "");
		assertEquals(a.getString(R.string.bqa_empty), ShadowToast.getTextOfLatestToast());
		answer(a, "Rome");
		assertEquals(a.getString(R.string.bqa_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("2468", prefs.getString("password", null));
		assertFalse(a.isFinishing());
	}
}
