/*
 * Shows three switches tied to boolean keys in the default SharedPreferences and two tappable rows
 * that open other screens. onCreate loads each saved value into its switch before attaching the
 * listener, so filling the screen writes nothing back. After that, every toggle goes through
 * onCheckedChanged, which writes the matching key and commits at once. A row tap acts only when
 * its ripple animation finishes: onComplete then starts DateTimeActivity, or ByQueAnsActivity with
 * EXTRA_SET true.
 */
package com.lanlator.piplockscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import b.b.RippleView;
import b.b.RippleView.OnRippleCompleteListener;

/**
 * Lock settings: key sound ("sound_chap"), vibration ("vib_chap"), the passcode asked before a
 * locked app opens ("passcode"), the date and time format and the security question.
 */
public class LockSettingsActivity extends ActionBarActivity implements
		OnCheckedChangeListener, OnRippleCompleteListener {
	Toolbar mToolbar;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	Switch sw_sound, sw_vibration, sw_passcode;
	RippleView rippleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_settings);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.settings_title);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// One editor serves the whole activity; each change is put and then committed in the same
		// call.
		edit = prefs.edit();

		// Defaults are the ones that HUD and MyAppLockService read with.
		sw_sound = (Switch) findViewById(R.id.sw_sound);
		sw_sound.setChecked(prefs.getBoolean("sound_chap", true));
		sw_sound.setOnCheckedChangeListener(this);
		sw_vibration = (Switch) findViewById(R.id.sw_vibration);
		sw_vibration.setChecked(prefs.getBoolean("vib_chap", false));
		sw_vibration.setOnCheckedChangeListener(this);
		sw_passcode = (Switch) findViewById(R.id.sw_passcode);
		// setChecked comes before setOnCheckedChangeListener on every switch, so loading a saved
		// value does not fire onCheckedChanged.
		sw_passcode.setChecked(prefs.getBoolean("passcode", true));
		sw_passcode.setOnCheckedChangeListener(this);

		// The field is reused for both rows, so after onCreate it holds only the security-question
		// row; onComplete tells the rows apart by id.
		rippleView = (RippleView) findViewById(R.id.date_time_formate);
		rippleView.setOnRippleCompleteListener(this);
		rippleView = (RippleView) findViewById(R.id.rv_security_question);
		rippleView.setOnRippleCompleteListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.sw_sound:
			edit.putBoolean("sound_chap", isChecked);
			break;
		case R.id.sw_vibration:
			edit.putBoolean("vib_chap", isChecked);
			break;
		case R.id.sw_passcode:
			edit.putBoolean("passcode", isChecked);
			break;
		}
		// commit writes synchronously and its boolean result is ignored; a view id outside the
		// three cases commits with nothing pending.
		edit.commit();
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.date_time_formate:
			startActivity(new Intent(LockSettingsActivity.this, DateTimeActivity.class));
			break;
		case R.id.rv_security_question:
			startActivity(new Intent(LockSettingsActivity.this, ByQueAnsActivity.class)
					.putExtra(ByQueAnsActivity.EXTRA_SET, true));
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home; finish returns to
		// whatever screen started this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
