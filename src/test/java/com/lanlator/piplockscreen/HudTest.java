/*
 * Drives the lock screen end to end under Robolectric. Each test stores preferences, starts
 * MyService and sends a screen-off broadcast. It then builds the HUD service from the intent
 * MyService started, and the HudActivity that HUD launches. Tests press views inside hud.pagerView
 * or dispatch made-up touch sequences, then check the outcome through shadows: whether HUD stopped
 * itself, which activity, service or broadcast went out next, and what the preferences hold.
 * Posted work waits for the main looper, so the helpers idle it after each step before anything is
 * asserted.
 */
package com.lanlator.piplockscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;

/** The passcode / swipe lock as MyService shows it when the screen turns off. */
@RunWith(RobolectricTestRunner.class)
public class HudTest {
	Application app;
	SharedPreferences prefs;
	/**
	 * Controller of the HudActivity from the latest startHud call; tests pause it to act out the
	 * activity leaving the screen.
	 */
	ActivityController<HudActivity> activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// the pin page's AsyncTask runs at once; what it posts waits for the looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A sticky battery broadcast at level 60 is what makes the battery label read "60%"; being
		// sticky, it still reaches receivers registered after it was sent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 60));
	}

	/** Lock on (chap), screen off while MyService runs: HUD starts, and it starts HudActivity. */
	HUD screenOff(boolean pin) {
		// commit finishes before the service is built, so MyService sees chap and pin already set
		// when the screen goes off.
		prefs.edit().putBoolean("chap", true).putBoolean("pin", pin).commit();
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Robolectric delivers broadcasts through the main looper, so MyService only reacts, and
		// starts HUD, once the looper is idled.
		shadowOf(getMainLooper()).idle();
		return startHud();
	}

	HUD startHud() {
		Intent it;
		// Skips other started services (MyServiceTest shows MyService also starts
		// MyAppLockService) until the HUD intent turns up; the assert fails the test if the queue
		// runs dry first.
		do {
			it = shadowOf(app).getNextStartedService();
			assertNotNull("HUD not started", it);
		} while (!it.getComponent().equals(new ComponentName(app, HUD.class)));
		// HUD is built from the very intent MyService sent, so whatever that intent carries
		// reaches onStartCommand.
		HUD hud = Robolectric.buildService(HUD.class, it).create().startCommand(0, 1).get();
		// Emptying the queue means later getNextStartedService checks see only services started
		// after this point, such as CheckService or a HUD restarted after the help screen.
		shadowOf(app).clearStartedServices();
		it = shadowOf(app).getNextStartedActivity();
		assertEquals(HudActivity.class.getName(), it.getComponent().getClassName());
		activity = Robolectric.buildActivity(HudActivity.class, it).setup();
		// One second of looper time lets posted and short-delayed work run, including what the pin
		// page's task posts.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		return hud;
	}

	/**
	 * Clicks each view in the given order, then advances the looper one second so any work those
	 * clicks post, delayed up to a second, has run before the test asserts.
	 */
	void type(HUD hud, int... ids) {
		for (int id : ids) {
			hud.pagerView.findViewById(id).performClick();
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Reads the pin page header, which the tests expect to be "Choose your Passcode" or "Enter
	 * Passcode".
	 */
	String title(HUD hud) {
		return ((TextView) hud.pagerView.findViewById(R.id.lock_textView1)).getText().toString();
	}

	@Test
	public void swipeToBlankPageUnlocks() {
		// hour 24 and format "yyyy" make the time two-digit hours and minutes and the date the
		// bare year, which the next asserts check.
		prefs.edit().putInt("hour", 24).putString("format", "yyyy").commit();
		HUD hud = screenOff(false);
		assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), hud.date.getText().toString());
		// The pattern expects a trailing space after the minutes.
		assertTrue(hud.time.getText().toString().matches("\\d\\d:\\d\\d "));
		assertEquals("60%", ((TextView) hud.pagerView.findViewById(R.id.textView1)).getText().toString());

		long t = SystemClock.uptimeMillis();
		int y = hud.viewPager.getHeight() / 2;
		assertTrue(hud.viewPager.getWidth() > 0);
		// Drags right from x=10 in 30 px steps, each event 10 ms after the last; if hud.w were 480
		// that gives x = 10, 40, …, 460, sixteen events.
		for (int x = 10, i = 0; x <= hud.w - 10; x += 30, i++) {
			assertFalse(x < hud.w / 2 && shadowOf(hud).isStoppedBySelf()); // still on the clock page
			// Only DOWN then MOVE events are sent, never UP, so the unlock has to come from the
			// drag itself.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			hud.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, y, 0));
		}
		assertTrue(shadowOf(hud).isStoppedBySelf());
		// an official unlock: HudActivity goes without bringing the lock back
		hud.onDestroy();
		activity.pause();
		// Unlike leavingForTheClockStartsCheckService, pausing after an unlock must start no
		// service at all.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void draggingTheMessageRowAcrossOpensTheSender() {
		// Backs the "sms" authority with CheckMissCallTest's Rows provider and inserts one
		// message, so HUD has a message row to show.
		Robolectric.setupContentProvider(CheckMissCallTest.Rows.class, "sms");
		CheckMissCallTest.sms(app.getContentResolver(), "+4917", "see you", 0, 200);
		HUD hud = screenOff(false);
		assertEquals(android.view.View.VISIBLE, hud.message_parent.getVisibility());
		long t = SystemClock.uptimeMillis();
		for (int x = 10, i = 0; x <= hud.w - 10; x += 30, i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// The same rightward drag as the swipe test, but on the message row near its top edge.
			hud.rl_message.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, 5, 0));
		}
		assertTrue(shadowOf(hud).isStoppedBySelf());
		Intent sms = shadowOf(app).getNextStartedActivity();
		// The opened activity is the SMS app, addressed to the message's sender.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("+4917", sms.getStringExtra("address"));
	}

	@Test
	public void leavingForTheClockStartsCheckService() {
		HUD hud = screenOff(false);
		hud.pagerView.findViewById(R.id.btn_alarm).performClick();
		assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(app).getNextStartedActivity().getAction());
		// Pausing HudActivity while the lock is still up is what must start CheckService.
		activity.pause();
		assertEquals(CheckService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void helpRightAnswerClearsPasscodeAndLockAsksANewOne() {
		// security_question 1 selects the second entry of R.array.security_questions, which the
		// question view must show.
		prefs.edit().putString("password", "2468").putInt("security_question", 1)
				.putString("security_answer", "Paris").commit();
		HUD hud = screenOff(true);
		hud.pagerView.findViewById(R.id.help).performClick();
		assertTrue(shadowOf(hud).isStoppedBySelf());
		ByQueAnsActivity q = Robolectric.buildActivity(ByQueAnsActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(app.getResources().getStringArray(R.array.security_questions)[1],
				q.question.getText().toString());
		// The answer differs in case and has spaces around it, so the check must trim and ignore
		// case to accept it.
		q.answer.setText(" paris ");
		q.submit.performClick();
		assertNull(prefs.getString("password", null));
		assertTrue(q.isFinishing());
		// With the password removed, the next HUD that gets started must ask for a new passcode.
		assertEquals("Choose your Passcode", title(startHud()));
	}

	@Test
	public void helpWithNoSavedAnswerChangesNothingAndGoesBackToTheLock() {
		prefs.edit().putString("password", "2468").remove("security_answer").commit();
		HUD hud = screenOff(true);
		hud.pagerView.findViewById(R.id.help).performClick();
		ByQueAnsActivity q = Robolectric.buildActivity(ByQueAnsActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// With no saved answer the question screen closes at once and only shows the bqa_none
		// toast; password and answer stay as they were.
		assertTrue(q.isFinishing());
		assertEquals(app.getString(R.string.bqa_none), ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getString("security_answer", null));
		assertEquals("2468", prefs.getString("password", null));
		assertEquals("Enter Passcode", title(startHud()));
	}

	@Test
	public void rotationToggleShowsAndChangesTheRotationLock() {
		// Auto-rotation on (1) means the rotation lock is off, so the toggle must start unchecked.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		HUD hud = screenOff(false);
		ToggleButton rotation = hud.pagerView.findViewById(R.id.toggle_lock_rotaion);
		assertFalse(rotation.isChecked());
		rotation.performClick();
		// The default of 1 in this read makes a missing setting fail the assert; a click must
		// write 0.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 1));
	}

	/** Before Android 4.2 the drawer switches airplane mode and tells the receivers its new state. */
	@Test
	public void airplaneToggleBroadcastsTheNewState() {
		HUD hud = screenOff(false);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is set to 16 only around the click and restored in finally, so later tests in
		// the same JVM see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			hud.pagerView.findViewById(R.id.toggle_flight).performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, last.getAction());
		// The last broadcast sent must be the airplane-mode change with state true, the mode just
		// switched on.
		assertTrue(last.getBooleanExtra("state", false));
	}

	@Test
	public void firstPasscodeIsSavedThenRightOneUnlocks() {
		// With no stored password, the first four digits typed set the passcode instead of
		// checking it.
		prefs.edit().remove("password").commit();
		HUD hud = screenOff(true);
		// Page 0 of the pager is the pin page.
		hud.viewPager.setCurrentItem(0);
		assertEquals("Choose your Passcode", title(hud));
		type(hud, R.id.lock_btn_two, R.id.lock_btn_four, R.id.lock_btn_six, R.id.lock_btn_eight);
		assertEquals("2468", prefs.getString("password", null));
		assertTrue(shadowOf(hud).isStoppedBySelf());

		// The second lock reads the now stored "2468", so the same four digits must unlock.
		hud = screenOff(true);
		assertEquals("Enter Passcode", title(hud));
		type(hud, R.id.lock_btn_two, R.id.lock_btn_four, R.id.lock_btn_six, R.id.lock_btn_eight);
		assertTrue(shadowOf(hud).isStoppedBySelf());
	}

	@Test
	public void pinPadIsWiredWhenItsTaskEndsAfterTheLockShows() throws Exception {
		List<Runnable> later = new ArrayList<>();
		// Queues the pin page's AsyncTask work instead of running it inline, replacing setUp's
		// executor for this test.
		ShadowPausedAsyncTask.overrideExecutor(later::add);
		prefs.edit().putString("password", "2468").commit();
		HUD hud = screenOff(true);
		// Runs the queued work on another thread and waits for it, so the lock is already showing
		// when the task ends; what the task posts is delivered by the idle below.
		Thread worker = new Thread(() -> later.forEach(Runnable::run));
		worker.start();
		worker.join();
		shadowOf(getMainLooper()).idle();
		hud.viewPager.setCurrentItem(0);
		type(hud, R.id.lock_btn_two, R.id.lock_btn_four, R.id.lock_btn_six, R.id.lock_btn_eight);
		assertTrue(shadowOf(hud).isStoppedBySelf());
	}

	@Test
	public void wrongPasscodeIsRefusedAndDotsCleared() {
		prefs.edit().putString("password", "2468").commit();
		HUD hud = screenOff(true);
		hud.viewPager.setCurrentItem(0);
		// 1, 3 then delete leaves one digit: the first dot on and the second off.
		type(hud, R.id.lock_btn_one, R.id.lock_btn_three, R.id.delete);
		assertTrue(((ToggleButton) hud.pagerView.findViewById(R.id.imageView1)).isChecked());
		assertFalse(((ToggleButton) hud.pagerView.findViewById(R.id.imageView2)).isChecked());
		// Adding 5, 7, 9 gives the four digits 1579, which do not match 2468.
		type(hud, R.id.lock_btn_five, R.id.lock_btn_seven, R.id.lock_btn_nine);
		assertFalse(shadowOf(hud).isStoppedBySelf());
		// A refused passcode keeps the lock up, clears the field and all four dots, and leaves the
		// stored password untouched.
		assertEquals("", hud.mEdtxtPassword.getText().toString());
		for (int id : new int[]{R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4}) {
			assertFalse(((ToggleButton) hud.pagerView.findViewById(id)).isChecked());
		}
		assertEquals("2468", prefs.getString("password", null));
	}
}
