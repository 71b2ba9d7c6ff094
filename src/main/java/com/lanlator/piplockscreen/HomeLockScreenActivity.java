/*
 * Main screen of the lock app: it switches the lock on and off, shows a banner and an interstitial
 * ad, and opens the other setting screens. The toggle tb_lock shows and writes the "activatelock"
 * preference; onCheckedChanged then starts or stops MyPatternService or MyService, chosen by
 * "patternchap", and records the state in "patternchalu", "chap" and "chalu". Ripple views on the
 * layout route to onComplete, which starts the matching activity by view id. The interstitial
 * listener is cleared in onPause and onBackPressed, so a load that finishes later cannot show the
 * ad once the user has left.
 */
package com.lanlator.piplockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import b.b.RippleView;
import b.b.RippleView.OnRippleCompleteListener;

import com.evrivel.utils.AppDBHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanlator.piplockscreen.model.Raw_Item;
import com.lanlator.piplockscreen.pattern.MyPatternService;
import com.lanlator.piplockscreen.pip.PIPGridAcivity;

import java.io.File;
import java.util.ArrayList;

public class HomeLockScreenActivity extends ActionBarActivity implements
		OnCheckedChangeListener, OnRippleCompleteListener {
	Toolbar mToolbar;
	/**
	 * Screen height and width in pixels, read once in onCreate.
	 */
	int h, w;

	ToggleButton tb_lock;

	RippleView rippleview;

	SharedPreferences prefs;
	SharedPreferences.Editor edit;

	boolean bound;

	ArrayList<Raw_Item> gridArray = new ArrayList<Raw_Item>();
	String[] imageNames;
	File bgFile = null;

	/**
	 * The interstitial loads in onCreate and shows itself as soon as loading finishes, through the
	 * listener set there.
	 */
	private InterstitialAd alvinainterads;

	@Override
	public void onBackPressed() {

		// Dropping the listener stops onAdLoaded from showing the interstitial after this screen
		// is closed.
		if (alvinainterads != null) {
			alvinainterads.setAdListener(null);

		}
		finish();
	}

	@Override
	protected void onPause() {
		if (alvinainterads != null) {
			alvinainterads.setAdListener(null);
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_home_lock_scr);

		alvinainterads = new InterstitialAd(this);
		alvinainterads.setAdUnitId(getString(R.string.advertisemententryadd));
		AdRequest adRequest = new AdRequest.Builder().build();
		alvinainterads.loadAd(adRequest);

		alvinainterads.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (alvinainterads.isLoaded()) {
					alvinainterads.show();
				}
			}
		});

		// Make an ad Request
		AdView adView = (AdView) findViewById(R.id.adView);
		// The banner gets its own request, separate from the interstitial's.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		adView.loadAd(adRequest1);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		h = metrics.heightPixels;
		w = metrics.widthPixels;

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();

		tb_lock = (ToggleButton) findViewById(R.id.tb_lock);

		// The saved state is applied before the listener is attached, so restoring it does not
		// call onCheckedChanged and start or stop a service.
		tb_lock.setChecked(prefs.getBoolean("activatelock", false));
		tb_lock.setOnCheckedChangeListener(this);

		rippleview = (RippleView) findViewById(R.id.rv_bg);
		rippleview.setOnRippleCompleteListener(this);

		rippleview = (RippleView) findViewById(R.id.rv_btn_applock);
		rippleview.setOnRippleCompleteListener(this);

		rippleview = (RippleView) findViewById(R.id.rv_btn_settings);
		rippleview.setOnRippleCompleteListener(this);
		
		rippleview = (RippleView) findViewById(R.id.rv_btn_applock);
		rippleview.setOnRippleCompleteListener(this);
		
		rippleview = (RippleView) findViewById(R.id.rv_custom_btn_lockstyle);
		rippleview.setOnRippleCompleteListener(this);
		
		rippleview = (RippleView) findViewById(R.id.rv_custom_pip_btn);
		rippleview.setOnRippleCompleteListener(this);
		
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_lock:
			// Read on each toggle change; it decides which of the two services this change starts
			// or stops.
			Boolean isPat = prefs.getBoolean("patternchap", false);
			if (isChecked) {
				edit.putBoolean("activatelock", true);
				edit.commit();

				// The popup opens every time the lock is switched on, whichever service is then
				// started.
				showDialog();
				if (isPat == true) {
					edit.putBoolean("patternchalu", true);
					edit.commit();
					// Start Pattern Service
					startService(new Intent(HomeLockScreenActivity.this,
							MyPatternService.class));
				} else {
					// In pin/PIP mode, chap marks the lock as on and chalu is set to false before
					// MyService starts.
					edit.putBoolean("chap", true);
					edit.putBoolean("chalu", false);
					edit.commit();

					// Start Pin & PIP Service

					startService(new Intent(HomeLockScreenActivity.this,
							MyService.class));
				}
			} else {

				// Switching off clears activatelock first, then handles whichever service the
				// pattern flag selects.
				edit.putBoolean("activatelock", false);
				edit.commit();
				
				if (isPat == true) {
					edit.putBoolean("patternchalu", false);
					edit.commit();

					// Stop Pattern Service
					stopService(new Intent(HomeLockScreenActivity.this,
							MyPatternService.class));
				} else {
					edit.putBoolean("chap", false);
					edit.putBoolean("chalu", false);
					edit.commit();

					// MyService stays running while any app is still locked
					AppDBHelper db = new AppDBHelper(getApplicationContext());
					// With 0 locked apps MyService is stopped; with 1 or more it keeps running
					// even though chap is now false.
					if (db.getApsHasStateTrue().size() <= 0) {

						stopService(new Intent(HomeLockScreenActivity.this,
								MyService.class));

					}
				}

			}

			break;
		}
	}

	@Override
	protected void onResume() {
		// Adds back the keep-awake flag that onStop clears.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Popup shown when the lock is switched on: one option only closes it, the other sends the
	 * system "set new password" action so the user can set a device lock, then closes it.
	 */
	private void showDialog() {
		final Dialog d = new Dialog(HomeLockScreenActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.lock_dialog_bg, null);
		Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.downright_corner_animation);
		v.setAnimation(fade_in);
		d.setContentView(v);
		d.show();

		RippleView txtnothanks = (RippleView) v.findViewById(R.id.rv_txt_nothanks1);
		txtnothanks.setOnRippleCompleteListener(new OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				d.dismiss();
			}
		});
		RippleView txt_settings = (RippleView) v.findViewById(R.id.rv_txt_settings);
		txt_settings.setOnRippleCompleteListener(new OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {

				Intent passwordIntent = new Intent();
				// This action string is the value of DevicePolicyManager.ACTION_SET_NEW_PASSWORD.
				passwordIntent.setAction("android.app.action.SET_NEW_PASSWORD");
				startActivity(passwordIntent);
				d.dismiss();
			}
		});
	}

	/**
	 * Each registered ripple id opens one screen on top of this one; an id with no case does
	 * nothing.
	 */
	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rv_custom_btn_lockstyle:
			Intent it_lockstyle = new Intent(HomeLockScreenActivity.this,
					LockStyleActivity.class);
			startActivity(it_lockstyle);
			break;
			
		case R.id.rv_custom_pip_btn:
			Intent it_pip = new Intent(HomeLockScreenActivity.this,
					PIPGridAcivity.class);
			startActivity(it_pip);
			break;
			
		case R.id.rv_bg:
			Intent it_bg = new Intent(HomeLockScreenActivity.this,
					LockBgActivity.class);
			startActivity(it_bg);
			break;
		case R.id.rv_btn_applock:
			Intent it_ap = new Intent(HomeLockScreenActivity.this,
					ApplistActivity.class);
			startActivity(it_ap);

			break;
		case R.id.rv_btn_settings:
			startActivity(new Intent(getApplicationContext(),
					LockSettingsActivity.class));
			break;
		case R.id.date_time_formate:
			startActivity(new Intent(getApplicationContext(),
					DateTimeActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		// The keep-on flag is cleared when the screen stops and set again in onResume.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

}
