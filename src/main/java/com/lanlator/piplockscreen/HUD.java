/*
 * Runs a full-screen lock screen as a system overlay window owned by a background service.
 * onCreate starts HudActivity, loads preferences, sounds and backgrounds, and builds a two-page
 * ViewPager: page 0 is either a pin pad or a blank page, and page 1 shows the clock and
 * notification rows. It then wires battery, clock-tick and drag listeners, and initDrawer finally
 * adds the whole pagerView to the WindowManager. Unlocking stops the service; onDestroy then
 * removes the overlay, sets HudActivity.officialUnlock and finishes HudActivity.act. The pin pad,
 * the notification-row drag and the quick-settings drawer all report back into this one object
 * through the listener interfaces it implements, sharing the password, digits and layout-param
 * fields.
 */
package com.lanlator.piplockscreen;

import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanlator.piplockscreen.bitmapUtils.ScalingUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One instance drives every view of the overlay, and most fields are package-visible and filled in
 * onCreate or in the pager adapter. Listener callbacks therefore assume onCreate has already run
 * far enough to set the views they touch.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class HUD extends Service implements View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	// wm adds and removes the overlay window and wm2 supplies the display size; onDestroy removes
	// the overlay only when both were obtained.
	WindowManager wm, wm2;
	SoundPool sp;
	// Sample ids returned by SoundPool.load; they can be played only once the loaded flag is set.
	int soundID, exit_sound;
	Vibrator vb;
	// flag arms the swipe-to-unlock: a touch-down in the left half of the screen sets it false,
	// and it goes back to true when a swipe fires or the finger lifts. dragOthers makes both
	// notification rows follow the dragged one.
	boolean loaded, sound_flag, vib_flag, flag = true, stop = false, dragOthers = false;
	MediaPlayer mp;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	AnimationDrawable myAnimationDrawable;
	// view_id comes from the "pin" preference; when true, page 0 of the pager is the pin pad
	// instead of a blank page.
	boolean view_id, hasCamera;
	boolean officialUnlock;
	TextView operator, txtAppName, time, date;
	EditText mEdtxtPassword;
	RelativeLayout rl_message, rl_call, rl_main, rl_second, message_parent, call_parent;
	RelativeLayout rl;
	TextView sms, sender, caller, no_of_missed;
	// HUD.this.params holds the moving layout's params during a camera drag, and lParams holds the
	// dragged row's params in onTouch; callParams and msgParams are the rows moved along with it.
	RelativeLayout.LayoutParams params, callParams, msgParams, lParams;
	RelativeLayout.LayoutParams lp_message, lp_call, lp;
	// Music-stream volume as a fraction from 0 to 1, passed as both left and right volume to
	// SoundPool.play.
	float volume;
	Typeface face;
	String sender_name, caller_name, number, caller_number;
	int no_messages, no_missed;
	View cam_touch;
	// Full display size in pixels, read once in onCreate and used for every drag threshold and
	// asset scale below.
	int h, w;
	int height, width;
	BroadcastReceiver rec;
	ImageButton imgBtnOne, imgBtnTwo, imgBtnThree, imgBtnFour, imgBtnFive,
			imgBtnSix, imgBtnSeven, imgBtnEight, imgBtnNine, imgBtnZero;
	// mainBg is painted behind page 1 and secondBg behind page 0; onPageScrolled swaps between
	// them.
	Bitmap secondBg = null, mainBg = null;
	// Returning true consumes the event, so touches on the drawer rows and spacer never reach the
	// views beneath them.
	View.OnTouchListener noTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			return true;
		}
	};

	// Distance between the finger and the row's left margin at touch-down, so the row keeps its
	// grip point instead of jumping under the finger.
	private int _xDelta;
	int end;
	RelativeLayout _root;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	View pagerView;
	BroadcastReceiver BateryReciever, timeTickReciever;
	ViewPager viewPager;

	@Override
	public void onCreate() {
		// The handler is created first so that it is tied to the thread running onCreate;
		// runOnUiThread posts all deferred view work to it.
		handler = new Handler();
		super.onCreate();
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// HudActivity is started before anything else because later code reaches it through
			// HudActivity.act for brightness, the torch and finishing.
			Intent it = new Intent(getApplicationContext(), HudActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			edit = prefs.edit();
			call_flag = false;
			mp = new MediaPlayer();
			//  initiate the pager view with one time projecting the view
			LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Root of the overlay; it is inflated without a parent because initDrawer adds it
			// directly to the WindowManager.
			pagerView = inflator.inflate(R.layout.activity_pager, null);
			// Window parameters for the overlay
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			params.format = PixelFormat.TRANSLUCENT;
			int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.flags = flags;
            /*
            	Getting Screen Height and width
			 */
			wm2 = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display d = wm2.getDefaultDisplay();
			// Raw pixel size of the default display, for example 720 by 1280.
			w = d.getWidth();
			h = d.getHeight();
			/*
			 * Inflating a layout through the system service
			 * and getting window manger
			 */
			LayoutInflater systemService = (LayoutInflater) getApplicationContext().getSystemService(
					LAYOUT_INFLATER_SERVICE);
			wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			/**
			 * Get the font from asset
			 */
			face = Typeface.createFromAsset(this.getAssets(), "fonts/ROBOTO-REGULAR.TTF");
			/**
			 * Loading sounds in sound pool
			 */
			sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Set on the first finished load, whichever of the two sounds it is; every
					// play call checks loaded together with sound_flag.
					loaded = true;
				}
			});

			soundID = sp.load(this, R.raw.click, 1);
			exit_sound = sp.load(this, R.raw.lock_sound, 1);

			/**
			 * Audio manager related code to control the
			 * Volumes
			 */
			AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			float actualVolume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// For example, a stream volume of 7 out of a maximum of 15 gives about 0.47.
			volume = actualVolume / maxVolume;
			vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			sound_flag = prefs.getBoolean("sound_chap", true);
			vib_flag = prefs.getBoolean("vib_chap", false);
			edit = prefs.edit();
			// "chalu" is true while the lock screen is up; the camera drag and the swipe-unlock
			// paths write false.
			edit.putBoolean("chalu", true);
			edit.commit();
			view_id = prefs.getBoolean("pin", false);
			// The static copy is what exitActivity reads to choose between makeAction and a plain
			// unlock.
			CheckMissCall.view_id = view_id;
			/*
			 * For Getting battery percentage
			 * and Charging information
			 */
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// This textView1 is the battery label inside pagerView and is a different view from
			// the clock's textView1 looked up in v further down.
			final TextView b_level = (TextView) pagerView.findViewById(R.id.textView1);
			final ImageView iv_batery = (ImageView) pagerView.findViewById(R.id.iv_batery);
			startService(new Intent(getApplicationContext(), HUD.class));
			// Keeps the battery label and icon current on every battery change, using the two
			// final views captured above.
			BateryReciever = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					try {
						if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
							int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
							int charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
							b_level.setText(level + "%");
							// Plugged-in state takes precedence over the level. Unplugged at 45
							// percent gives battery2, at 80 gives battery3, and at 81 gives
							// battery4; a missing level extra gives -1 and therefore battery1.
							if (charging != 0) {
								iv_batery.setBackgroundResource(R.drawable.battery_charging);
							} else if (level <= 30) {
								iv_batery.setBackgroundResource(R.drawable.battery1);
							} else if (level <= 50) {
								iv_batery.setBackgroundResource(R.drawable.battery2);
							} else if (level <= 80) {
								iv_batery.setBackgroundResource(R.drawable.battery3);
							} else {
								iv_batery.setBackgroundResource(R.drawable.battery4);
							}
						}
					} catch (Exception ex) {
					}
				}
			};
			// The battery broadcast is sticky, so registerReceiver returns the last battery intent
			// at once and the icon is drawn before any change arrives.
			Intent batteryStatus = registerReceiver(BateryReciever, ifilter);
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int charging = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			b_level.setText(level + "%");
			if (charging != 0) {
				iv_batery.setBackgroundResource(R.drawable.battery_charging);
			} else if (level <= 30) {
				iv_batery.setBackgroundResource(R.drawable.battery1);
			} else if (level <= 50) {
				iv_batery.setBackgroundResource(R.drawable.battery2);
			} else if (level <= 80) {
				iv_batery.setBackgroundResource(R.drawable.battery3);
			} else {
				iv_batery.setBackgroundResource(R.drawable.battery4);
			}
			/**
			 * Initializing Backgrounds
			 */
			try {
				initBackground();
				setViewPager();
			} catch (Exception ex) {
				Log.d("main", "Exception " + ex);
			}
			/**
			 * Operator name and network icon
			 */
			GetSignalStrength();
			/*
			 * The background of the moving layout
			 * is set through code
			 */
			rl_all = (RelativeLayout) pagerView.findViewById(R.id.move_layout);
			rl_all.setBackgroundDrawable(new BitmapDrawable(mainBg));
			// v is created by MyPagerAdapter inside setViewPager. If that call failed, v is null,
			// and the exception thrown here goes to the outer catch, which skips everything below
			// including initDrawer, so the overlay is never added.
			rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
			/*
			 * Camera drag area and the notification rows
			 */
			cam_touch = (RelativeLayout) pagerView.findViewById(R.id.cam_layout);
			message_parent = (RelativeLayout) pagerView.findViewById(R.id.message_parent);
			call_parent = (RelativeLayout) pagerView.findViewById(R.id.call_parent);
			rl_message = (RelativeLayout) pagerView.findViewById(R.id.rl_message);
			// Both notification rows share HUD.onTouch for the sideways swipe.
			rl_message.setOnTouchListener(HUD.this);
			rl_call = (RelativeLayout) pagerView.findViewById(R.id.rl_call);
			rl_call.setOnTouchListener(HUD.this);

			// _root is invalidated after each drag step in onTouch.
			_root = (RelativeLayout) v.findViewById(R.id.rl_move);
			/*
			 * Getting and setting the time/ date/ no of missed call and messgae
			 */
			lp_message = (RelativeLayout.LayoutParams) message_parent.getLayoutParams();
			// A negative right margin of a full screen width lets the rows be pushed sideways by
			// their left margin without being squeezed.
			lp_message.rightMargin = -w;
			lp_call = (RelativeLayout.LayoutParams) call_parent.getLayoutParams();
			lp_call.rightMargin = -w;
			// This replaces the Roboto face loaded earlier, so the clock, the date and the pin
			// labels all use this font.
			face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/h.ttf");
			time = (TextView) v.findViewById(R.id.textView1);
			date = (TextView) v.findViewById(R.id.textView2);
			sender = (TextView) pagerView.findViewById(R.id.textView3);
			sms = (TextView) pagerView.findViewById(R.id.textView4);
			caller = (TextView) pagerView.findViewById(R.id.textView_name);
			no_of_missed = (TextView) pagerView.findViewById(R.id.missed_call);
			time.setTypeface(face);
			date.setTypeface(face);
			time.setTextColor(Color.WHITE);
			date.setTextColor(Color.WHITE);
			// The pattern comes from the "format" preference; the default shows weekday, month,
			// day and year. The formatter is reused by the tick receiver.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(prefs.getString("format", "EEE, MMM dd yyyy"), Locale.getDefault());
			String formatted = simpleDateFormat.format(Calendar.getInstance().getTime());
			date.setText(formatted);
			// Only the values 12 and 24 are handled; any other value leaves is24 at its default of
			// false.
			switch (prefs.getInt("hour", 12)) {
				case 12:
					is24 = false;
					break;
				case 24:
					is24 = true;
					break;
			}
			String AM_PM = "";
			Calendar c = Calendar.getInstance();
			int hour;
			// Calendar.HOUR runs from 0 to 11, so midnight and noon read 0 and are shown as 12.
			// For example, 13:05 becomes HOUR 1 with PM, which displays "01:05 PM".
			if (is24)
				hour = c.get(Calendar.HOUR_OF_DAY);
			else {
				// Convert the time 0-23:mm to 12AM...11PM
				if (c.get(Calendar.HOUR) == 0)
					hour = 12;
				else
					hour = c.get(Calendar.HOUR);

				switch (c.get(Calendar.AM_PM)) {
					case Calendar.AM:
						AM_PM = "AM";
						break;
					case Calendar.PM:
						AM_PM = "PM";
						break;
					default:
						break;
				}
			}

			int Min = c.get(Calendar.MINUTE);
			// In 24-hour mode AM_PM stays empty, so 21:07 shows as "21:07 " with a trailing space.
			time.setText("" + String.format("%02d", hour) + ":"
					+ String.format("%02d", Min) + " " + AM_PM);
            /*
			 * Getting time if time chages
             */
			timeTickReciever = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					try {
						if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
							Calendar c = Calendar.getInstance();
							String AM_PM = "";
							int hour;
							if (is24)
								hour = c.get(Calendar.HOUR_OF_DAY);
							else {
								// Convert the time 0-23:mm to 12AM...11PM
								if (c.get(Calendar.HOUR) == 0)
									hour = 12;
								else
									hour = c.get(Calendar.HOUR);

								switch (c.get(Calendar.AM_PM)) {
									case Calendar.AM:
										AM_PM = "AM";
										break;
									case Calendar.PM:
										AM_PM = "PM";
										break;
									default:
										break;
								}
							}
							int Min = c.get(Calendar.MINUTE);
							time.setText("" + String.format("%02d", hour) + ":"
									+ String.format("%02d", Min) + " " + AM_PM);
							date.setText(simpleDateFormat.format(c.getTime()));
						}
					} catch (Exception ex) {

					}
				}
			};
			registerReceiver(timeTickReciever, new IntentFilter(Intent.ACTION_TIME_TICK));
			ImageView image = (ImageView) v.findViewById(R.id.imageView2);
			// The drawable of imageView2 has to be an AnimationDrawable; anything else throws, and
			// the outer catch stops the rest of onCreate.
			AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
			animation.start();

			/**
			 * Will open the camera app
			 * When releasing camera view and drag to the top / park at the top page
			 */
			cam_touch.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent me) {
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The params are captured once at touch-down; the MOVE and UP cases
							// then change that same object.
							HUD.this.params = (RelativeLayout.LayoutParams) rl_all.getLayoutParams();
							break;
						case MotionEvent.ACTION_UP:
							// With h = 1920 the threshold is 640. A finger released at raw Y 1200
							// leaves a bottom margin of 720, so the camera opens.
							if (HUD.this.params.bottomMargin >= h / 3) {
								edit.putBoolean("chalu", false).commit();
								Intent it = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								HudActivity.officialUnlock = false;
								CheckService.anotherPath = "camera";
								// HudActivity is finished and the service stopped before the
								// camera starts; officialUnlock false and anotherPath "camera"
								// mark this exit as a hand-off rather than an unlock.
								HudActivity.act.finish();
								stopSelf();
								startActivity(it);

							}
							// The animation starts from the lifted offset and ends at 0. The
							// margins are reset before it starts, so the layout rests at 0 when it
							// finishes.
							TranslateAnimation tAnimation = new TranslateAnimation(1f, 1f, -HUD.this.params.bottomMargin, 0f);
							tAnimation.setDuration(500);
							tAnimation.setInterpolator(new BounceInterpolator());
							HUD.this.params.topMargin = 0;
							HUD.this.params.bottomMargin = 0;
							rl_all.startAnimation(tAnimation);
							break;
						case MotionEvent.ACTION_MOVE:
							// The bottom margin is the distance from the finger to the bottom of
							// the screen, and the matching negative top margin moves the layout up
							// by that amount.
							HUD.this.params.bottomMargin = (int) (h - me.getRawY());
							HUD.this.params.topMargin = -HUD.this.params.bottomMargin;

							break;
					}
					// The params are reapplied after every event so each move is drawn at once.
					rl_all.setLayoutParams(HUD.this.params);
					return true;
				}
			});
            /*
			 * Checking for missed call and messages
             */
			CheckMissCall cmc = new CheckMissCall(getApplicationContext());
			no_missed = cmc.getMissedCall();
			no_messages = cmc.getUnreadSms();
			sender_name = cmc.getSenderName();
			smsBody = CheckMissCall.body;
			String sms = "";
			if (smsBody != null) {
				// A 25-character body shows as its first 20 characters followed by "...".
				if (smsBody.length() > 20) {
					sms = smsBody.substring(0, 20) + "...";
				} else
					sms = smsBody;
			}
			caller_name = cmc.getName();
			number = cmc.getNumber();
			caller_number = cmc.getCaller_number();

			// A row is shown only when its count is positive; onPageSelected repeats the same rule
			// when the user comes back to page 1.
			if (no_messages > 0) {
				message_parent.setVisibility(View.VISIBLE);
				sender.setText(sender_name + "");
				sms = sms + "";
				this.sms.setText(sms);
			}
			if (no_missed > 0) {
				call_parent.setVisibility(View.VISIBLE);
				caller.setText(caller_name + "");
				no_of_missed.setText(no_missed + " Missed Calls");
			}
			// The not_bg background is applied only when both rows are visible at the same time.
			if (message_parent.getVisibility() == View.VISIBLE &&
					call_parent.getVisibility() == View.VISIBLE) {
				message_parent.setBackgroundResource(R.drawable.not_bg);
				call_parent.setBackgroundResource(R.drawable.not_bg);
			}
			// initDrawer runs last because it is what adds the overlay window.
			initDrawer();

		} catch (Exception ex) {
			Log.d("main", "Exception on oncreate " + ex);
		}
	}

	/**
	 * Init the drawer Changes and on changed listeners
	 */
	private void initDrawer() throws Exception {
		boolean isEnabled;
		ToggleButton bluetooth, orientation, airplane, wifi, profile;
		bluetooth = (ToggleButton) pagerView.findViewById(R.id.toggle_bluetooth);
		orientation = (ToggleButton) pagerView.findViewById(R.id.toggle_lock_rotaion);
		airplane = (ToggleButton) pagerView.findViewById(R.id.toggle_flight);
		wifi = (ToggleButton) pagerView.findViewById(R.id.toggle_wifi);
		profile = (ToggleButton) pagerView.findViewById(R.id.toggle_dnd);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Each toggle is given its current system state before its listener is attached, so this
		// setup does not fire onCheckedChanged. Vibrate ringer mode shows as the dnd toggle being
		// checked.
		profile.setChecked((am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ? true : false));
		profile.setOnCheckedChangeListener(this);
		WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setChecked(wifiManager.isWifiEnabled());
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			bluetooth.setChecked(mBluetoothAdapter.isEnabled());
		}
		// The airplane flag is read with the Global key name from JELLY_BEAN_MR1 onward and with
		// the System key name before it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isEnabled = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		} else {
			isEnabled = Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		}
		airplane.setChecked(isEnabled);
		airplane.setOnCheckedChangeListener(this);
		bluetooth.setOnCheckedChangeListener(this);
		// Checked means rotation is locked, that is, ACCELEROMETER_ROTATION is 0; onCheckedChanged
		// inverts the value again when writing it.
		orientation.setChecked((android.provider.Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 0));
		orientation.setOnCheckedChangeListener(this);
		wifi.setOnCheckedChangeListener(this);

		ToggleButton torch = (ToggleButton) pagerView.findViewById(R.id.btn_torch);
		boolean flick = false;

		PackageManager pm = getPackageManager();
		// The torch toggle stays usable only on devices that report a camera flash.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			hasCamera = true;
		} else {
			torch.setEnabled(false);
			torch.setClickable(false);
		}
		torch.setChecked(flick);
		torch.setOnCheckedChangeListener(this);

		Button btn_alarm, btn_calculator, btn_camera, btn_close_drawer;
		btn_alarm = (Button) pagerView.findViewById(R.id.btn_alarm);
		btn_calculator = (Button) pagerView.findViewById(R.id.btn_calc);
		btn_camera = (Button) pagerView.findViewById(R.id.btn_camera);
		btn_close_drawer = (Button) pagerView.findViewById(R.id.btn_close_drawer);
		btn_alarm.setOnClickListener(this);
		btn_calculator.setOnClickListener(this);
		btn_camera.setOnClickListener(this);
		btn_close_drawer.setOnClickListener(this);

		SeekBar brightnessBar = (SeekBar) pagerView.findViewById(R.id.seekBar_brightness);
		// Matches the 0 to 255 range of the system SCREEN_BRIGHTNESS setting.
		brightnessBar.setMax(255);
		brightnessBar.setKeyProgressIncrement(1);
		int currentBrightness = 0;
		try {
			// getInt without a default throws SettingNotFoundException when the setting is
			// missing; the toast is shown and the bar stays at 0.
			currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			brightnessBar.setProgress(currentBrightness);
		} catch (Settings.SettingNotFoundException e) {
			Toast.makeText(getApplicationContext(), "Can't access Brightness", Toast.LENGTH_LONG).show();
		}
		brightnessBar.setOnSeekBarChangeListener(this);
		RelativeLayout space = (RelativeLayout) pagerView.findViewById(R.id.space);
		space.setOnTouchListener(noTouch);

		LinearLayout ll1 = (LinearLayout) pagerView.findViewById(R.id.ll1);
		ll1.setOnTouchListener(noTouch);
		LinearLayout ll2 = (LinearLayout) pagerView.findViewById(R.id.ll2);
		ll2.setOnTouchListener(noTouch);
		LinearLayout ll3 = (LinearLayout) pagerView.findViewById(R.id.ll3);
		ll3.setOnTouchListener(noTouch);
		// A full-screen system overlay that covers the status bar area; adding it here means the
		// lock screen appears only if all the setup before this point succeeded.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.flags = flags;
		wm.addView(pagerView, params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The battery receiver is registered before the tick receiver in onCreate, so a non-null
		// tick receiver means both were registered.
		if (timeTickReciever != null) {
			unregisterReceiver(BateryReciever);
			unregisterReceiver(timeTickReciever);
		}
		try {
			// call_flag starts false in onCreate and is set here, so the overlay is removed at
			// most once.
			if (!call_flag) {
				if (wm2 != null && wm != null) {
					wm.removeView(pagerView);
					edit.putBoolean("flag", false);
					edit.commit();
					call_flag = true;
				}
			}
			// Marks this exit as an unlock for HudActivity before finishing it.
			HudActivity.officialUnlock = true;
			HudActivity.act.finish();
		} catch (Exception e) {
			Log.d("main", "Exception on service destroy " + e);
		}
	}

	View.OnClickListener btnClickListener;
	boolean is24, call_flag, close;
	ImageView iv, network;
	View rl_all, ll, temp_v, v;
	Dialog ad;
	String pass;
	Animation shake;
	StateListDrawable mDrawable;
	int res_h, res_w;
	ImageButton delete, cancel, help;
	Handler handler;

	/**
	 * Initializing the Viewpager
	 * Camera/Lock view as pager View
	 *
	 * @throws Exception
	 */
	private void setViewPager() throws Exception {
		viewPager = (ViewPager) pagerView.findViewById(R.id.viewPager);
		MyPagerAdapter adapter = new MyPagerAdapter(getApplicationContext());
		viewPager.setAdapter(adapter);
		// The pager opens on page 1, the clock page.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			// progress is the offset in pixels from the page at position page, and the rows slide
			// in step with it. With w = 720 and an offset of 200, their left margin is 520.
			public void onPageScrolled(int page, float positionOffset, final int progress) {
				lp_call.leftMargin = w - progress;
				lp_message.leftMargin = w - progress;
				// A margin equal to w means the pager is settled on a page, so the rows snap back
				// to 0.
				if (lp_message.leftMargin == w) {
					lp_call.leftMargin = 0;
					lp_message.leftMargin = 0;
				}
				message_parent.setLayoutParams(lp_message);
				call_parent.setLayoutParams(lp_call);
				if (page == 0) {
					// Without a pin page, scrolling onto the blank page unlocks
					if (progress <= 150 && close) {
						officialUnlock = true;
						stopSelf();
					}

					// The backdrop follows the page being scrolled from.
					rl_all.setBackgroundDrawable(new BitmapDrawable(secondBg));
				} else if (page == 1) {
					rl_all.setBackgroundDrawable(new BitmapDrawable(mainBg));
				}
			}

			// Page 0 hides the camera area and both rows; page 1 shows the camera area again and
			// shows each row only if its count is positive.
			public void onPageSelected(int page) {
				if (page == 0) {
					cam_touch.setVisibility(View.GONE);
					message_parent.setVisibility(View.GONE);
					call_parent.setVisibility(View.GONE);
				} else {
					cam_touch.setVisibility(View.VISIBLE);
					if (no_messages > 0) {
						message_parent.setVisibility(View.VISIBLE);
					}
					if (no_missed > 0) {
						call_parent.setVisibility(View.VISIBLE);
					}
				}

			}
		});
	}

	TelephonyManager Tel;

	/**
	 * Operator name and network icon
	 *
	 * @throws Exception
	 */
	private void GetSignalStrength() throws Exception {
		Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		operator = (TextView) pagerView.findViewById(R.id.textView2);
		// Shows the carrier name; this is called again when airplane mode is turned off.
		operator.setText("" + Tel.getNetworkOperatorName());
		network = (ImageView) pagerView.findViewById(R.id.imageView_network);
		// The network icon is always network5, whatever the real signal is.
		network.setImageResource(R.drawable.network5);
	}

	/**
	 * Loads the sound / vibration flags and the two backgrounds
	 */
	void initBackground() throws Exception {
		sound_flag = prefs.getBoolean("sound_chap", true);
		vib_flag = prefs.getBoolean("vib_chap", false);
		// When "wallpaper_from" is set, both backgrounds are decoded from saved file paths;
		// otherwise the bundled images are used.
		if (prefs.getBoolean("wallpaper_from", false)) {
			mainBg = BitmapFactory.decodeFile(prefs.getString("bg_path", ""));
			secondBg = BitmapFactory.decodeFile(prefs.getString("bg_blur_path", ""));
		} else {
			mainBg = BitmapFactory.decodeResource(getResources(), R.drawable.pip_bg);
			secondBg = BitmapFactory.decodeResource(getResources(), R.drawable.blur_bg);
		}
	}

	/**
	 * Implementing view pager adapter
	 */
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * The list order is the pager position order: index 0 is the pin or blank page and index 1
		 * is the clock page.
		 */
		private ArrayList<View> views = new ArrayList<View>();
		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		public int getCount() {
			return views.size();
		}

		/**
		 * The constructor fills both pages up front, and instantiateItem only hands back these
		 * cached views.
		 */
		public MyPagerAdapter(Context c) {
			/*
			   * Pin view resources are loaded on the UI thread when an asynctask completes
			   */
			if (HUD.this.view_id) { // lock view
				final View v = inflator.inflate(R.layout.activity_lock, null);

				HUD.this.rl_second = (RelativeLayout) v.findViewById(R.id.rll_main);
				views.add(v);
				// doInBackground does nothing; onPostExecute runs on the main thread after the
				// constructor returns, which delays InitViewResources until the adapter is built.
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						try {
							// Looper.prepare is called only when the current thread has no looper,
							// since preparing a thread twice throws.
							if (Looper.myLooper() == null) {
								Looper.prepare();
							}
							InitViewResources(v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
			} else { // blank page
				// Setting close lets onPageScrolled unlock when the user scrolls onto this blank
				// page.
				HUD.this.close = true;
				views.add(inflator.inflate(R.layout.blankxml, null));

			}
			// The clock page; onCreate looks up the time, date and root views from this field.
			HUD.this.v = inflator.inflate(R.layout.activity_hud, null);
			views.add(HUD.this.v);
			HUD.this.v.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Tapping the camera view only sets view_id; no page is rebuilt here.
					HUD.this.view_id = true;
				}
			});
		}

		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		public Object instantiateItem(ViewGroup collection, int position) {
			View v = views.get(position);
			collection.addView(v);
			return v;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// All children of the container are removed, not just the view at this position.
			container.removeAllViews();
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Will inflate resources for Password Activity
	 *
	 * @throws Exception
	 */
	void InitViewResources(final View v) throws Exception {

		// The default "123" is shorter than 4, so with no stored pin the first four digits entered
		// become the new passcode; a stored "null" string counts the same way.
		pass = prefs.getString("password", "123");
		txtAppName = (TextView) v.findViewById(R.id.lock_textView1);
		if (pass.equalsIgnoreCase("null") || pass.length() < 4) {
			txtAppName.setText("Choose your Passcode");
		} else
			txtAppName.setText("Enter Passcode");
		edit = prefs.edit();
		mEdtxtPassword = (EditText) v.findViewById(R.id.lock_editText1);
		// The field is disabled so that only the pad buttons change its text.
		mEdtxtPassword.setEnabled(false);
		ImageButton imgBtnOne = (ImageButton) v.findViewById(R.id.lock_btn_one);
		ImageButton imgBtnTwo = (ImageButton) v.findViewById(R.id.lock_btn_two);
		ImageButton imgBtnThree = (ImageButton) v.findViewById(R.id.lock_btn_three);
		ImageButton imgBtnFour = (ImageButton) v.findViewById(R.id.lock_btn_four);
		ImageButton imgBtnFive = (ImageButton) v.findViewById(R.id.lock_btn_five);
		ImageButton imgBtnSix = (ImageButton) v.findViewById(R.id.lock_btn_six);
		ImageButton imgBtnSeven = (ImageButton) v.findViewById(R.id.lock_btn_seven);
		ImageButton imgBtnEight = (ImageButton) v.findViewById(R.id.lock_btn_eight);
		ImageButton imgBtnNine = (ImageButton) v.findViewById(R.id.lock_btn_nine);
		ImageButton imgBtnZero = (ImageButton) v.findViewById(R.id.lock_btn_zero);
		help = (ImageButton) v.findViewById(R.id.help);
		cancel = (ImageButton) v.findViewById(R.id.cancel);
		delete = (ImageButton) v.findViewById(R.id.delete);
		cancel.setOnClickListener(this);
		delete.setOnClickListener(this);
		help.setOnClickListener(this);
		imgBtnZero.setOnClickListener(btnClickListener);
		imgBtnOne.setOnClickListener(btnClickListener);
		imgBtnTwo.setOnClickListener(btnClickListener);
		imgBtnThree.setOnClickListener(btnClickListener);
		imgBtnFour.setOnClickListener(btnClickListener);
		imgBtnFive.setOnClickListener(btnClickListener);
		imgBtnSix.setOnClickListener(btnClickListener);
		imgBtnSeven.setOnClickListener(btnClickListener);
		imgBtnEight.setOnClickListener(btnClickListener);
		imgBtnNine.setOnClickListener(btnClickListener);
		// The buttons are appended in digit order; because list is a field, another call would
		// append them again.
		list.add(imgBtnZero);
		list.add(imgBtnOne);
		list.add(imgBtnTwo);
		list.add(imgBtnThree);
		list.add(imgBtnFour);
		list.add(imgBtnFive);
		list.add(imgBtnSix);
		list.add(imgBtnSeven);
		list.add(imgBtnEight);
		list.add(imgBtnNine);
		// selected chooses which piplock/frame folder the button images are loaded from.
		final int selected = prefs.getInt("selected_pip", 0);
		try {

			Bitmap btnUn = BitmapFactory.decodeStream(this.getAssets().open("piplock/frame" + selected + "/Number/pin_number_unpresed.png"));
			Log.d("main", "bWid : " + btnUn.getWidth() + "bHei : " + btnUn.getHeight());
			res_h = btnUn.getHeight();
			res_w = btnUn.getWidth();
			// Asset sizes are scaled from a 720x1280 reference screen
			res_h = (h * res_h) / 1280;
			res_w = (w * res_w) / 720;
			// Every button image here is scaled to a res_w by res_w square.
			btnUn = ScalingUtilities.createScaledBitmap(btnUn, res_w, res_w, ScalingUtilities.ScalingLogic.FIT);

			Bitmap btnPre = BitmapFactory.decodeStream(this.getAssets().open("piplock/frame" + selected + "/Number/pin_number_presed.png"));
			btnPre = ScalingUtilities.createScaledBitmap(btnPre, res_w, res_w, ScalingUtilities.ScalingLogic.FIT);

			// Each button gets its own StateListDrawable, while the two bitmaps are shared among
			// them.
			for (ImageButton ib : list) {
				StateListDrawable mDrawable = new StateListDrawable();
				// A negative state attribute matches when the view is not pressed.
				mDrawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getResources(), btnUn));
				mDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), btnPre));
				Log.d("main", "Wid : " + mDrawable.getIntrinsicWidth() + "Hei : " + mDrawable.getIntrinsicHeight());

				ib.setImageDrawable(mDrawable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		final TextView lockText = (TextView) v.findViewById(R.id.lock_textView1);
		final TextView t1 = (TextView) v.findViewById(R.id.t1);
		final TextView t2 = (TextView) v.findViewById(R.id.t2);
		final TextView t3 = (TextView) v.findViewById(R.id.t3);
		final TextView t4 = (TextView) v.findViewById(R.id.t4);
		final TextView t5 = (TextView) v.findViewById(R.id.t5);
		final TextView t6 = (TextView) v.findViewById(R.id.t6);
		final TextView t7 = (TextView) v.findViewById(R.id.t7);
		final TextView t8 = (TextView) v.findViewById(R.id.t8);
		final TextView t9 = (TextView) v.findViewById(R.id.t9);
		final TextView t0 = (TextView) v.findViewById(R.id.t0);
		tb1 = (ToggleButton) v.findViewById(R.id.imageView1);
		tb2 = (ToggleButton) v.findViewById(R.id.imageView2);
		tb3 = (ToggleButton) v.findViewById(R.id.imageView3);
		tb4 = (ToggleButton) v.findViewById(R.id.imageView4);
		// fontSize starts at 40, so displays narrower than 500 pixels get 35 and those narrower
		// than 600 get 37.
		if (w < 500) {
			fontSize = fontSize - 5;
		} else if (w < 600) {
			fontSize = fontSize - 3;
		}
		// The label and image setup is posted to the handler and runs after this method returns.
		runOnUiThread(new Runnable() {
			public void run() {
				t1.setTypeface(face);
				t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t2.setTypeface(face);
				t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t3.setTypeface(face);
				t3.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t4.setTypeface(face);
				t4.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t5.setTypeface(face);
				t5.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t6.setTypeface(face);
				t6.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t7.setTypeface(face);
				t7.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t8.setTypeface(face);
				t8.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t9.setTypeface(face);
				t9.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				t0.setTypeface(face);
				t0.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

				lockText.setTypeface(face);
				try {
					Bitmap deleteUn = BitmapFactory.decodeStream(HUD.this.getAssets().open("piplock/frame" + selected + "/Number/pin_back_unpresed.png"));
					deleteUn = ScalingUtilities.createScaledBitmap(deleteUn, res_w, res_w, ScalingUtilities.ScalingLogic.FIT);

					Bitmap deletePre = BitmapFactory.decodeStream(HUD.this.getAssets().open("piplock/frame" + selected + "/Number/pin_back_presed.png"));
					deletePre = ScalingUtilities.createScaledBitmap(deletePre, res_w, res_w, ScalingUtilities.ScalingLogic.FIT);
					mDrawable = new StateListDrawable();
					mDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), deletePre));
					mDrawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getResources(), deleteUn));
					// Delete and cancel share one drawable; only one of them is visible at a time,
					// as InsertDot and exitActivity switch between them.
					delete.setImageDrawable(mDrawable);
					cancel.setImageDrawable(mDrawable);

					Bitmap emergencyUn = BitmapFactory.decodeStream(HUD.this.getAssets().open("piplock/frame" + selected + "/Number/pin_help_unpresed.png"));
					emergencyUn = ScalingUtilities.createScaledBitmap(emergencyUn, res_w, res_w, ScalingUtilities.ScalingLogic.FIT);

					Bitmap emergencyPre = BitmapFactory.decodeStream(HUD.this.getAssets().open("piplock/frame" + selected + "/Number/pin_help_presed.png"));
					emergencyPre = ScalingUtilities.createScaledBitmap(emergencyPre, res_w, res_w, ScalingUtilities.ScalingLogic.FIT);
					mDrawable = new StateListDrawable();
					mDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), emergencyPre));
					mDrawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getResources(), emergencyUn));
					help.setImageDrawable(mDrawable);

					//ToggleButton
					Bitmap dot_presed = BitmapFactory.decodeStream(HUD.this.getAssets().open("piplock/frame" + selected + "/Number/pin_dot_fill.png"));
					Bitmap dot_unpresed = BitmapFactory.decodeStream(HUD.this.getAssets().open("piplock/frame" + selected + "/Number/pin_dot_unfill.png"));

					// Each dot gets its own StateListDrawable so that each toggle shows its own
					// checked state.
					mDrawable = new StateListDrawable();
					mDrawable.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_presed));
					mDrawable.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_unpresed));
					tb1.setBackgroundDrawable(mDrawable);

					mDrawable = new StateListDrawable();
					mDrawable.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_presed));
					mDrawable.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_unpresed));
					tb2.setBackgroundDrawable(mDrawable);

					mDrawable = new StateListDrawable();
					mDrawable.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_presed));
					mDrawable.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_unpresed));
					tb3.setBackgroundDrawable(mDrawable);

					mDrawable = new StateListDrawable();
					mDrawable.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_presed));
					mDrawable.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(getResources(), dot_unpresed));
					tb4.setBackgroundDrawable(mDrawable);

					ll = (LinearLayout) v.findViewById(R.id.ll_dots);
					shake = AnimationUtils.loadAnimation(HUD.this.getApplicationContext(), R.anim.shake);
					shake.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {


						}

						public void onAnimationRepeat(Animation animation) {

						}

						// When the shake ends, InsertDot redraws the dots from the password that
						// was just cleared, so they empty only after the animation.
						public void onAnimationEnd(Animation animation) {
							try {
								InsertDot();
							} catch (Exception ex) {
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// Service has no runOnUiThread of its own, so this posts to the handler created in onCreate.
	private void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Launching Calculator
	 *
	 * @throws Exception
	 */
	public void launchCalculator() throws Exception {

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		final PackageManager p = this.getPackageManager();

		List<PackageInfo> packs = p.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			// The first installed package whose name contains "calcul", compared in lower case, is
			// the one launched.
			if (pi.packageName.toString().toLowerCase().contains("calcul")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("appName", pi.applicationInfo.loadLabel(p));
				map.put("packageName", pi.packageName);
				items.add(map);
			}
		}
		if (items.size() >= 1) {
			String packageName = (String) items.get(0).get("packageName");
			// When the package has no launch intent, nothing happens and no toast is shown.
			Intent i = p.getLaunchIntentForPackage(packageName);
			if (i != null) {
				// Records where the user went and stops the service without marking an official
				// unlock.
				CheckService.anotherPath = packageName;
				HUD.this.startActivity(i);
				HudActivity.officialUnlock = false;
				stopSelf();
			}
		} else {
			Toast.makeText(getApplicationContext(), "Calc Not Found", Toast.LENGTH_LONG).show();
		}
	}

	void InsertDot() throws Exception {
		// Fills one dot per entered digit. Length 0 also swaps delete for cancel; lengths above 4
		// match no case and leave the dots as they are.
		switch (password.length()) {
			case 0:
				cancel.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				tb1.setChecked(false);
				tb2.setChecked(false);
				tb3.setChecked(false);
				tb4.setChecked(false);
				break;
			case 1:
				tb1.setChecked(true);
				tb2.setChecked(false);
				tb3.setChecked(false);
				tb4.setChecked(false);
				break;
			case 2:
				tb1.setChecked(true);
				tb2.setChecked(true);
				tb3.setChecked(false);
				tb4.setChecked(false);
				break;
			case 3:
				tb1.setChecked(true);
				tb2.setChecked(true);
				tb3.setChecked(true);
				tb4.setChecked(false);
				break;
			case 4:
				tb1.setChecked(true);
				tb2.setChecked(true);
				tb3.setChecked(true);
				tb4.setChecked(true);
				break;
		}
	}

	// Lowered by InitViewResources on narrow screens.
	int fontSize = 40;
	// password holds the typed pin as a string, and digits keeps the same digits one per entry so
	// that delete can remove the last one.
	String password = "";
	ToggleButton tb1, tb2, tb3, tb4;
	ArrayList<ImageButton> list = new ArrayList<ImageButton>();
	ArrayList<Bitmap> blist = new ArrayList<Bitmap>();
	ArrayList<String> digits = new ArrayList<String>();

	/**
	 * Handles the number pad buttons of the pin view
	 */
	{
		// An instance initializer runs when the service object is constructed, so btnClickListener
		// already exists when InitViewResources attaches it.
		btnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// Each case appends its digit to both password and digits and mirrors the text
					// into the disabled field.
					switch (v.getId()) {
						case R.id.lock_btn_one:
							digits.add("1");
							password = password + "1";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_two:
							digits.add("2");
							password = password + "2";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_three:
							digits.add("3");
							password = password + "3";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_four:
							digits.add("4");
							password = password + "4";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_five:
							digits.add("5");
							password = password + "5";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_six:
							digits.add("6");
							password = password + "6";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_seven:
							digits.add("7");
							password = password + "7";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_eight:
							digits.add("8");
							password = password + "8";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_nine:
							digits.add("9");
							password = password + "9";
							mEdtxtPassword.setText(password);
							break;
						case R.id.lock_btn_zero:
							password = password + "0";
							digits.add("0");
							mEdtxtPassword.setText(password);
							break;
					}
					// The click sound plays only after the SoundPool has finished a load and when
					// the sound preference is on.
					if (loaded && sound_flag)
						sp.play(soundID, volume, volume, 1, 0, 1);
					// The dots are redrawn first, and then exitActivity checks whether four digits
					// have been entered.
					InsertDot();
					exitActivity();
				} catch (Exception e) {
				}

			}
		};
	}

	private void exitActivity() throws Exception {
		if (vib_flag) {
			vb.vibrate(20);
		}
		// Only exactly four digits trigger a check; with one to three digits, delete is shown
		// instead of cancel.
		if (mEdtxtPassword.getText().length() == 4) {
			// With no valid stored passcode, the four digits are saved as the new one and the
			// screen unlocks at once.
			if (pass.equalsIgnoreCase("null") || pass.length() < 4) {
				edit.putString("password", mEdtxtPassword.getText().toString().trim());
				edit.commit();
				Toast.makeText(this, "Your Password saved. \n" + mEdtxtPassword.getText().toString().trim(), 500000).show();
				officialUnlock = true;
				stopSelf();
			} else {
				if (mEdtxtPassword.getText().toString().trim().equalsIgnoreCase(pass)) {
					// A swipe on a notification row made while the pin is set stores that row in
					// temp_v, and a correct pin then runs its action. When temp_v is null,
					// makeAction plays the exit sound and unlocks.
					if (CheckMissCall.view_id) {
						makeAction(temp_v);
					} else {
						if (loaded && sound_flag)
							sp.play(exit_sound, volume, volume, 1, 0, 1);
						officialUnlock = true;
						stopSelf();
					}
				} else {
					// On a wrong pin, the entry is cleared at once and the dots are emptied when
					// the shake animation ends.
					mEdtxtPassword.setText("");
					password = "";
					digits.clear();

					ll.startAnimation(shake);
					vb.vibrate(300);
				}
			}
		} else {
			cancel.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		}
	}

	String smsBody;

	/**
	 * Will start respective activity
	 * after password inputs
	 *
	 * @param view View
	 */
	void makeAction(View view) throws Exception {
		if (view != null) {
			// The row's tag chooses the action: "call" opens the dialer and "message" opens
			// messaging.
			if (view.getTag().toString().equalsIgnoreCase("call")) {
				// With more than one missed call only the dialer opens; with exactly one, the
				// dialer opens and a call to caller_number follows 500 ms later.
				if (no_missed > 1) {
					Intent it_call = new Intent();
					it_call.setAction(Intent.ACTION_CALL_BUTTON);
					it_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it_call);
				} else {
					Intent it_call = new Intent();
					it_call.setAction(Intent.ACTION_CALL_BUTTON);
					it_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it_call);
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						public void run() {
							Intent calling = new Intent(Intent.ACTION_CALL);
							calling.setData(Uri.parse("tel:" + caller_number));
							calling.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(calling);
						}
					}, 500);

				}
				stopSelf();
			} else if (view.getTag().toString().equalsIgnoreCase("message")) {
				if (no_messages > 1) {
					Intent it_inbox = new Intent(Intent.ACTION_MAIN);
					it_inbox.setType("vnd.android-dir/mms-sms");
					it_inbox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it_inbox);
				} else {
					// The number must be an optional leading plus followed only by digits to open
					// that conversation; any other sender text opens the inbox instead.
					if (number.matches("\\+?\\d+")) {
						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						smsIntent.putExtra("address", number.trim() + "");
						startActivity(smsIntent);
					} else {
						Intent it_inbox = new Intent(Intent.ACTION_MAIN);
						it_inbox.setType("vnd.android-dir/mms-sms");
						it_inbox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it_inbox);
					}
				}
			}
			// Any non-null view stops the service after its intents are started.
			stopSelf();
		} else {
			if (loaded && sound_flag)
				sp.play(exit_sound, volume, volume, 1, 0, 1);
			officialUnlock = true;
			stopSelf();
		}
	}

	/**
	 * On clicking the quick drawer settngs of
	 * Bluetoooth / rotation / wifi / torch / profile
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			switch (buttonView.getId()) {
				case R.id.toggle_flight:
					// Airplane mode is switched only below JELLY_BEAN_MR1; on newer versions only
					// a toast is shown.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (isChecked) {
							airPlanemodeON();
							operator.setText("");
							network.setImageResource(R.drawable.airplan_icon);
						} else {
							airPlanemodeOFF();
							GetSignalStrength();
						}
					} else {
						Toast.makeText(HudActivity.act,
								"for your android version,airplanemode can not change from here.",
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.toggle_wifi:
					WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
					if (isChecked) {
						wifiManager.setWifiEnabled(true);
					} else {
						wifiManager.setWifiEnabled(false);
					}
					break;
				case R.id.toggle_bluetooth:
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (isChecked) {
						// On a device without a Bluetooth adapter this call throws, and the outer
						// catch swallows the exception silently.
						mBluetoothAdapter.enable();
					} else {
						mBluetoothAdapter.disable();
					}
					break;
				case R.id.toggle_dnd:
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					if (isChecked) {
						am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					} else {
						am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					}
					break;
				case R.id.toggle_lock_rotaion:
					// The toggle shows rotation locked, so its checked value is inverted before it
					// is written.
					setAutoOrientation(getContentResolver(), !isChecked);
					break;
				case R.id.btn_torch:
					try {
						if (isChecked) {
							// The flash is driven through HudActivity.act.
							HudActivity.act.turnOnFlash();
						} else {
							HudActivity.act.turnOffFlash();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Enabling Airplane Mode
	 */
	public void airPlanemodeON() throws Exception {
		boolean isEnabled;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isEnabled = Settings.System.getInt(getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		} else {
			// On newer versions isEnabled is forced to true, so only the toast appears and no
			// setting is written.
			isEnabled = true;
			Toast.makeText(getApplicationContext(),
					"For your Android version, can not switch airplane mode from here",
					Toast.LENGTH_LONG).show();
		}
		if (!isEnabled) {
			modifyAirplanemode(true);
			Toast.makeText(getApplicationContext(), "Airplane Mode ON",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * disable airplane mode
	 */
	public void airPlanemodeOFF() throws Exception {
		boolean isEnabled;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isEnabled = Settings.System.getInt(getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		} else {
			// On newer versions isEnabled is forced to false, so the setting is left unchanged.
			isEnabled = false;
			Toast.makeText(getApplicationContext(),
					"For your Android version, can not switch airplane mode from here",
					Toast.LENGTH_LONG).show();
		}
		if (isEnabled) {
			modifyAirplanemode(false);
			Toast.makeText(getApplicationContext(), "Airplane Mode OFF",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * enabling / disabling airplanemode
	 *
	 * @param mode boolean 1/0
	 * @throws Exception
	 */
	public void modifyAirplanemode(boolean mode) throws Exception {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, mode ? 1 : 0);
		} else {
			Settings.System.putInt(getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, mode ? 1 : 0);
		}
		// The "state" extra carries the new mode in the broadcast.
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", mode);
		sendBroadcast(intent);
	}

	/**
	 * enabling / disabling autoorientation  / rotation
	 *
	 * @param resolver AppContext resolver
	 * @param enabled  True / FALSE
	 */
	public void setAutoOrientation(ContentResolver resolver, boolean enabled) {
		// Writes 1 to turn on rotation by sensor and 0 to turn it off.
		android.provider.Settings.System.putInt(
				getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION,
				enabled == true ? 1 : 0);
	}

	int bright;

	/**
	 * ProgressChange
	 * notify for changing in progressbar
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			// Brightness is clamped to at least 20. A slider at 10 writes 20, and the window gets
			// 20 / 255, about 0.078.
			if (progress < 20) {
				bright = 20;
			} else
				bright = progress;
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, bright);
			// The activity's window brightness is also set so the change shows immediately.
			WindowManager.LayoutParams params = HudActivity.act.getWindow().getAttributes();
			params.screenBrightness = bright / 255f;
			HudActivity.act.getWindow().setAttributes(params);
		} catch (Exception ex) {
		}
	}

	/**
	 * On progress changing event started
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * OnStop changing progress event
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Drags the notification rows; a far enough swipe unlocks
	 */
	public boolean onTouch(View view, MotionEvent event) {
		try {
			// Raw screen coordinates keep thresholds tied to the display width even while the row
			// itself moves.
			final int X = (int) event.getRawX();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Views tagged "move" drag both notification rows together.
					if (view.getTag().toString().equalsIgnoreCase("move")) {
						dragOthers = true;
						callParams = (RelativeLayout.LayoutParams) rl_call.getLayoutParams();
						msgParams = (RelativeLayout.LayoutParams) rl_message.getLayoutParams();
					} else {
						dragOthers = false;
					}
					// Starting the touch in the left half arms the unlock swipe; touches that
					// start further right never trigger it.
					if (X < (50 * w) / 100) {
						flag = false;
					}

					lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
					_xDelta = X - lParams.leftMargin;
					break;
				case MotionEvent.ACTION_UP:
					// On lift the row snaps back to zero margins and the swipe is re-armed.
					lParams.leftMargin = 0;
					flag = true;
					lParams.rightMargin = _xDelta = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// The negative right margin follows the finger so the row keeps its width as
					// it slides.
					lParams.rightMargin = -X;
					end = lParams.leftMargin = (X - _xDelta);

					// With w = 720, a swipe that started below 360 fires once the finger passes
					// 504, and only once per drag.
					if (X > (70 * w) / 100 && !flag) {
						flag = true;
						// With a pin set, the swipe goes to the pin page and remembers the row for
						// makeAction after a correct pin.
						if (view_id) {
							viewPager.setCurrentItem(0);
							temp_v = view;
						} else {
							// Without a pin the screen unlocks: the service is stopped and the
							// row's action is then started.
							stop = false;
							edit.putBoolean("chalu", false);
							edit.commit();
							officialUnlock = true;
							stopSelf();
							makeAction(view);
						}
					}
					break;
			}
			view.setLayoutParams(lParams);
			// While dragging others, both rows copy the dragged view's margins.
			if (dragOthers) {
				callParams.leftMargin = lParams.leftMargin;
				callParams.rightMargin = lParams.rightMargin;
				msgParams.leftMargin = lParams.leftMargin;
				msgParams.rightMargin = lParams.rightMargin;
				rl_message.setLayoutParams(msgParams);
				rl_call.setLayoutParams(callParams);
			}
			_root.invalidate();

		} catch (Exception ex) {
			Log.d("main", "Exception on Touch" + ex);
		}
		return true;
	}


	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.cancel:
					// Cancel returns to the clock page.
					viewPager.setCurrentItem(1);
					break;
				case R.id.delete:
					// Removes the last character of the password. With no digits, the removal from
					// the list throws and the catch below logs it.
					password = password.replaceFirst(".$", "");
					digits.remove(digits.size() - 1);
					InsertDot();
					break;
				case R.id.help:
					// The help screen opens and the service stops, with anotherPath set to this
					// app's own package name.
					Intent it = new Intent(getApplicationContext(), ByQueAnsActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
					CheckService.anotherPath = getPackageName();
					HudActivity.officialUnlock = false;
					HudActivity.act.finish();
					stopSelf();
					break;
				case R.id.btn_close_drawer:
					SlidingDrawer drawer = (SlidingDrawer) pagerView.findViewById(R.id.slidingDrawer1);
					drawer.animateClose();
					break;
				case R.id.btn_alarm:
					// Opens the alarm screen after finishing HudActivity and stopping the service,
					// as the camera drag does.
					Intent openClockIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
					openClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CheckService.anotherPath = "clock";
					HudActivity.officialUnlock = false;
					HudActivity.act.finish();
					stopSelf();
					startActivity(openClockIntent);
					break;
				case R.id.btn_calc:
					launchCalculator();
					break;
				case R.id.btn_camera:
					// Launches HomeLockScreenActivity as a hand-off, not as an official unlock.
					Intent it2 = new Intent(getApplicationContext(), HomeLockScreenActivity.class);
					it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					HudActivity.officialUnlock = false;
					CheckService.anotherPath = getPackageName();
					HudActivity.act.finish();
					stopSelf();
					startActivity(it2);
					break;
			}
		} catch (Exception ex) {
			Log.d("main", "Excep onclick " + ex);
		}

	}

}
