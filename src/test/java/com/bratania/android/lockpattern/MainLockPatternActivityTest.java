/*
 * Drives MainLockPatternActivity through Robolectric in each of its modes: create, compare,
 * captcha verification and the compare screen's buttons. Some tests also check how it works with
 * LockStyleActivity and PatternCheckService. setUp makes AsyncTasks run inline and posts the
 * sticky battery broadcast. start builds the activity and drains the main looper, and draw turns a
 * list of cells into real touch events on the pattern view. A saved pattern and the "patternchap"
 * preference are set through patternOn before any compare screen is built.
 */
package com.bratania.android.lockpattern;

import static android.os.Looper.getMainLooper;
import static com.bratania.android.lockpattern.MainLockPatternActivity.EXTRA_PATTERN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratania.android.lockpattern.util.Settingspattern;
import com.bratania.android.lockpattern.widget.LockPatternView;
import com.bratania.android.lockpattern.widget.LockPatternView.Cell;
import com.lanlator.piplockscreen.CheckMissCallTest;
import com.lanlator.piplockscreen.LockStyleActivity;
import com.lanlator.piplockscreen.R;
import com.lanlator.piplockscreen.pattern.PatternCheckService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainLockPatternActivityTest {

    // cells 0, 3, 6, 7: an L down the left column and along the bottom
    private static final Cell[] L = {new Cell(0, 0), new Cell(1, 0), new Cell(2, 0), new Cell(2, 1)};
    /**
     * Top-left, top-middle, centre, bottom-right: it shares only its first cell with L, so it
     * serves as the wrong pattern everywhere.
     */
    private static final Cell[] Z = {new Cell(0, 0), new Cell(0, 1), new Cell(1, 1), new Cell(2, 2)};
    /**
     * L's form as the pattern store keeps it. patternOn saves it, and the create test expects it
     * both in the result extra and in the store.
     */
    private static final String L_SHA1 = "06cf96f30a7283ff7258fcef5cf587ed51156c37";

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // the AsyncTasks (initPatternView, LoadingDialog) run at once; onPostExecute waits for the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a device always has the sticky battery broadcast that the lock reads first
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60));
    }

    /**
     * setup() runs create, start and resume. The idle then delivers the onPostExecute calls that
     * the inline AsyncTasks have posted.
     */
    private Activity start(Intent intent) {
        Activity a = Robolectric.buildActivity(MainLockPatternActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** As MyPatternService starts it with the pattern lock style on and a pattern saved. */
    private Activity startCompare(Intent extras) {
        patternOn();
        return start(extras.setAction(MainLockPatternActivity.ACTION_COMPARE_PATTERN));
    }

    /** The pattern lock style on, with the L pattern saved. */
    private void patternOn() {
        // commit() writes synchronously, so an activity built right after reads the pattern style
        // as on.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("patternchap", true).commit();
        Settingspattern.Security.setPattern(ctx, L_SHA1.toCharArray());
    }

    /** Traces the cells on the pattern view with a finger: down, moves, up. */
    private static void draw(Activity a, List<Cell> cells) {
        LockPatternView v = a.findViewById(R.id.alp_42447968_view_lock_pattern);
        // Each cell is a third of the view, and a cell at (row, column) is touched at its centre
        // ((column+0.5)w, (row+0.5)h). With a 300x300 view, w is 100 and cell (2,1) is touched at
        // (150, 250).
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        // A view that hasn't been laid out would have zero size and put every touch at the origin.
        assertTrue(w > 0 && h > 0);
        long t = SystemClock.uptimeMillis();
        // The loop runs size+1 times. For L's four cells that is DOWN on cell 0, MOVE on cells 1,
        // 2 and 3, then UP repeated on cell 3, since Math.min clamps the last index.
        for (int i = 0; i <= cells.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.size() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            Cell c = cells.get(Math.min(i, cells.size() - 1));
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action,
                    (c.getColumn() + 0.5f) * w, (c.getRow() + 0.5f) * h, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lets the activity react on the main looper to what the view reported, such as finishing
        // or changing the info text.
        shadowOf(getMainLooper()).idle();
    }

    private static String info(Activity a) {
        return ((TextView) a.findViewById(R.id.alp_42447968_textview_info)).getText().toString();
    }

    @Test
    public void createRefusesShortAndUnconfirmedPatternsAndSavesTheConfirmedOne() {
        // as LockStyleActivity starts it: the lock style is not the pattern yet
        Activity a = start(new Intent(MainLockPatternActivity.ACTION_CREATE_PATTERN));
        Button confirm = a.findViewById(R.id.alp_42447968_button_confirm);

        // Three dots are below the minimum of four, so the message appears and confirm stays off.
        draw(a, List.of(L).subList(0, 3));
        assertEquals("Connect at least 4 dots", info(a));
        assertFalse(confirm.isEnabled());

        draw(a, List.of(L));
        assertTrue(confirm.isEnabled());
        // The first confirm moves to the redraw step, which disables the button again until a
        // matching pattern is drawn.
        confirm.performClick();
        assertFalse(confirm.isEnabled());

        // Z differs from the first drawing, so it is refused with the redraw prompt.
        draw(a, List.of(Z));
        assertEquals(ctx.getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm), info(a));
        assertFalse(confirm.isEnabled());

        draw(a, List.of(L));
        assertEquals(ctx.getString(R.string.alp_42447968_msg_your_new_unlock_pattern), info(a));
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        // The second confirm finishes with OK; the result extra and the stored pattern both hold
        // L's stored form.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertArrayEquals(L_SHA1.toCharArray(), shadowOf(a).getResultIntent().getCharArrayExtra(EXTRA_PATTERN));
        assertArrayEquals(L_SHA1.toCharArray(), Settingspattern.Security.getPattern(ctx));
    }

    @Test
    public void compareUnlocksWithTheSavedPattern() {
        Activity a = startCompare(new Intent());
        draw(a, List.of(L));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void patternViewIsWiredWhenItsTaskEndsAfterTheLockShows() throws Exception {
        // Collects the AsyncTask bodies instead of running them, so the activity is shown while
        // the pattern view's setup task is still pending.
        List<Runnable> later = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        Activity a = start(new Intent(MainLockPatternActivity.ACTION_CREATE_PATTERN));
        // Later AsyncTasks run inline again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The held tasks run on another thread, as a real background executor would. join waits
        // for them, and the idle then delivers their onPostExecute to the already-resumed
        // activity.
        Thread worker = new Thread(() -> later.forEach(Runnable::run));
        worker.start();
        worker.join();
        shadowOf(getMainLooper()).idle();
        // The late task still wired the view: the draw prompt is shown and a drawing enables
        // confirm.
        assertEquals(ctx.getString(R.string.alp_42447968_msg_draw_an_unlock_pattern), info(a));
        draw(a, List.of(L));
        assertTrue(a.findViewById(R.id.alp_42447968_button_confirm).isEnabled());
    }

    @Test
    public void compareRefusesAWrongPatternAndCountsRetries() {
        Activity a = startCompare(new Intent());
        // Two wrong drawings keep the screen open, and the result intent already carries the retry
        // count of 2.
        draw(a, List.of(Z));
        draw(a, List.of(Z));
        assertFalse(a.isFinishing());
        assertEquals(ctx.getString(R.string.alp_42447968_msg_try_again), info(a));
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra(MainLockPatternActivity.EXTRA_RETRY_COUNT, 0));
    }

    @Test
    public void compareForgotButtonOpensTheGivenIntent() {
        Intent forgot = new Intent("forgot.pattern");
        Activity a = startCompare(new Intent().putExtra(
                MainLockPatternActivity.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN, forgot));
        // With the forgot extra given, a click on the confirm button starts the caller's intent.
        a.findViewById(R.id.alp_42447968_button_confirm).performClick();
        assertEquals("forgot.pattern", shadowOf(a).getNextStartedActivity().getAction());
    }

    /** Pattern style on: Lock style → Swipe asks the old pattern first; a wrong one and Back change nothing. */
    @Test
    public void changingTheLockStyleAsksTheOldPattern() {
        patternOn();
        Activity style = Robolectric.setupActivity(LockStyleActivity.class);
        // The Z round draws wrong and leaves with Back, so the pattern style and its radio button
        // stay on. The L round matches, so both turn off.
        for (Cell[] stroke : new Cell[][]{Z, L}) {
            style.findViewById(R.id.rb_swipe).performClick();
            Intent ask = shadowOf(style).getNextStartedActivity();
            Activity old = start(ask);
            assertEquals(ctx.getString(R.string.draw_old_pattern), info(old));
            draw(old, List.of(stroke));
            if (stroke == Z) {
                assertFalse(old.isFinishing());
                old.onBackPressed();
            }
            // Hands the lock screen's result back to LockStyleActivity as if the system had
            // delivered it.
            shadowOf(style).receiveResult(ask, shadowOf(old).getResultCode(), shadowOf(old).getResultIntent());
            assertEquals(stroke == Z,
                    PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("patternchap", false));
            assertEquals(stroke == Z, ((RadioButton) style.findViewById(R.id.rb_pattern)).isChecked());
        }
        // After the L round the swipe style is the checked one.
        assertTrue(((RadioButton) style.findViewById(R.id.rb_swipe)).isChecked());
    }

    /** Only the lock itself starts and stops PatternCheckService, which brings it back. */
    @Test
    public void onlyTheLockStartsAndStopsTheRelockService() {
        // The shadow application records each started and stopped service, read back one by one.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // lock off, no pattern: Lock style → Pattern → Back on the create screen
        Activity style = Robolectric.setupActivity(LockStyleActivity.class);
        style.findViewById(R.id.rb_pattern).performClick();
        Intent create = shadowOf(style).getNextStartedActivity();
        ActivityController<MainLockPatternActivity> screen =
                Robolectric.buildActivity(MainLockPatternActivity.class, create).setup();
        // Back and a full teardown of the create screen must start no service.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertNull(app.getNextStartedService());

        // the lock's Home button leaves it for the home screen; the create screen opened there
        // leaves the service waiting
        patternOn();
        ActivityController<MainLockPatternActivity> lock = Robolectric.buildActivity(
                MainLockPatternActivity.class, new Intent(MainLockPatternActivity.ACTION_COMPARE_PATTERN)).setup();
        // In compare mode, a click on btn_camera and then a pause start PatternCheckService.
        lock.get().findViewById(R.id.btn_camera).performClick();
        lock.pause();
        assertEquals(PatternCheckService.class.getName(),
                app.getNextStartedService().getComponent().getClassName());
        while (app.getNextStoppedService() != null) ;
        // A create screen opened afterwards stops nothing, so the service started above keeps
        // running.
        Robolectric.buildActivity(MainLockPatternActivity.class, create).setup();
        assertNull(app.getNextStoppedService());
    }

    /** Swipe lock: a drag of the message row across opens the sender's messages once. */
    @Test
    public void draggingTheMessageRowAcrossOpensTheSenderOnce() {
        // Registers the test's Rows provider for the "sms" authority and adds one unread message,
        // giving the message row a sender.
        Robolectric.setupContentProvider(CheckMissCallTest.Rows.class, "sms");
        CheckMissCallTest.sms(ctx.getContentResolver(), "+4917", "see you", 0, 200);
        Activity a = start(new Intent(MainLockPatternActivity.ACTION_COMPARE_PATTERN));
        View row = a.findViewById(R.id.rl_message);
        int w = a.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        // Drags from x=10 to the screen width minus 10 in 30-pixel steps at y=5, with DOWN first
        // and then only MOVE, no UP. On a 480-pixel screen that is x=10, 40, ..., 460: 16 events.
        for (int x = 10, i = 0; x <= w - 10; x += 30, i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, 5, 0));
        }
        // The first started activity carries the sender's address. A null after it shows the long
        // drag opened only one.
        assertEquals("+4917", shadowOf(a).getNextStartedActivity().getStringExtra("address"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The torch left on by one lock is let go when the next lock turns it on. */
    @Test
    public void torchOnFromANewLockReleasesTheCameraLeftOn() {
        // Declaring a camera flash lets the torch button open the camera.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Intent lock = new Intent(MainLockPatternActivity.ACTION_COMPARE_PATTERN);
        start(lock).findViewById(R.id.btn_torch).performClick();
        // The camera is kept in a static field shared by all instances, so the second lock's torch
        // must release the one the first lock left open.
        Camera left = MainLockPatternActivity.camera;
        start(lock).findViewById(R.id.btn_torch).performClick();
        assertTrue(shadowOf(left).isReleased());
        assertTrue(shadowOf(MainLockPatternActivity.camera).isPreviewing());
    }

    @Test
    public void rotationToggleShowsAndChangesTheRotationLock() {
        // Auto-rotation on (1) shows as an unchecked toggle. A click writes 0, turning
        // auto-rotation off.
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ToggleButton rotation = start(new Intent(MainLockPatternActivity.ACTION_COMPARE_PATTERN))
                .findViewById(R.id.toggle_lock_rotaion);
        assertFalse(rotation.isChecked());
        rotation.performClick();
        assertEquals(0, Settings.System.getInt(ctx.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1));
    }

    @Test
    public void captchaIsShownAndAcceptedWhenRedrawn() {
        // With no pattern extra, the activity makes a 4-cell captcha and puts it into its own
        // intent. It plays the captcha on the view in Animate mode, and redrawing it finishes with
        // OK.
        Activity a = start(new Intent(MainLockPatternActivity.ACTION_VERIFY_CAPTCHA));
        LockPatternView v = a.findViewById(R.id.alp_42447968_view_lock_pattern);
        List<Cell> captcha = a.getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
        assertEquals(4, captcha.size());
        assertEquals(captcha, v.getPattern());
        assertEquals(LockPatternView.DisplayMode.Animate, v.getDisplayMode());

        draw(a, captcha);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void captchaGivenByTheCallerIsShown() {
        // A captcha passed by the caller is shown as given, not replaced.
        ArrayList<Cell> given = new ArrayList<>(List.of(Z));
        Activity a = start(new Intent(MainLockPatternActivity.ACTION_VERIFY_CAPTCHA)
                .putParcelableArrayListExtra(EXTRA_PATTERN, given));
        LockPatternView v = a.findViewById(R.id.alp_42447968_view_lock_pattern);
        assertEquals(given, v.getPattern());
        assertEquals(LockPatternView.DisplayMode.Animate, v.getDisplayMode());
    }
}
