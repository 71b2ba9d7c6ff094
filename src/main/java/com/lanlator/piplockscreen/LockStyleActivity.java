package com.lanlator.piplockscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bratania.android.lockpattern.MainLockPatternActivity;
import com.bratania.android.lockpattern.util.Settingspattern;
import com.evrivel.utils.AppDBHelper;
import com.lanlator.piplockscreen.pattern.MyPatternService;

/**
 * Chooses the lock shown at screen-off: swipe ("pin" false), passcode ("pin" true) or pattern
 * ("patternchap" true, only once a pattern has been drawn and saved). While the pattern style is on,
 * a change asks the saved pattern first. While the lock is on, a move to or from the pattern swaps
 * the running service the way HomeLockScreenActivity's toggle does.
 */
public class LockStyleActivity extends ActionBarActivity implements OnClickListener {
	/**
	 * Request codes for onActivityResult. They must stay distinct.
	 */
	static final int REQ_CREATE_PATTERN = 101;
	static final int REQ_OLD_PATTERN = 102;

	Toolbar mToolbar;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	RadioButton rb_swipe, rb_passcode, rb_pattern;
	/**
	 * View id of the radio button that was clicked while the old pattern is being asked.
	 */
	int pendingStyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_style);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.lockstyle_title);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();

		rb_swipe = (RadioButton) findViewById(R.id.rb_swipe);
		rb_passcode = (RadioButton) findViewById(R.id.rb_passcode);
		rb_pattern = (RadioButton) findViewById(R.id.rb_pattern);
		rb_swipe.setOnClickListener(this);
		rb_passcode.setOnClickListener(this);
		rb_pattern.setOnClickListener(this);
		showSaved();
	}

	/** Checks the radio button of the saved style. */
	void showSaved() {
		// The pattern wins over "pin". Both can be true, because choosing the pattern never clears
		// "pin".
		if (prefs.getBoolean("patternchap", false)) {
			rb_pattern.setChecked(true);
		} else if (prefs.getBoolean("pin", false)) {
			rb_passcode.setChecked(true);
		} else {
			rb_swipe.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// A change is guarded only when the pattern style is on and a pattern is saved. Otherwise
		// it applies at once.
		if (prefs.getBoolean("patternchap", false)
				&& Settingspattern.Security.getPattern(getApplicationContext()) != null) {
			// The change waits for the old pattern (onActivityResult).
			pendingStyle = v.getId();
			Intent compare = new Intent(MainLockPatternActivity.ACTION_COMPARE_PATTERN, null,
					LockStyleActivity.this, MainLockPatternActivity.class);
			compare.putExtra("message", getString(R.string.draw_old_pattern));
			startActivityForResult(compare, REQ_OLD_PATTERN);
			return;
		}
		changeStyle(v.getId());
	}

	void changeStyle(int style) {
		switch (style) {
		case R.id.rb_swipe:
			edit.putBoolean("pin", false);
			edit.commit();
			setPatternStyle(false);
			break;
		case R.id.rb_passcode:
			edit.putBoolean("pin", true);
			edit.commit();
			setPatternStyle(false);
			break;
		case R.id.rb_pattern:
			// The style changes only when the new pattern comes back (onActivityResult).
			Intent create = new Intent(MainLockPatternActivity.ACTION_CREATE_PATTERN, null,
					LockStyleActivity.this, MainLockPatternActivity.class);
			startActivityForResult(create, REQ_CREATE_PATTERN);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_OLD_PATTERN) {
			// Without RESULT_OK the change is dropped, and showSaved then undoes the check the
			// click left on the button.
			if (resultCode == RESULT_OK) {
				changeStyle(pendingStyle);
			}
			showSaved();
			return;
		}
		if (requestCode != REQ_CREATE_PATTERN) {
			return;
		}
		// data is null when the pattern screen is left without a result.
		char[] pattern = data == null ? null
				: data.getCharArrayExtra(MainLockPatternActivity.EXTRA_PATTERN);
		if (resultCode == RESULT_OK && pattern != null) {
			Settingspattern.Security.setPattern(getApplicationContext(), pattern);
			setPatternStyle(true);
			Toast.makeText(getApplicationContext(), R.string.lockstyle_pattern_saved,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.lockstyle_pattern_missing,
					Toast.LENGTH_SHORT).show();
		}
		showSaved();
	}

	/**
	 * Saves "patternchap". When it changes while the lock is on, the service of the old style is
	 * stopped and the other one started, with the same flags as HomeLockScreenActivity's toggle.
	 */
	void setPatternStyle(boolean pattern) {
		// Read before the write, to learn whether the style really changes.
		boolean wasPattern = prefs.getBoolean("patternchap", false);
		edit.putBoolean("patternchap", pattern);
		edit.commit();
		// With the lock off ("activatelock" false), only the preference is saved and no service is
		// started or stopped.
		if (wasPattern == pattern || !prefs.getBoolean("activatelock", false)) {
			return;
		}
		if (pattern) {
			edit.putBoolean("chap", false);
			edit.putBoolean("chalu", false);
			edit.putBoolean("patternchalu", true);
			edit.commit();
			// MyService keeps guarding the locked apps, as when the toggle turns the lock off.
			AppDBHelper db = new AppDBHelper(getApplicationContext());
			// An empty list of locked apps is the only case that stops MyService here.
			if (db.getApsHasStateTrue().size() <= 0) {
				stopService(new Intent(LockStyleActivity.this, MyService.class));
			}
			startService(new Intent(LockStyleActivity.this, MyPatternService.class));
		} else {
			edit.putBoolean("patternchalu", false);
			edit.putBoolean("chap", true);
			edit.putBoolean("chalu", false);
			edit.commit();
			stopService(new Intent(LockStyleActivity.this, MyPatternService.class));
			// If MyService is already running, this only calls its onStartCommand again.
			startService(new Intent(LockStyleActivity.this, MyService.class));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
