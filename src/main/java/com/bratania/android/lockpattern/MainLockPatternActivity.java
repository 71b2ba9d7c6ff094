/*
 * Runs a full-screen lock screen that pages between a pattern page and a clock-and-status page,
 * and drives the create, compare and captcha-verify pattern flows chosen by the intent action.
 * onCreate reads preferences and manifest meta-data. InitPagerView then wires the battery and time
 * receivers, the ViewPager, the missed-call and SMS cards and the quick-settings drawer, and the
 * pattern page itself is bound later, when an AsyncTask posts back to the UI thread. Each drawn
 * pattern goes from mLockPatternViewListener to doCheckAndCreatePattern or doComparePattern, and
 * those end in finishWithResultOk or finishWithNegativeResult. The officialUnlock flag is shared
 * by the touch handlers, the button handlers and the lifecycle methods, and onPause reads it to
 * decide whether to start PatternCheckService when a compare lock without a "message" extra is
 * left.
 */
package com.bratania.android.lockpattern;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bratania.android.lockpattern.util.IEncrypter;
import com.bratania.android.lockpattern.util.InvalidEncrypterException;
import com.bratania.android.lockpattern.util.LoadingDialog;
import com.bratania.android.lockpattern.util.Settingspattern;
import com.bratania.android.lockpattern.util.UI;
import com.bratania.android.lockpattern.widget.CustomViewPager;
import com.bratania.android.lockpattern.widget.LockPatternUtils;
import com.bratania.android.lockpattern.widget.LockPatternView;
import com.bratania.android.lockpattern.widget.LockPatternView.Cell;
import com.bratania.android.lockpattern.widget.LockPatternView.DisplayMode;
import com.lanlator.piplockscreen.CheckMissCall;
import com.lanlator.piplockscreen.HomeLockScreenActivity;
import com.lanlator.piplockscreen.R;
import com.lanlator.piplockscreen.pattern.PatternCheckService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The {@link Activity} to input a lock pattern.
 * 
 * <br />
 * 
 * <br />
 * 
 * All the public static fields of this class are intent inputs. For using this
 * activity, you must know what it needs. Here is the simplest structure.
 * <blockquote>
 * 
 * <pre>
 * CurrentActivity.this.startActivityForResult(new Intent(<b>ACTION_CREATE_PATTERN</b>),
 *         REQ_CREATE_PATTERN);
 * </pre>
 * 
 * </blockquote>
 * 
 * This will create a <b>new</b> pattern. In the result, use this code to get
 * the newly created pattern.
 * 
 * <blockquote>
 * 
 * <pre>
 * char[] pattern = data.getCharArrayExtra(EXTRA_PATTERN);
 * </pre>
 * 
 * </blockquote>
 * 
 * <br />
 * 
 * After having a pattern, use this code to launch pattern comparison:
 * <blockquote>
 * 
 * <pre>
 * CurrentActivity.this.startActivityForResult(new Intent(<b>ACTION_COMPARE_PATTERN</b>)
 * 
 *         .putExtra(<b>EXTRA_PATTERN</b>, mPattern),
 * 
 *         REQ_COMPARE_PATTERN);
 * </pre>
 * 
 * </blockquote>
 * 
 * This will compare the input pattern with the {@link #EXTRA_PATTERN} you have
 * put into the above intent, or with the saved pattern if that extra is
 * missing.
 * 
 * <br />
 * 
 * There is a special mode of this pattern view, that it shows a captcha pattern
 * and let your user redraw that pattern for confirmation. To launch this mode,
 * use {@link #ACTION_VERIFY_CAPTCHA}. The captcha pattern can be put into the
 * intent with {@link #EXTRA_PATTERN}; otherwise one is generated.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainLockPatternActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Both codes sit above RESULT_FIRST_USER, so they cannot clash with RESULT_OK or
     * RESULT_CANCELED. finishWithNegativeResult sends RESULT_FAILED once mRetryCount reaches
     * mMaxRetries.
     */
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
    public static final int RESULT_FORGOT_PATTERN = RESULT_FIRST_USER + 2;

    /**
     * Passed to the pattern view in initPatternView. It is forced off for ACTION_VERIFY_CAPTCHA,
     * because the user has to see the captcha to copy it.
     */
    private boolean mStealthMode;

    /**
     * Prefix for every action and extra name, which keeps them unique to this class. It is also
     * the log tag.
     */
    private static final String CLASSNAME = MainLockPatternActivity.class.getName();

    /**
     * <p>
     * Creates a new lock pattern. The user must choose a lock pattern,
     * re-draw, then confirm with the confirm button. Users can tap the cancel
     * button to cancel the action.
     * </p>
     * <p>
     * Outputs:
     * <ul>
     * <li>{@link #EXTRA_PATTERN}: return the new recorded pattern.</li>
     * </ul>
     * </p>
     */
    public static final String ACTION_CREATE_PATTERN = CLASSNAME + ".create_pattern";
    /**
     * <p>
     * Compares the input pattern with a correct pattern, given via the
     * {@link #EXTRA_PATTERN} extra or taken from the saved pattern.
     * </p>
     * <p>
     * <b>NOTE:</b> Without an encrypter, the input pattern is hashed using
     * {@link LockPatternUtils#patternToSha1(List)} before comparing.
     * </p>
     * <p>
     * Inputs:
     * <ul>
     * <li>{@link #EXTRA_PATTERN} the correct pattern to compare.</li>
     * </ul>
     * Output:
     * <ul>
     * <li>{@link #EXTRA_RETRY_COUNT} the number of failed attempts of the input
     * pattern.</li>
     * </ul>
     * </p>
     */
    public static final String ACTION_COMPARE_PATTERN = CLASSNAME + ".compare_pattern";
    /**
     * <p>
     * This action is similar to {@link #ACTION_COMPARE_PATTERN}, except here
     * the input is compared with a captcha pattern given with extra
     * {@link #EXTRA_PATTERN}, or generated if missing.
     * </p>
     * <p>
     * Output:
     * <ul>
     * <li>{@link #EXTRA_RETRY_COUNT} the number of failed attempts of the input
     * pattern.</li>
     * </ul>
     * </p>
     */
    public static final String ACTION_VERIFY_CAPTCHA = CLASSNAME + ".verify_captcha";

    /**
     * Use with {@link #ACTION_COMPARE_PATTERN} or
     * {@link #ACTION_VERIFY_CAPTCHA}, returns the number of failed attempts of
     * the input pattern during the session.
     * <ul>
     * <li>Data type: int</li>
     * <li>Who sends: {@link MainLockPatternActivity}</li>
     * </ul>
     */
    public static final String EXTRA_RETRY_COUNT = CLASSNAME + ".retry_count";

    /**
     * The theme for this activity.
     */
    public static final String EXTRA_THEME = CLASSNAME + ".theme";

    /**
     * This is where you can provide the correct pattern or get the newly
     * created one.
     * <ul>
     * <li>Data type: char[]</li>
     * <li>Who sends: the caller</li>
     * </ul>
     */
    public static final String EXTRA_PATTERN = CLASSNAME + ".pattern";

    /**
     * If your app cannot create new {@link Activity}, you can use this extra
     * to get the result.
     * 
     * <p>
     * The expected value is of class {@link ResultReceiver}. You can get the
     * extras you need via the {@link Bundle} param of
     * {@link ResultReceiver#onReceiveResult(int, Bundle)}. The requested
     * {@link Intent} extras are returned as the same names, some other extras:
     * <ul>
     * <li>{@link #EXTRA_RETRY_COUNT}: returned bundle contains this.</li>
     * </ul>
     * </p>
     */
    public static final String EXTRA_RESULT_RECEIVER = CLASSNAME + ".result_receiver";

    /**
     * The {@link PendingIntent} to send when the lock pattern is input
     * correctly.
     */
    public static final String EXTRA_PENDING_INTENT_OK = CLASSNAME + ".pending_intent_ok";

    /**
     * The {@link PendingIntent} to send when this activity finishes with a
     * negative result.
     */
    public static final String EXTRA_PENDING_INTENT_CANCELLED = CLASSNAME + ".pending_intent_cancelled";

    /**
     * The {@link Intent} to launch when user presses the forgot pattern
     * button.
     */
    public static final String EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN = CLASSNAME
            + ".intent_activity_forgot_pattern";

    /**
     * Created in onCreate and set as the RESULT_CANCELED result at once, so any exit that never
     * sets a result, such as Back, reports a cancel. Later retry counts and the pattern are put
     * into this same object, so callers always receive one Intent.
     */
    private Intent mIntentResult;

    /**
     * Milliseconds a wrong or too-short pattern stays on screen before mLockPatternViewReloader
     * clears it. onPatternStart and onPatternCleared cancel a pending reload, so a new drawing is
     * never wiped by an old timer.
     */
    private static final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000l;

    private TextView mTextInfo;
    private LockPatternView mLockPatternView;
    private View mFooter;
    private Button mBtnCancel, mBtnConfirm;
    /**
     * Two-step state of the create flow. initPatternView sets it to CONTINUE while it is null, the
     * confirm button moves it to DONE, and from then on a new drawing is compared with the first
     * one instead of replacing it.
     */
    private ButtonOkCommand mBtnOkCmd;

    /**
     * Failed attempts in this session. doComparePattern raises it on each mismatch.
     * finishWithResultOk reports mRetryCount + 1 so the successful try is counted too: two misses
     * and then a match returns 3.
     */
    private int mRetryCount = 0;

    /**
     * Both are filled by loadSettings before any view exists. doCheckAndCreatePattern rejects
     * patterns shorter than mMinWiredDots, and doComparePattern ends the session at mMaxRetries
     * failures.
     */
    private int mMinWiredDots;
    private int mMaxRetries;

    /**
     * mAutoSave makes the confirm button store the new pattern through Settingspattern.
     * mCaptchaWiredDots is the length of a generated captcha when the intent brings none.
     */
    private boolean mAutoSave;
    private int mCaptchaWiredDots;

    /**
     * Encrypts the pattern we recorded; if null, the pattern is hashed.
     */
    private IEncrypter mEncrypter;

    /**
     * Status-bar views assigned in GetSignalStrength. The airplane toggle also rewrites them,
     * blanking the operator name and showing the airplane icon.
     */
    ImageView network;
    TextView operator;

    /**
     * The order matters here. prefs must exist before isPatternOn and loadSettings read them, and
     * loadSettings must run before the pattern page uses its values. mIntentResult must be
     * registered before any finish path can run, and w and h must be measured before
     * InitPagerView, whose margins and drag thresholds depend on them.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(CLASSNAME, "ClassName = " + CLASSNAME);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_pager);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        edit = prefs.edit();
        // create and captcha need the pattern page whatever the lock style is
        isPatternOn = prefs.getBoolean("patternchap", false)
                || !ACTION_COMPARE_PATTERN.equals(getIntent().getAction());

        loadSettings();

        // HomeKeyLocker is locked here and again in every onResume, and unlocked in onPause.
        // initPatternView may null it when enableBack is set, which is why later calls check it
        // for null first.
        mlocker = new HomeKeyLocker();
        mlocker.lock(this);

        mIntentResult = new Intent();
        setResult(Activity.RESULT_CANCELED, mIntentResult);

        // Screen size in pixels, used as drag geometry. The camera strip opens the camera past h/3
        // of upward drag, the unlock slide fires past 70% of w, and the notification cards are
        // parked with margins of -w.
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        w = displayMetrics.widthPixels;
        h = displayMetrics.heightPixels;
        InitPagerView();
    }

    /**
     * Each setting prefers a value from this activity's manifest meta-data and falls back to
     * Settingspattern. If the activity info cannot be found, the stack trace is printed and
     * metaData stays null, so every setting takes its fallback.
     */
    private void loadSettings() {
        Bundle metaData = null;
        try {
            metaData = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (metaData != null && metaData.containsKey("minWiredDots")) {
            mMinWiredDots = Settingspattern.Display.validateMinWiredDots(this,
                    metaData.getInt("minWiredDots"));
        } else {
            mMinWiredDots = Settingspattern.Display.getMinWiredDots(this);
        }

        // The retry limit is fixed at 100 in both branches, so a "maxRetries" meta-data value
        // changes nothing. doComparePattern therefore fails the session on the 100th wrong
        // attempt.
        if (metaData != null && metaData.containsKey("maxRetries")) {
            mMaxRetries = 100;
        } else {
            mMaxRetries = 100;
        }

        if (metaData != null && metaData.containsKey("autoSavePattern")) {
            mAutoSave = metaData.getBoolean("autoSavePattern");
        } else {
            mAutoSave = Settingspattern.Security.isAutoSavePattern(this);
        }

        // The captcha length from meta-data goes through validateCaptchaWiredDots, in the same way
        // minWiredDots goes through validateMinWiredDots. Values from Settingspattern are used as
        // they are returned.
        if (metaData != null
                && metaData.containsKey("captchaWiredDots")) {
            mCaptchaWiredDots = Settingspattern.Display.validateCaptchaWiredDots(
                    this,
                    metaData.getInt("captchaWiredDots"));
        } else {
            mCaptchaWiredDots = Settingspattern.Display.getCaptchaWiredDots(this);
        }

        if (metaData != null && metaData.containsKey("stealthMode")) {
            mStealthMode = metaData.getBoolean("stealthMode");
        } else {
            mStealthMode = Settingspattern.Display.isStealthMode(this);
        }

        {
            // encrypterClass names an IEncrypter implementation, which is loaded with this
            // activity's class loader and built through its no-argument constructor. Any failure,
            // such as a missing class, a wrong type or an inaccessible constructor, becomes
            // InvalidEncrypterException, so a bad name stops onCreate instead of falling back to
            // hashing. A null name leaves mEncrypter null, and that selects the SHA-1 path
            // everywhere.
            IEncrypter encrypter = null;
            char[] encrypterClass = null;

            if (metaData != null && metaData.containsKey("encrypterClass")) {
                encrypterClass = metaData.getString("encrypterClass")
                        .toCharArray();
            } else {
                encrypterClass = Settingspattern.Security.getEncrypterClass(this);
            }
            if (encrypterClass != null) {
                try {
                    encrypter = (IEncrypter) Class.forName(new String(encrypterClass), false,
                            getClassLoader()).newInstance();
                } catch (Throwable t) {
                    throw new InvalidEncrypterException();
                }
            }
            mEncrypter = encrypter;
        }
    }

    /**
     * View references and layout params shared by InitPagerView, setViewPager and the touch
     * handlers. slideView is assigned inside the MyPagerAdapter constructor, so setViewPager has
     * to succeed before InitPagerView can read anything from it.
     */
    RelativeLayout.LayoutParams params;
    RelativeLayout _root;
    View rl_all, slideView, ViewPattern;
    View cam_touch;
    TextView time, date, sender, sms, caller;
    RelativeLayout.LayoutParams lp, lp_message, lp_call, lParams, callParams, msgParams;
    boolean is24;
    CustomViewPager viewPager;
    RelativeLayout message_parent, call_parent, rl_call, rl_text, rl_message;
    String smsBody;
    /**
     * no_missed and no_messages come from CheckMissCall in InitPagerView. onPageSelected and
     * makeAction read them again later to decide which cards to show and which app to open.
     */
    int w, h, resId, end, no_missed, no_messages;
    /**
     * Both receivers are registered in InitPagerView. onDestroy unregisters them only when
     * timeTickReciever exists, and that receiver is created after the battery one.
     */
    BroadcastReceiver BateryReciever, timeTickReciever;
    String sender_name, caller_name, number, caller_number;

    TextView no_of_missed;
    Button btn_alarm, btn_camera, btn_close_drawer, btn_calculator;
    ToggleButton airplane, wifi, bluetooth, torch, profile, orientation;
    private Typeface face;
    boolean hasCamera = false;
    public boolean hasFlash;
    public boolean isFlashOn;
    Camera.Parameters p;
    /**
     * Static, so the opened camera outlives a single activity instance. It stays held while the
     * torch is on and is released by turnOffFlash, or by turnOnFlash before it reopens the camera.
     */
    static Camera camera = null;
    SharedPreferences prefs;
    int bright;
    boolean enableBack;
    SharedPreferences.Editor edit;
    /**
     * Chooses what page 0 holds: the pattern view when true, a blank page when false. onTouch also
     * reads it: when true the unlock slide pages to the pattern, and when false it acts on the
     * card directly.
     */
    Boolean isPatternOn = false;
    TelephonyManager Tel;
    /**
     * Set only when page 0 is blank. onPageScrolled then treats scrolling to page 0 as an official
     * unlock.
     */
    Boolean close = false;
    int cameraId;

    Bitmap mainBg;
    Bitmap secondBg;
    private boolean sound_flag;
    private boolean vib_flag;

    HomeKeyLocker mlocker;

    /**
     * False while the lock screen is in front. It is set true when leaving counts as a real unlock
     * or result, so onPause does not start PatternCheckService. onResume and every launcher of
     * camera, clock, calculator or HomeLockScreenActivity set it back to false, so those exits do
     * start the service.
     */
    boolean officialUnlock = false;

    /**
     * Decodes two backgrounds: mainBg for the status page and secondBg for page 0, which
     * onPageScrolled swaps in. With saved paths, decodeFile returns null for an empty path or a
     * file it cannot decode. The sound and vibration flags are read here as well.
     */
    void initBackground() throws Exception {
        sound_flag = prefs.getBoolean("sound_chap", true);
        vib_flag = prefs.getBoolean("vib_chap", false);
        boolean wallpaperFrom = prefs.getBoolean("wallpaper_from", false);
        // wallpaperFrom = false => bundled images
        // wallpaperFrom = true => images stored at the saved paths
        if (wallpaperFrom) {
            String wallpaperPath = prefs.getString("bg_path", "");
            String wallpaperBlurPath = prefs.getString("bg_blur_path", "");
            mainBg = BitmapFactory.decodeFile(wallpaperPath);
            secondBg = BitmapFactory.decodeFile(wallpaperBlurPath);
        } else {
            mainBg = BitmapFactory.decodeResource(getResources(), R.drawable.pip_bg);
            secondBg = BitmapFactory.decodeResource(getResources(), R.drawable.blur_bg);
        }
    }

    /**
     * Builds the lock screen in a fixed order: battery display, then backgrounds and pager (which
     * inflate slideView), then signal, then views found inside slideView, then the clock, the
     * drags, the drawer and the cards. Any exception stops the remaining setup but is only logged,
     * which leaves the later views unwired.
     */
    public void InitPagerView() {

        try {

            /* for battery */
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            final TextView b_level = (TextView) findViewById(R.id.textView1);
            final ImageView iv_batery = (ImageView) findViewById(R.id.iv_batery);

            // Charging takes precedence over level. Otherwise the levels map to four images: up to
            // 30, 31 to 50, 51 to 80, and above 80. For example, 45% while unplugged shows
            // battery2. A missing level reads as -1 and lands in the lowest bucket.
            BateryReciever = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                            int charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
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
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast and
            // the current level appears at once instead of waiting for the next change. A null
            // return makes getIntExtra throw, and the outer catch then skips all later setup.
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
            /* end for battery */
            try {
                // These must run before slideView is read below. If either throws, the exception
                // is only logged, and the later slideView.findViewById call throws into the outer
                // catch.
                initBackground();
                setViewPager();
            } catch (Exception ex) {
                Log.d("main", "Exception " + ex);
            }
            GetSignalStrength();

            rl_all = (RelativeLayout) findViewById(R.id.move_layout);
            rl_all.setBackgroundDrawable(new BitmapDrawable(mainBg));
            cam_touch = (RelativeLayout) findViewById(R.id.cam_layout);

            // view param of call parent
            call_parent = (RelativeLayout) findViewById(R.id.call_parent);

            // view param of message parent
            message_parent = (RelativeLayout) findViewById(R.id.message_parent);

            // click of message parent
            rl_message = (RelativeLayout) findViewById(R.id.rl_message);
            rl_message.setOnTouchListener(this);
            // click of call parent
            rl_call = (RelativeLayout) findViewById(R.id.rl_call);
            rl_call.setOnTouchListener(this);
            // _root is invalidated by onTouch after each card drag so the dragged card is redrawn.
            _root = (RelativeLayout) slideView.findViewById(R.id.rl_move);

            // Both card containers start one screen width off to the right. onPageScrolled then
            // drives their leftMargin while the pager moves.
            lp_message = (RelativeLayout.LayoutParams) message_parent.getLayoutParams();
            lp_message.rightMargin = -w;
            lp_call = (RelativeLayout.LayoutParams) call_parent.getLayoutParams();
            lp_call.rightMargin = -w;

            face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/h.ttf");

            time = (TextView) slideView.findViewById(R.id.textView1);
            date = (TextView) slideView.findViewById(R.id.textView2);
            sender = (TextView) findViewById(R.id.textView3);
            sms = (TextView) findViewById(R.id.textView4);
            caller = (TextView) findViewById(R.id.textView_name);
            no_of_missed = (TextView) findViewById(R.id.missed_call);
            time.setTypeface(face);
            date.setTypeface(face);
            /* set textcolor */
            time.setTextColor(Color.WHITE);
            date.setTextColor(Color.WHITE);
            // The pattern comes from the "format" preference. This same formatter is captured by
            // timeTickReciever, so the refreshed date keeps that pattern. An invalid pattern
            // string throws IllegalArgumentException and ends setup through the outer catch.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    prefs.getString("format", "EEE, MMM dd yyyy"), Locale.getDefault());
            String formatted = simpleDateFormat.format(Calendar.getInstance().getTime());
            date.setText(formatted);

            /* Start Time Section */
            switch (prefs.getInt("hour", 12)) {
                case 12:
                    is24 = false;
                    break;
                case 24:
                    is24 = true;
                    break;

                default:
                    break;
            }
            // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. For example, 00:05 gives
            // "12:05 AM" and 13:07 gives "01:07 PM". In 24-hour mode AM_PM is empty and the text
            // keeps a trailing space.
            int hour = 0, Min;
            String AM_PM = "";
            Calendar c = Calendar.getInstance();
            if (is24) {

                hour = c.get(Calendar.HOUR_OF_DAY);
                AM_PM = "";

            } else {
                if (c.get(Calendar.HOUR) == 0) {
                    hour = 12;
                } else {
                    hour = c.get(Calendar.HOUR);
                }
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
            Min = c.get(Calendar.MINUTE);
            time.setText(String.format("%02d", hour) + ":" + String.format("%02d", Min) + " "
                    + AM_PM);
            // ACTION_TIME_TICK reaches only receivers registered in code, once a minute. The
            // handler repeats the time formatting above and also refreshes the date, so the
            // display rolls over at midnight.
            timeTickReciever = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                            int hour = 0, Min;
                            String AM_PM = "";
                            Calendar c = Calendar.getInstance();
                            if (is24) {
                                hour = c.get(Calendar.HOUR_OF_DAY);
                                AM_PM = "";

                            } else {
                                if (c.get(Calendar.HOUR) == 0) {
                                    hour = 12;
                                } else {
                                    hour = c.get(Calendar.HOUR);
                                }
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
                            Min = c.get(Calendar.MINUTE);
                            time.setText(String.format("%02d", hour) + ":"
                                    + String.format("%02d", Min) + " " + AM_PM);
                            date.setText(simpleDateFormat.format(c.getTime()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            registerReceiver(timeTickReciever, new IntentFilter(Intent.ACTION_TIME_TICK));
            /* End Time Section */

            AnimationDrawable clkArrow = ((AnimationDrawable) ((ImageView) slideView
                    .findViewById(R.id.imageView2)).getDrawable());
            // The cast assumes imageView2 holds an AnimationDrawable, which has to be started
            // explicitly. Any other drawable throws ClassCastException and ends setup through the
            // outer catch.
            clkArrow.start();

            // Dragging the camera strip pulls rl_all upward: bottomMargin = h - rawY and topMargin
            // is its negative. On release, a lift of at least h/3 opens the still-image camera.
            // For example, with h = 1920, releasing at rawY 1200 gives 720, which is at least 640,
            // so the camera opens. params is captured only on ACTION_DOWN.
            cam_touch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent me) {
                    switch (me.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            params = (RelativeLayout.LayoutParams) rl_all.getLayoutParams();
                            break;
                        case MotionEvent.ACTION_UP:
                            // dragged up far enough: open the camera
                            if (params.bottomMargin >= (h / 3)) {
                                // The same "chalu" write precedes the direct-action path in
                                // onTouch. officialUnlock is false and anotherPath is "camera", so
                                // onPause starts PatternCheckService while the camera is in front.
                                edit.putBoolean("chalu", false);
                                edit.commit();

                                Intent it = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                officialUnlock = false;
                                PatternCheckService.anotherPath = "camera";
                                startActivity(it);
                            }
                            // Margins go back to 0 first, so the view rests in place and the
                            // animation runs it from its dragged offset down to 0 with a 500 ms
                            // bounce. The release snaps back whether or not the camera opened.
                            TranslateAnimation down = new TranslateAnimation(1, 1,
                                    -params.bottomMargin, 0);
                            down.setDuration(500);
                            down.setInterpolator(new BounceInterpolator());
                            params.topMargin = params.bottomMargin = 0;
                            rl_all.startAnimation(down);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            params.bottomMargin = (int) (h - me.getRawY());
                            params.topMargin = -params.bottomMargin;
                            break;
                    }
                    rl_all.setLayoutParams(params);
                    return true;
                }
            });

            initDrawer();

            // The counts, sender and caller come from CheckMissCall instances, but the SMS body is
            // read from its static field. The preview keeps the first 20 characters and adds
            // "...", so a 25-character body shows 23 characters, and a body of 20 characters or
            // fewer is shown whole.
            CheckMissCall cmc = new CheckMissCall(getApplicationContext());
            no_missed = cmc.getMissedCall();// value for missed one.
            no_messages = cmc.getUnreadSms();// value for unread sms.
            String firstWord = "";

            sender_name = cmc.getSenderName();
            smsBody = CheckMissCall.body;
            if (smsBody != null) {
                if (smsBody.length() > 20) {
                    firstWord = smsBody.substring(0, 20) + "...";
                } else {
                    firstWord = smsBody;
                }
            }
            caller_name = cmc.getName();
            number = cmc.getNumber();
            caller_number = cmc.getCaller_number();
            // A card is shown only when its count is above zero. onPageSelected applies the same
            // rule again when the user comes back to page 1.
            if (no_messages > 0) {

                message_parent.setVisibility(View.VISIBLE);
                sender.setText("" + sender_name);
                sms.setText(firstWord + "");

            }
            if (no_missed > 0) {
                call_parent.setVisibility(View.VISIBLE);
                caller.setText("" + caller_name);
                no_of_missed.setText(no_missed + " " + "Missed Calls");
            }
            // When both cards are visible, both switch to the not_bg background.
            if (message_parent.getVisibility() == View.VISIBLE
                    && call_parent.getVisibility() == View.VISIBLE) {
                message_parent.setBackgroundResource(R.drawable.not_bg);
                call_parent.setBackgroundResource(R.drawable.not_bg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("main", "Exception on oncreate " + ex);
        }
    }

    /**
     * Each toggle gets its current system state before its listener is attached, so showing the
     * real state does not fire onCheckedChanged and write it back. The torch always starts
     * unchecked.
     */
    private void initDrawer() throws Exception {
        bluetooth = (ToggleButton) findViewById(R.id.toggle_bluetooth);
        orientation = (ToggleButton) findViewById(R.id.toggle_lock_rotaion);
        airplane = (ToggleButton) findViewById(R.id.toggle_flight);
        wifi = (ToggleButton) findViewById(R.id.toggle_wifi);
        profile = (ToggleButton) findViewById(R.id.toggle_dnd);

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        boolean isSilent;
        // The do-not-disturb toggle stands only for vibrate ringer mode. Silent mode shows as
        // unchecked.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            isSilent = true;
        } else {
            isSilent = false;
        }
        profile.setChecked(isSilent);
        profile.setOnCheckedChangeListener(this);

        WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(
                Context.WIFI_SERVICE);
        wifi.setChecked(wifiManager.isWifiEnabled());
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            bluetooth.setChecked(mBluetoothAdapter.isEnabled());
        }

        boolean isEnabled;
        // The airplane key differs by API level, and a stored value of 1 means on. A missing value
        // reads as 0, which means off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        } else {
            isEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
        airplane.setChecked(isEnabled);
        airplane.setOnCheckedChangeListener(this);
        bluetooth.setOnCheckedChangeListener(this);
        // Checked means rotation is locked, which is ACCELEROMETER_ROTATION 0. onCheckedChanged
        // passes the inverse, !isChecked, to setAutoOrientation.
        orientation
                .setChecked((Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 0));
        orientation.setOnCheckedChangeListener(this);
        wifi.setOnCheckedChangeListener(this);
        torch = (ToggleButton) findViewById(R.id.btn_torch);

        PackageManager pm = getPackageManager();
        // Without a camera flash the torch toggle is disabled and cannot be clicked, so
        // turnOnFlash is never reached.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            hasCamera = true;
        } else {
            torch.setEnabled(false);
            torch.setClickable(false);
        }
        boolean isOn = false;
        torch.setChecked(isOn);
        torch.setOnCheckedChangeListener(this);

        btn_alarm = (Button) findViewById(R.id.btn_alarm);
        btn_calculator = (Button) findViewById(R.id.btn_calc);
        btn_camera = (Button) findViewById(R.id.btn_camera);
        btn_close_drawer = (Button) findViewById(R.id.btn_close_drawer);
        btn_alarm.setOnClickListener(this);
        btn_calculator.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_close_drawer.setOnClickListener(this);
        // The 0 to 255 range matches SCREEN_BRIGHTNESS. onProgressChanged raises anything below 20
        // to 20.
        SeekBar brightnessBar = (SeekBar) findViewById(R.id.seekBar_brightness);
        brightnessBar.setMax(255);
        brightnessBar.setKeyProgressIncrement(1);

        try {
            int currentBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

            brightnessBar.setProgress(currentBrightness);
        } catch (Settings.SettingNotFoundException securityException) {
            Toast.makeText(getApplicationContext(), "Can't access Brightness", Toast.LENGTH_LONG)
                    .show();
        }

        brightnessBar.setOnSeekBarChangeListener(this);
        // noTouch consumes touches on the drawer's background areas so they do not fall through to
        // the lock screen views beneath.
        RelativeLayout space = (RelativeLayout) findViewById(R.id.space);
        space.setOnTouchListener(noTouch);

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll1.setOnTouchListener(noTouch);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll2.setOnTouchListener(noTouch);
        LinearLayout ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll3.setOnTouchListener(noTouch);
    }

    View.OnTouchListener noTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return true;
        }
    };

    /**
     * Shows the network operator's name next to a fixed full-signal icon; no real signal level is
     * read. The airplane toggle calls this again to restore both after airplane mode is switched
     * off.
     */
    private void GetSignalStrength() throws Exception {
        Tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        operator = (TextView) findViewById(R.id.textView2);
        operator.setText("" + Tel.getNetworkOperatorName());
        network = (ImageView) findViewById(R.id.imageView_network);
        network.setImageResource(R.drawable.network5);
    }

    /**
     * Page 0 holds the pattern or a blank view and page 1 holds slideView; the pager opens on page
     * 1. The listeners refer to cam_touch and the card views, which InitPagerView assigns after
     * this method returns, so those views exist before any page event arrives.
     */
    private void setViewPager() throws Exception {
        MyPagerAdapter adapter;
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        adapter = new MyPagerAdapter(getApplicationContext());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {

                // On page 0 the camera strip and both cards are hidden. Page 1 restores the strip
                // and each card whose count is positive.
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

            @Override
            public void onPageScrolled(int page, float positionOffset, int progress) {

                // progress is the offset in pixels from the left page. Cards follow the status
                // page: with w = 1080 and an offset of 300, leftMargin is 780. At offset 0 the
                // margin would equal w, so it is reset to 0 and a settled page 1 shows its cards
                // in place.
                lp_call.leftMargin = w - progress;
                lp_message.leftMargin = w - progress;

                if (lp_message.leftMargin == w) {
                    lp_call.leftMargin = 0;
                    lp_message.leftMargin = 0;
                }
                message_parent.setLayoutParams(lp_message);
                call_parent.setLayoutParams(lp_call);

                // page is the left page of the scroll, so page 0 covers the whole move between the
                // two pages. With a blank page 0 (close true), an offset of 150 px or less means
                // the status page has almost left the screen, which counts as an official unlock.
                // The blurred background is used for the whole page 0 scroll.
                if (page == 0) {
                    if (progress <= 150) {
                        if (close) {
                            officialUnlock = true;
                        }
                    }
                    rl_all.setBackgroundDrawable(new BitmapDrawable(secondBg));

                } else if (page == 1) {
                    rl_all.setBackgroundDrawable(new BitmapDrawable(mainBg));

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Holds two views that are inflated once and reused; getCount is always 2.
     */
    class MyPagerAdapter extends PagerAdapter {

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private ArrayList<View> views = new ArrayList<View>();

        public MyPagerAdapter(Context c) {
            // for pagination
            if (isPatternOn) {
                final View v = inflator.inflate(R.layout.alp_42447968_lock_pattern_activity, null);
                views.add(v);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // the pattern view is set up on the UI thread, which owns the window
                        try {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            initPatternView(v);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.execute();

            } else {
                // A blank page 0 marks that reaching it is the unlock itself; onPageScrolled
                // checks close.
                close = true;
                views.add(inflator.inflate(R.layout.blankxml, null));
            }
            slideView = inflator.inflate(R.layout.activity_hud, null);
            views.add(slideView);

            // After this click, onTouch's unlock slide pages to page 0 instead of acting directly.
            // Page 0 still holds whichever view the constructor inflated.
            slideView.findViewById(R.id.camera)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isPatternOn = true;
                        }
                    });

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The view itself is the page key, so isViewFromObject only compares identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeAllViews();
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Keeps the prompt, confirm state, display mode and drawn cells from an earlier binding, if
     * any, rebinds the widgets from v, and then puts that state back. On the first call all of the
     * saved values are null. An enableBack extra releases the home-key lock for good.
     */
    private void initPatternView(View v) {
        try {
            // Values to reuse them later.
            CharSequence tempInfoText = null;
            List<Cell> tempPattern;
            DisplayMode tempDisplayMode;
            Boolean tempBtnOkEnabled;

            tempInfoText = mTextInfo != null ? mTextInfo.getText() : null;
            tempBtnOkEnabled = mBtnConfirm != null ? mBtnConfirm.isEnabled() : null;
            tempDisplayMode = mLockPatternView != null ? mLockPatternView.getDisplayMode() : null;
            tempPattern = mLockPatternView != null ? mLockPatternView.getPattern() : null;
            if (getIntent().getExtras() != null) {
                enableBack = getIntent().getBooleanExtra("enableBack", false);

                if (enableBack) {
                    mlocker.unlock();
                    mlocker = null;
                }
            }

            UI.adjustDialogSizeForLargeScreens(getWindow());

            mTextInfo = (TextView) v.findViewById(R.id.alp_42447968_textview_info);
            mLockPatternView = (LockPatternView) v.findViewById(R.id.alp_42447968_view_lock_pattern);
            mFooter = v.findViewById(R.id.alp_42447968_viewgroup_footer);
            mBtnCancel = (Button) v.findViewById(R.id.alp_42447968_button_cancel);
            mBtnConfirm = (Button) v.findViewById(R.id.alp_42447968_button_confirm);

            // Touching the pattern stops the pager from swiping, so a stroke is not read as a page
            // change. Returning false lets LockPatternView still receive the event.
            mLockPatternView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    swipeOff(v);
                    return false;
                }
            });

            // Large screens get a fixed pattern view size.
            switch (getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                    int size = getResources().getDimensionPixelSize(
                            R.dimen.alp_42447968_lockpatternview_size);
                    ViewGroup.LayoutParams lp = mLockPatternView.getLayoutParams();
                    lp.width = lp.height = size;
                    mLockPatternView.setLayoutParams(lp);
                    break;
                }
            }

            mLockPatternView.setInStealthMode(mStealthMode && !ACTION_VERIFY_CAPTCHA.equals(getIntent()
                    .getAction()));
            mLockPatternView.setOnPatternListener(mLockPatternViewListener);

            // A saved drawing is restored except in captcha mode, where the captcha itself is
            // replayed below.
            if (tempPattern != null && tempDisplayMode != null
                    && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                mLockPatternView.setPattern(tempDisplayMode, tempPattern);
            }

            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                mBtnCancel.setOnClickListener(mBtnCancelOnClickListener);
                mBtnConfirm.setOnClickListener(mBtnConfirmOnClickListener);

                mBtnCancel.setVisibility(View.VISIBLE);
                mFooter.setVisibility(View.VISIBLE);

                if (tempInfoText != null) {
                    mTextInfo.setText(tempInfoText);
                } else {
                    mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                }

                // A fresh create session starts at CONTINUE. The button's background matches the
                // current step, so a rebinding after confirm shows the confirm image.
                if (mBtnOkCmd == null)
                    mBtnOkCmd = ButtonOkCommand.CONTINUE;
                switch (mBtnOkCmd) {
                    case CONTINUE:
                        mBtnConfirm.setBackgroundResource(R.drawable.continuexml);
                        break;
                    case DONE:
                        mBtnConfirm.setBackgroundResource(R.drawable.confirmxml);
                        break;
                }

                if (tempBtnOkEnabled != null) {
                    mBtnConfirm.setAlpha(1f);
                    mBtnConfirm.setEnabled(true);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                // A non-null "message" extra switches the prompt to draw_old_pattern. The same
                // extra also stops onResume and onPause from managing PatternCheckService.
                if (TextUtils.isEmpty(tempInfoText)) {
                    if (getIntent().getStringExtra("message") == null) {
                        mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                    } else {
                        mTextInfo.setText(R.string.draw_old_pattern);
                    }
                } else {
                    mTextInfo.setText(tempInfoText);
                }

                // When a forgot-pattern Intent is supplied, the confirm button becomes an
                // always-enabled "Forgot pattern?" button. mBtnConfirmOnClickListener starts that
                // Intent in compare mode.
                if (getIntent().hasExtra(EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN)) {
                    mBtnConfirm.setOnClickListener(mBtnConfirmOnClickListener);
                    mBtnConfirm.setBackgroundResource(R.drawable.forgotxml);
                    mBtnConfirm.setText("Forgot pattern?");
                    mBtnConfirm.setAlpha(1f);
                    mBtnConfirm.setTextColor(Color.WHITE);
                    mBtnConfirm.setEnabled(true);
                    android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.setMargins(0, 0, 0, 15);
                    mBtnConfirm.setLayoutParams(p);
                    mFooter.setVisibility(View.VISIBLE);
                }
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);

                // A supplied captcha is read as a list of Cells and replayed with the Animate
                // display mode. A generated one is written back into the intent, so
                // doComparePattern and onPatternCleared read the same captcha later.
                if (getIntent().hasExtra(EXTRA_PATTERN)) {
                    mLockPatternView.setPattern(DisplayMode.Animate,
                            getIntent().<Cell>getParcelableArrayListExtra(EXTRA_PATTERN));
                } else {
                    ArrayList<Cell> pattern = LockPatternUtils.genCaptchaPattern(mCaptchaWiredDots);
                    getIntent().putParcelableArrayListExtra(EXTRA_PATTERN, pattern);
                    mLockPatternView.setPattern(DisplayMode.Animate, pattern);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Together with swipeOff, this switches CustomViewPager's swiping; touching the pattern view
     * calls swipeOff.
     */
    public void swipeOn(View v) {
        viewPager.setSwipeable(true);
    }

    public void swipeOff(View v) {
        viewPager.setSwipeable(false);
    }

    /**
     * Checks the pattern.
     * 
     * @param pattern
     *            the pattern.
     */
    private void doComparePattern(final List<Cell> pattern) {
        // A null pattern returns early and does not count as a retry.
        if (pattern == null)
            return;

        new LoadingDialog<Void, Void, Boolean>(this, false) {

            @Override
            protected Boolean doInBackground(Void... params) {
                // In compare mode the correct pattern comes from the extra, or else from
                // Settingspattern. With an encrypter the stored value is decrypted and compared
                // with the drawn list of Cells. Otherwise the stored characters are compared with
                // the SHA-1 text of the drawing. When nothing is stored, the result is false.
                if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                    char[] savedPattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
                    if (savedPattern == null)
                        savedPattern = Settingspattern.Security.getPattern(MainLockPatternActivity.this);
                    if (savedPattern != null) {
                        return mEncrypter != null ? pattern.equals(mEncrypter.decrypt(
                                MainLockPatternActivity.this, savedPattern)) :
                                // fallback to use hashing
                                // function.
                                Arrays.equals(savedPattern, LockPatternUtils.patternToSha1(pattern)
                                        .toCharArray());
                    }
                } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()))
                    return pattern.equals(getIntent()
                            .getParcelableArrayListExtra(EXTRA_PATTERN));

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    finishWithResultOk(null);
                } else {
                    // Each mismatch is counted and written into the result intent. At mMaxRetries
                    // the session ends with RESULT_FAILED: after 99 misses, the next miss makes
                    // the count 100, which is at least 100. Below the limit the view turns Wrong
                    // and clears after one second.
                    ++mRetryCount;
                    mIntentResult.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
                    if (mRetryCount >= mMaxRetries) {
                        finishWithNegativeResult(RESULT_FAILED);
                    } else {
                        mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                        mTextInfo.setText(R.string.alp_42447968_msg_try_again);
                        mLockPatternView.postDelayed(mLockPatternViewReloader,
                                DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
                    }
                }
            }
        }.execute();
    }

    /**
     * Checks the pattern and saves it.
     * 
     * @param pattern
     *            the input pattern.
     */
    private void doCheckAndCreatePattern(final List<Cell> pattern) {
        // For example, with a minimum of 4, a 3-dot drawing shows Wrong, uses the plural message
        // for 4, and clears after one second. Nothing is stored.
        if (pattern.size() < mMinWiredDots) {
            mLockPatternView.setDisplayMode(DisplayMode.Wrong);
            mTextInfo.setText(getResources().getQuantityString(
                    R.plurals.alp_42447968_pmsg_connect_x_dots, mMinWiredDots, mMinWiredDots));
            mLockPatternView.postDelayed(mLockPatternViewReloader,
                    DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
        } else {
            // EXTRA_PATTERN is present only in the DONE step, because onPatternStart removes it
            // while the command is CONTINUE. Here the second drawing is checked against the first,
            // encoded pattern, and confirm is enabled only when they match.
            if (getIntent().hasExtra(EXTRA_PATTERN)) {
                new LoadingDialog<Void, Void, Boolean>(this, false) {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return mEncrypter != null ? pattern.equals(mEncrypter.decrypt(
                                MainLockPatternActivity.this,
                                getIntent().getCharArrayExtra(EXTRA_PATTERN)))
                        // fallback to use hashing function.
                                : Arrays.equals(getIntent().getCharArrayExtra(EXTRA_PATTERN),
                                        LockPatternUtils.patternToSha1(pattern).toCharArray());
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            mTextInfo.setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
                            mBtnConfirm.setAlpha(1f);
                            mBtnConfirm.setEnabled(true);
                        } else {
                            mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                            mBtnConfirm.setAlpha(0.8f);
                            mBtnConfirm.setEnabled(false);
                            mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                            mLockPatternView.postDelayed(mLockPatternViewReloader,
                                    DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
                        }
                    }
                }.execute();
            } else {

                // First step: the drawing is encoded, encrypted or hashed, and kept in this
                // activity's own intent. The confirm button and the DONE step read it from there.
                new LoadingDialog<Void, Void, char[]>(this, false) {

                    @Override
                    protected char[] doInBackground(Void... params) {
                        return mEncrypter != null ? mEncrypter.encrypt(MainLockPatternActivity.this,
                                pattern)
                        // without an encrypter, the SHA-1 of the pattern is kept
                        : LockPatternUtils.patternToSha1(pattern).toCharArray();
                    }

                    @Override
                    protected void onPostExecute(char[] result) {
                        super.onPostExecute(result);
                        getIntent().putExtra(EXTRA_PATTERN, result);
                        mTextInfo.setText(R.string.alp_42447968_msg_pattern_recorded);
                        mBtnConfirm.setAlpha(1f);
                        mBtnConfirm.setEnabled(true);
                    }
                }.execute();
            }
        }

    }

    /**
     * Routes the view's events by intent action. onPatternStart cancels a pending reload so a new
     * stroke is not cleared halfway, and resets the prompt for the mode.
     */
    private LockPatternView.OnPatternListener mLockPatternViewListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            mLockPatternView.setDisplayMode(DisplayMode.Correct);
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                mTextInfo.setText(R.string.alp_42447968_msg_release_finger_when_done);
                mBtnConfirm.setAlpha(0.8f);
                mBtnConfirm.setEnabled(false);
                // User can choose another pattern.
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE)
                    getIntent().removeExtra(EXTRA_PATTERN);
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                if (getIntent().getStringExtra("message") == null) {
                    mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                } else {
                    mTextInfo.setText(R.string.draw_old_pattern);
                }
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                doCheckAndCreatePattern(pattern);
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                doComparePattern(pattern);
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                // Skip comparing while the captcha is being animated.
                if (!DisplayMode.Animate.equals(mLockPatternView.getDisplayMode())) {
                    doComparePattern(pattern);
                }
            }
        }

        @Override
        public void onPatternCleared() {
            // mLockPatternViewReloader also calls this directly. In create mode the CONTINUE step
            // discards the first drawing, while DONE keeps it for confirmation.
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                mLockPatternView.setDisplayMode(DisplayMode.Correct);
                mBtnConfirm.setAlpha(0.8f);
                mBtnConfirm.setEnabled(false);
                // User can choose another pattern.
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    getIntent().removeExtra(EXTRA_PATTERN);
                    mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                } else {
                    mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                mLockPatternView.setDisplayMode(DisplayMode.Correct);
                if (getIntent().getStringExtra("message") == null) {
                    mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                } else {
                    mTextInfo.setText(R.string.draw_old_pattern);
                }
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                // After every clear in captcha mode, the captcha is replayed from the intent, so
                // the user always has it to copy.
                List<Cell> pattern = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                mLockPatternView.setPattern(DisplayMode.Animate, pattern);
            }
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {

        }
    };

    /**
     * Steps of the confirm button in create mode: CONTINUE accepts the first drawing, and DONE
     * returns the confirmed one.
     */
    private enum ButtonOkCommand {
        CONTINUE, FORGOT_PATTERN, DONE
    }

    View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finishWithNegativeResult(RESULT_CANCELED);
        }
    };

    /**
     * In create mode the first press moves from CONTINUE to DONE, clears the view and waits for a
     * matching redraw. The second press returns the stored encoded pattern and saves it first when
     * mAutoSave is set. In compare mode the press starts the forgot-pattern Intent.
     */
    private View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    mBtnOkCmd = ButtonOkCommand.DONE;
                    mLockPatternView.clearPattern();
                    mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                    mBtnConfirm.setBackgroundResource(R.drawable.confirmxml);
                    mBtnConfirm.setAlpha(0.8f);
                    mBtnConfirm.setEnabled(false);
                } else {
                    char[] pattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
                    if (mAutoSave) {
                        Settingspattern.Security.setPattern(MainLockPatternActivity.this, pattern);
                    }
                    finishWithResultOk(pattern);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                startActivity((Intent) getIntent().getParcelableExtra(
                        EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN));
            }
        }
    };

    /**
     * Clears the view and then runs onPatternCleared itself, so the prompts, buttons and captcha
     * replay reset as if the user had cleared the pattern.
     */
    private Runnable mLockPatternViewReloader = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternViewListener.onPatternCleared();
        }
    };

    /**
     * The create flow returns the encoded pattern, and every other flow returns the retry count
     * including this success. The result intent, an optional ResultReceiver and an optional
     * PendingIntent all receive the same data. A failing PendingIntent is only logged, and
     * finishing still goes ahead.
     */
    private void finishWithResultOk(char[] pattern) {
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction()))
            mIntentResult.putExtra(EXTRA_PATTERN, pattern);
        else
            mIntentResult.putExtra(EXTRA_RETRY_COUNT, mRetryCount + 1);
        Log.d("main", "sendbroad");
        // The "test.applock.StopService" broadcast is sent on every successful finish, before the
        // result is set.
        sendBroadcast(new Intent("test.applock.StopService"));
        setResult(RESULT_OK, mIntentResult);

        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);

        if (receiver != null) {
            Bundle bundle = new Bundle();
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction()))
                bundle.putCharArray(EXTRA_PATTERN, pattern);
            else
                bundle.putInt(EXTRA_RETRY_COUNT, mRetryCount + 1);
            receiver.send(RESULT_OK, bundle);
        }

        {
            PendingIntent pi = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_OK);
            if (pi != null) {
                try {
                    pi.send(this, Activity.RESULT_OK, mIntentResult);
                } catch (Throwable t) {
                    Log.e(CLASSNAME, "Error sending PendingIntent: " + pi);
                    Log.e(CLASSNAME, ">>> " + t);
                    t.printStackTrace();
                }
            }
        }
        // Marks the exit as a real unlock so onPause does not start PatternCheckService while
        // finishing.
        officialUnlock = true;
        finish();
    }

    /**
     * Only compare mode adds the retry count; otherwise the ResultReceiver gets a null Bundle. The
     * cancel PendingIntent receives the same result code as the activity.
     */
    private void finishWithNegativeResult(int resultCode) {
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction()))
            mIntentResult.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
        setResult(resultCode, mIntentResult);

        ResultReceiver resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            Bundle resultData = null;
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                resultData = new Bundle();
                resultData.putInt(EXTRA_RETRY_COUNT, mRetryCount);
            }
            resultReceiver.send(resultCode, resultData);
        }

        {
            PendingIntent pi = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_CANCELLED);
            if (pi != null) {
                try {
                    pi.send(this, resultCode, mIntentResult);
                } catch (Throwable t) {
                    Log.e(CLASSNAME, "Error sending PendingIntent: " + pi);
                    Log.e(CLASSNAME, ">>> " + t);
                    t.printStackTrace();
                }
            }
        }
        officialUnlock = true;
        finish();
    }

    @Override
    public void onDestroy() {
        officialUnlock = true;
        // Both receivers are unregistered only when the time receiver exists. If setup failed
        // before it was created, neither is unregistered here.
        if (timeTickReciever != null) {
            unregisterReceiver(BateryReciever);
            unregisterReceiver(timeTickReciever);
        }
        super.onDestroy();
    }

    /**
     * For the real lock (compare mode without a "message" extra), the check service is stopped
     * while the lock is in front. officialUnlock is reset so that any exit not marked otherwise
     * counts as leaving the lock screen.
     */
    @Override
    protected void onResume() {
        if (mlocker != null) {
            mlocker.lock(this);
        }
        // only the lock itself, not the create, captcha or old-pattern screens, guards its leaving
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())
                && getIntent().getStringExtra("message") == null)
            stopService(new Intent(getApplicationContext(), PatternCheckService.class));
        officialUnlock = false;
        // Passing 0 and 0 turns off the transition animation when returning to the lock screen.
        overridePendingTransition(0, 0);
        super.onResume();

    }

    @Override
    protected void onPause() {
        if (mlocker != null) {
            mlocker.unlock();
        }

        overridePendingTransition(0, 0);

        try {
            // Runs only when leaving the real lock without an unlock. An empty anotherPath becomes
            // "home", so launchers that set their own marker keep it. The service starts only
            // while the screen is on, so a pause caused by turning the screen off does not start
            // it.
            if (!officialUnlock && ACTION_COMPARE_PATTERN.equals(getIntent().getAction())
                    && getIntent().getStringExtra("message") == null) {
                if (PatternCheckService.anotherPath.equals("")) {
                    PatternCheckService.anotherPath = "home";
                }
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                if (pm.isScreenOn()) {

                    Log.d("main", "StartService");

                    startService(new Intent(getApplicationContext(), PatternCheckService.class));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * _xDelta is the finger's offset from the card's left margin. flag stays false from a press in
     * the left half until the action fires, and dragOthers moves both cards together.
     */
    private int _xDelta;
    boolean flag = true, stop = false, dragOthers = false;

    /**
     * Drags the message or call card sideways. A press in the left half arms the action. For
     * example, with w = 1080, a press at X 200 is below 540 and arms it, and moving past X 756
     * (70%) fires it once, because flag becomes true. A press in the right half never fires. A
     * view without a tag throws and is only logged.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        try {
            final int X = (int) event.getRawX();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getTag().toString().equalsIgnoreCase("move")) {
                        dragOthers = true;
                        callParams = (RelativeLayout.LayoutParams) rl_call.getLayoutParams();
                        msgParams = (RelativeLayout.LayoutParams) rl_message.getLayoutParams();
                    } else {
                        dragOthers = false;
                    }
                    if (X < w * 50 / 100) {
                        flag = false;
                    }

                    lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    _xDelta = X - lParams.leftMargin;
                    break;

                case MotionEvent.ACTION_UP:
                    // Releasing snaps the card back to zero margins and disarms the action.
                    lParams.leftMargin = 0;
                    flag = true;
                    _xDelta = lParams.rightMargin = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    lParams.rightMargin = -X;

                    end = lParams.leftMargin = X - _xDelta;
                    // dragged from the left half past 70% of the width
                    if (X > w * 70 / 100 && flag == false) {
                        flag = true;
                        // With a pattern page, the slide only pages to the pattern, and the action
                        // waits for the unlock. Without one, the slide is the unlock:
                        // officialUnlock is set and the card's action runs at once.
                        if (isPatternOn) {
                            viewPager.setCurrentItem(0);
                        } else {
                            stop = false;
                            edit.putBoolean("chalu", false);
                            edit.commit();
                            officialUnlock = true;
                            makeAction(view);
                        }
                    }
                    break;
            }
            view.setLayoutParams(lParams);
            // A card tagged "move" drags both card rows with the same margins as the touched view.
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

    /**
     * Acts on the card's tag. For a call card with more than one missed call it opens the dialer
     * only. Otherwise it opens the dialer and, 500 ms later, calls caller_number. For a message
     * card with more than one unread SMS it opens the conversation list.
     */
    void makeAction(View view) throws Exception {
        if (view != null) {
            if (view.getTag().toString().equalsIgnoreCase("call")) {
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

                        @Override
                        public void run() {
                            Intent calling = new Intent(Intent.ACTION_CALL);
                            calling.setData(Uri.parse("tel:" + caller_number));
                            calling.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(calling);

                        }
                    }, 500);

                }
            } else if (view.getTag().toString().equalsIgnoreCase("message")) {
                if (no_messages > 1) {
                    Intent it_inbox = new Intent(Intent.ACTION_MAIN);
                    it_inbox.setType("vnd.android-dir/mms-sms");
                    it_inbox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it_inbox);

                } else {
                    // A number of digits with an optional leading "+" opens a compose screen
                    // addressed to it. A sender name such as "Bank" has no digits, so the
                    // conversation list opens instead.
                    if (number.matches("\\+?\\d+")) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        smsIntent.putExtra("address", "" + number.trim());
                        startActivity(smsIntent);
                    } else {
                        Intent it_inbox = new Intent(Intent.ACTION_MAIN);
                        it_inbox.setType("vnd.android-dir/mms-sms");
                        it_inbox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it_inbox);
                    }

                }
            }
        }
    }

    /**
     * Applies each drawer toggle to the system. Exceptions from any branch are swallowed, so the
     * toggle keeps its new checked state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            switch (buttonView.getId()) {
                case R.id.toggle_bluetooth:
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (isChecked) {
                        mBluetoothAdapter.enable();
                    } else {
                        mBluetoothAdapter.disable();
                    }
                    break;
                case R.id.toggle_lock_rotaion:
                    setAutoOrientation(getContentResolver(), !isChecked);
                    break;
                case R.id.toggle_flight:
                    // Airplane mode is written only below API level 17, where the status-bar views
                    // are also updated. From 17 on, only a toast is shown.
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
                        Toast.makeText(getApplicationContext(),
                                "for your android version,airplanemode can not change from here.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.toggle_wifi:
                    WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(
                            Context.WIFI_SERVICE);
                    if (isChecked) {
                        wifiManager.setWifiEnabled(true);
                    } else {
                        wifiManager.setWifiEnabled(false);
                    }
                    break;
                case R.id.toggle_dnd:
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (isChecked) {
                        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    } else {
                        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    }
                    break;
                case R.id.btn_torch:
                    try {
                        if (isChecked) {

                            turnOnFlash();
                        } else {
                            turnOffFlash();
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
     * Opens the camera only when none is held. A RuntimeException is logged and leaves camera
     * null.
     */
    public void getCamera() throws Exception {
        if (camera == null) {
            try {
                camera = Camera.open();
                p = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }

    /**
     * Any held camera is released and reopened so the parameters come from a fresh instance. If
     * opening fails, camera stays null and the getParameters call below throws, which
     * onCheckedChanged catches, leaving isFlashOn false.
     */
    public void turnOnFlash() throws Exception {
        if (!isFlashOn) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            p = null;
            if (camera == null || p == null) {
                try {
                    getCamera();
                } catch (Exception es) {
                    es.printStackTrace();
                }
            }
            // The torch mode is applied and the preview started, and only then is isFlashOn set.
            p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            camera.startPreview();
            isFlashOn = true;
        }

    }

    /**
     * Does nothing unless the torch is marked on and a camera and its parameters are held. The
     * camera is released at the end so other apps can open it.
     */
    public void turnOffFlash() throws Exception {
        if (isFlashOn) {

            if (camera != null && p != null) {
                p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                camera.stopPreview();
                isFlashOn = false;
                if (camera != null) {
                    camera.release();
                    p = null;
                    camera = null;
                }
            }
        }
    }

    /**
     * From API level 17 on, isEnabled is forced to true so no write is made. Below that the stored
     * value is read, and the mode is written only when it is off: a value of 0 leads to
     * modifyAirplanemode(true).
     */
    public void airPlanemodeON() throws Exception {
        boolean isEnabled;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        } else {
            isEnabled = true;
            Toast.makeText(getApplicationContext(),
                    "For your Android version, can not switch airplane mode from here",
                    Toast.LENGTH_LONG).show();
        }
        if (!isEnabled) {
            modifyAirplanemode(true);
            Toast.makeText(getApplicationContext(), "Airplane Mode ON", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors airPlanemodeON: from API level 17 on, isEnabled is forced to false so no write is
     * made. Below that, a stored value of 1 leads to modifyAirplanemode(false).
     */
    public void airPlanemodeOFF() throws Exception {
        boolean isEnabled;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        } else {
            isEnabled = false;
            Toast.makeText(getApplicationContext(),
                    "For your Android version, can not switch airplane mode from here",
                    Toast.LENGTH_LONG).show();
        }
        if (isEnabled) {
            modifyAirplanemode(false);
            Toast.makeText(getApplicationContext(), "Airplane Mode OFF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes 1 or 0 through the key that matches the API level, then broadcasts
     * ACTION_AIRPLANE_MODE_CHANGED with a "state" extra equal to the new mode.
     */
    public void modifyAirplanemode(boolean mode) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                    mode ? 1 : 0);
        } else {
            Settings.System.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,

            mode ? 1 : 0);
        }
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", mode);
        sendBroadcast(intent);

    }

    /**
     * Writes 1 to let the sensor rotate the screen and 0 to lock it. The write always goes through
     * this activity's own content resolver.
     */
    public void setAutoOrientation(ContentResolver resolver, boolean enabled) {

        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                enabled ? 1 : 0);
    }

    /**
     * Handles the drawer's buttons. Each button that opens another screen first sets
     * officialUnlock to false and sets anotherPath, so onPause starts PatternCheckService with
     * that marker. Exceptions are only logged.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_close_drawer:
                    SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
                    drawer.animateClose();
                    break;
                case R.id.btn_alarm:
                    Intent openClockIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
                    openClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PatternCheckService.anotherPath = "clock";
                    officialUnlock = false;
                    startActivity(openClockIntent);
                    break;
                case R.id.btn_calc:
                    launchCalculator();
                    break;
                case R.id.btn_camera:

                    // The camera button opens HomeLockScreenActivity, and anotherPath is set to
                    // this app's own package name.
                    Intent it2 = new Intent(getApplicationContext(), HomeLockScreenActivity.class);
                    it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    officialUnlock = false;
                    PatternCheckService.anotherPath = getPackageName();
                    startActivity(it2);
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            Log.d("main", "Excep onclick " + ex);
        }
    }

    /**
     * Searches every installed package for "calcul" in its lowercased package name. The first
     * match, in the order getInstalledPackages returns, is used.
     */
    public void launchCalculator() throws Exception {

        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        final PackageManager p = getPackageManager();
        List<PackageInfo> packs = p.getInstalledPackages(0);

        for (PackageInfo pi : packs) {

            if (pi.packageName.toString().toLowerCase().contains("calcul")) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("appName", pi.applicationInfo.loadLabel(p));
                map.put("packageName", pi.packageName);
                items.add(map);

            }
        }

        if (items.size() >= 1) {
            String packageName = (String) items.get(0).get("packageName");

            // If the first match has no launch Intent, nothing is launched and later matches are
            // not tried. When no package matches at all, a toast is shown.
            Intent i = p.getLaunchIntentForPackage(packageName);
            if (i != null) {
                PatternCheckService.anotherPath = packageName;
                officialUnlock = false;
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

        } else {
            Toast.makeText(getApplicationContext(), "Calc Not Found", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The brightness never goes below 20: a progress of 5 gives 20, and the window brightness
     * becomes 20/255, about 0.078. The system setting is written first and then the window
     * attribute, so an exception from the write also skips the window update.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {

            if (progress < 20) {
                bright = 20;
            } else {
                bright = progress;
            }
            // changing the brightness
            android.provider.Settings.System.putInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, bright);

            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
            layoutpars.screenBrightness = bright / (float) 255;
            getWindow().setAttributes(layoutpars);

        } catch (Exception e) {

        }

    }

    /**
     * Not used for tracking; this and onStopTrackingTouch are empty because
     * SeekBar.OnSeekBarChangeListener requires them.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
