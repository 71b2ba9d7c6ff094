/*
 * Lets the user pick how the lock screen shows the date and the time, and stores that choice in
 * the default shared preferences. onCreate fills the two text views through updateDisplay and
 * wires the format button and two ripple views. The ripple views reach onComplete, which opens a
 * popup of time formats (ShowTimeFormat) or date formats (ShowDateFormat). Each popup option
 * reformats the shown text with its pattern, commits the pattern under "format" or the clock mode
 * under "hour", and starts LockSettingsActivity on a cleared task. The fields mYear to mMinute are
 * shared by the picker dialogs, their listeners and updateDisplay.
 */
package com.lanlator.piplockscreen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import b.b.RippleView;
import b.b.RippleView.OnRippleCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Deprecation warnings are silenced for the class, which covers ActionBarActivity, the
 * default-preferences lookup and the managed onCreateDialog/onPrepareDialog pair used below.
 */
@SuppressWarnings("deprecation")
public class DateTimeActivity extends ActionBarActivity implements
		OnRippleCompleteListener {
	Toolbar mToolbar;
	private TextView mDateDisplay;
	SharedPreferences prefs;
	RippleView rippleView;
	/**
	 * One editor is taken in onCreate and reused by every popup option; each option calls commit,
	 * so its key is written before the next screen starts.
	 */
	SharedPreferences.Editor edit;
	Button Format;
	/**
	 * format and timeformat hold the text last put into mDateDisplay and mTimeDisplay.
	 */
	String format, timeformat;
	/**
	 * Ids for the managed dialog callbacks: TIME_DIALOG_ID builds a picker that is always 12-hour,
	 * while Time_24_HR_ID follows the device's 24-hour setting.
	 */
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 0;
	static final int Time_24_HR_ID = 3;

	static String strtime;
	/**
	 * Calendar-style fields: mMonth is zero-based, so March is 2, which is why text built from it
	 * adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * mHour comes from Calendar.HOUR_OF_DAY, so it runs from 0 to 23.
	 */
	private int mHour;
	private int mMinute;

	private TextView mTimeDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this screen is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The editor must exist before any popup option can run, since every option writes through
		// it.
		edit = prefs.edit();

		setContentView(R.layout.activity_datetime);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// Shows the Up arrow; its android.R.id.home click is handled in onOptionsItemSelected by
		// finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mDateDisplay = (TextView)findViewById(R.id.dateDisplay);
		mTimeDisplay = (TextView)findViewById(R.id.TimeDisplay);
		Format =(Button)findViewById(R.id.btn_format);
		Format.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ShowDateFormat();
			}
		});
		// The same field is reused for both ripple views; only the listener registration matters,
		// because onComplete tells them apart by view id.
		rippleView = (RippleView) findViewById(R.id.rv_btn_time);
		rippleView.setOnRippleCompleteListener(this);
		rippleView = (RippleView) findViewById(R.id.rv_btn_date);
		rippleView.setOnRippleCompleteListener(this);
		
		// Fills both text views and seeds the date and time fields before any dialog can read
		// them.
		updateDisplay();

	}

	/**
	 * The platform calls this once per id for managed dialogs; each picker starts at the stored
	 * fields and reports back through the two listeners below. An id that matches no case returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		case TIME_DIALOG_ID:
			
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, false);
			
			break;
		case Time_24_HR_ID:
			
			
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, DateFormat.is24HourFormat(getApplicationContext()));
			
			break;
		}
		return dialog;
	}

	/**
	 * Runs before each showing of a managed dialog, so a reused picker is reset to the current
	 * field values rather than keeping the ones it last showed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:

			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case Time_24_HR_ID:

			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	
	
	/**
	 * No items are inflated, so the menu stays empty; returning true still lets it be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Stores the picked date and refreshes both text views.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
	/**
	 * After storing the time and refreshing, this toasts, starts LockSettingsActivity with
	 * CLEAR_TOP and CLEAR_TASK, turns off the transition animation and finishes this screen.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
			Toast.makeText(getApplicationContext(), "Time setted!",
					Toast.LENGTH_SHORT).show();
			Intent datetime = new Intent(DateTimeActivity.this,
					LockSettingsActivity.class);
			datetime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(datetime);
			overridePendingTransition(0, 0);
			finish();

		}
	};

	
	/**
	 * Fields always come from the current time, not from the last picked values; "HH" gives hours
	 * 0 to 23, so midnight reads 00:00.
	 */
	private void updateDisplay() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formate = new SimpleDateFormat("EE, dd MMM yyyy");
		format = formate.format(c.getTime());

		SimpleDateFormat formattimedate = new SimpleDateFormat("HH:mm");
		timeformat = formattimedate.format(c.getTime());

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		mTimeDisplay.setText(timeformat);
		mDateDisplay.setText(format);
	

	}

	/**
	 * Pads to two digits: 7 gives "07", while 12 is returned unchanged as "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Opens a full-screen translucent popup with a 12-hour and a 24-hour option. Either option
	 * reformats the current time, commits the mode as the int "hour", starts LockSettingsActivity
	 * and dismisses the popup; this activity itself is not finished here.
	 */
	protected void ShowTimeFormat() {

		final Dialog d = new Dialog(DateTimeActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.select_time_dialog_bg, null);
		Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.downright_corner_animation);
		v.setAnimation(fade_in);
		d.setContentView(v);
		d.show();

		RippleView _rippleView12 = (RippleView) v
				.findViewById(R.id.rv_btn_12Hr);
		_rippleView12
				.setOnRippleCompleteListener(new OnRippleCompleteListener() {

					@Override
					public void onComplete(RippleView rippleView) {
						Calendar c = Calendar.getInstance();
						// hh runs from 1 to 12 and aa adds the AM/PM marker, so 13:05 shows as
						// 01:05 PM.
						SimpleDateFormat formattimedate12Hrs = new SimpleDateFormat(
								"hh:mm aa");
						timeformat = formattimedate12Hrs.format(c.getTime());
						mTimeDisplay.setText(timeformat);

						// Stored as the int 12; the 24-hour option writes 24 under the same key,
						// so the later choice replaces the earlier one.
						edit.putInt("hour", 12);
						edit.commit();

						Toast.makeText(getApplicationContext(), "Time setted!",
								Toast.LENGTH_SHORT).show();
						Intent datetime = new Intent(DateTimeActivity.this,
								LockSettingsActivity.class);
						datetime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(datetime);
						overridePendingTransition(0, 0);
						d.dismiss();

					}
				});

		RippleView _rippleView24 = (RippleView) v
				.findViewById(R.id.rv_btn_24hr);
		_rippleView24
				.setOnRippleCompleteListener(new OnRippleCompleteListener() {

					@Override
					public void onComplete(RippleView rippleView) {
						Calendar c = Calendar.getInstance();
						// HH runs from 00 to 23, so 13:05 stays 13:05 and midnight shows as 00:05
						// at five past.
						SimpleDateFormat formattimedate24Hrs = new SimpleDateFormat(
								"HH:mm");
						timeformat = formattimedate24Hrs.format(c.getTime());
						mTimeDisplay.setText(timeformat);

						edit.putInt("hour", 24);
						edit.commit();

						Toast.makeText(getApplicationContext(), "Time setted!",
								Toast.LENGTH_SHORT).show();
						Intent datetime = new Intent(DateTimeActivity.this,
								LockSettingsActivity.class);
						datetime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(datetime);
						overridePendingTransition(0, 0);
						d.dismiss();
					}
				});

	}

	/**
	 * Same popup pattern as ShowTimeFormat but with four date options. Each previews today's date
	 * in its pattern, commits that pattern string under "format", starts LockSettingsActivity and
	 * dismisses the popup.
	 */
	protected void ShowDateFormat() {

		final Dialog d = new Dialog(DateTimeActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.select_date_dialog_bg, null);

		Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.downright_corner_animation);
		v.setAnimation(fade_in);
		d.setContentView(v);
		d.show();
		
		RippleView rippleDate1 = (RippleView) v.findViewById(R.id.rv_btn_dd_mm_yy);
		rippleDate1.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
				Calendar c = Calendar.getInstance();
				// dd-MMM-yyyy gives a two-digit day, the short month name and a four-digit year,
				// joined by hyphens.
				SimpleDateFormat formatdate1 = new SimpleDateFormat("dd-MMM-yyyy");
				format = formatdate1.format(c.getTime());
				mDateDisplay.setText(format);
				// The pattern itself is stored, not the formatted text.
				edit.putString("format", "dd-MMM-yyyy");
				edit.commit();
				Toast.makeText(getApplicationContext(), "Date setted!",
						Toast.LENGTH_SHORT).show();
				Intent datetime = new Intent(DateTimeActivity.this,
						LockSettingsActivity.class);
				datetime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(datetime);
				overridePendingTransition(0, 0);
				d.dismiss();
			}
		});
		RippleView rippleDate2 = (RippleView) v.findViewById(R.id.rv_btn_eee_dd_mmm_yyyy);
		rippleDate2.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
				String date = String.valueOf(mDay) + "/"
						+ String.valueOf(mMonth + 1) + "/"
						+ String.valueOf(mYear);

				Calendar c = Calendar.getInstance();
				// EEE gives the short weekday name; SimpleDateFormat uses the short form for any
				// text count below four, so updateDisplay's EE shows the same name.
				SimpleDateFormat formatdate2 = new SimpleDateFormat(
						"EEE, dd MMM yyyy");
				format = formatdate2.format(c.getTime());
				mDateDisplay.setText(format);
				edit.putString("format", "EEE, dd MMM yyyy");
				edit.commit();
				Toast.makeText(getApplicationContext(), "Date setted!",
						Toast.LENGTH_SHORT).show();
				Intent datetime = new Intent(DateTimeActivity.this,
						LockSettingsActivity.class);
				datetime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(datetime);
				overridePendingTransition(0, 0);
				d.dismiss();
			}
		});
		RippleView rippleDate3 = (RippleView) v
				.findViewById(R.id.rv_btn_eee_mmm_dd_yyyy);
		rippleDate3.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
				String date = String.valueOf(mMonth + 1) + "/"
						+ String.valueOf(mDay) + "/" + String.valueOf(mYear);
				Calendar c = Calendar.getInstance();
				// Month name comes before the two-digit day here, then the year.
				SimpleDateFormat formatdate2 = new SimpleDateFormat(
						"EEE, MMM dd yyyy");
				format = formatdate2.format(c.getTime());
				mDateDisplay.setText(format);
				edit.putString("format", "EEE, MMM dd yyyy");
				edit.commit();
				Toast.makeText(getApplicationContext(), "Date Setted !",
						Toast.LENGTH_SHORT).show();
				Intent datetime = new Intent(DateTimeActivity.this,
						LockSettingsActivity.class);
				datetime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(datetime);
				overridePendingTransition(0, 0);
				d.dismiss();
				
			}
		});
		RippleView rippleDate4 = (RippleView) v
				.findViewById(R.id.rv_btn_eee_yyyy_mmm_dd);
		rippleDate4.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rippleView) {
				String date = String.valueOf(mYear) + "/"
						+ String.valueOf(mMonth + 1) + "/" + String.valueOf(mDay);
				Calendar c = Calendar.getInstance();
				SimpleDateFormat formatdate2 = new SimpleDateFormat(
						"EEE, yyyy MMM dd");
				format = formatdate2.format(c.getTime());
				mDateDisplay.setText(format);
				edit.putString("format", "EEE, yyyy MMM dd");
				edit.commit();
				Toast.makeText(getApplicationContext(), "Date Setted",
						Toast.LENGTH_SHORT).show();
				Intent datetime = new Intent(DateTimeActivity.this,
						LockSettingsActivity.class);
				datetime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(datetime);
				overridePendingTransition(0, 0);
				d.dismiss();
			}
		});

	}

	/**
	 * Handles only the two ripple views registered in onCreate, chosen by id; the popups' ripple
	 * views have their own listeners and never reach this method.
	 */
	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rv_btn_time:
			ShowTimeFormat();
			break;

		case R.id.rv_btn_date:
			ShowDateFormat();
			break;
		

		default:
			break;
		}

	}

	

}
