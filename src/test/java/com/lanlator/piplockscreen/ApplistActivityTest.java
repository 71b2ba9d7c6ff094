/*
 * Lists one fake launcher app in ApplistActivity and flips its switch on and then off. It checks
 * that each click updates the database's locked apps and MyAppLockService's static list together,
 * and that MyService starts with the first lock and stops once nothing is locked.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.evrivel.utils.AppDBHelper;
import com.evrivel.utils.MyAppLockService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplistActivityTest {

	@Test
	public void switchLocksAppAndKeepsLockerRunningWhileAnyIsLocked() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName bank = new ComponentName("com.example.bank", "com.example.bank.Main");
		// The app gets its MAIN/LAUNCHER filter registered so it appears in the list, and the list
		// has exactly one row.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(bank);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(bank, f);

		ApplistActivity a = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.applist_list);
		assertEquals(1, list.getChildCount());
		CompoundButton lock = (CompoundButton) list.getChildAt(0).findViewById(R.id.applist_switch);

		// Locking writes the package to the database and the static list and starts MyService.
		lock.performClick();
		assertEquals(Arrays.asList("com.example.bank"), new AppDBHelper(app).getApsHasStateTrue());
		assertEquals(Arrays.asList("com.example.bank"), MyAppLockService.locked_list);
		assertEquals(MyService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Unlocking the last app empties both and stops MyService.
		lock.performClick();
		assertTrue(new AppDBHelper(app).getApsHasStateTrue().isEmpty());
		assertEquals(Collections.emptyList(), MyAppLockService.locked_list);
		assertEquals(MyService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
