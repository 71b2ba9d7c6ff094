package com.lanlator.piplockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrivel.utils.MyAppLockService;

import java.util.ArrayList;

/**
 * Started by MyAppLockService when a locked app (MyAppLockService.pack) comes to the front. It
 * asks the lock screen's 4-digit passcode ("password"); the right one lets that app open until
 * the user is back on the launcher; back leaves to the launcher.
 */
public class AppLockActivity extends Activity {
	SharedPreferences prefs;
	EditText edtPasscode;
	TextView txtTitle, txtMessage, txtAppName;
	ImageView imgIcon;
	String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		imgIcon = (ImageView) findViewById(R.id.applock_icon);
		txtAppName = (TextView) findViewById(R.id.applock_app_name);
		txtTitle = (TextView) findViewById(R.id.applock_title);
		txtMessage = (TextView) findViewById(R.id.applock_message);
		edtPasscode = (EditText) findViewById(R.id.applock_edit);
		edtPasscode.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		edtPasscode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 4) {
					check(s.toString().trim());
				}
			}
		});
		showApp();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showApp();
	}

	private void showApp() {
		// The same rule as the lock screen: a passcode shorter than 4 digits means none is set yet.
		pass = prefs.getString("password", "123");
		txtTitle.setText(noPasscode() ? R.string.applock_choose : R.string.applock_enter);
		txtMessage.setText("");
		edtPasscode.setText("");
		String pkg = MyAppLockService.pack;
		if (pkg == null) {
			return;
		}
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
			txtAppName.setText(pm.getApplicationLabel(info));
			imgIcon.setImageDrawable(pm.getApplicationIcon(info));
		} catch (PackageManager.NameNotFoundException e) {
			txtAppName.setText(pkg);
		}
	}

	private boolean noPasscode() {
		return pass.equalsIgnoreCase("null") || pass.length() < 4;
	}

	void check(String entered) {
		if (noPasscode()) {
			prefs.edit().putString("password", entered).commit();
			unlock();
		} else if (entered.equals(pass)) {
			unlock();
		} else {
			edtPasscode.setText("");
			txtMessage.setText(R.string.applock_wrong);
		}
	}

	private void unlock() {
		ArrayList<String> list = MyAppLockService.locked_list;
		if (list != null && MyAppLockService.pack != null) {
			// A copy without the app is set, as the service's timer may be reading the old list.
			// The service loads the full list again once the launcher is in front.
			ArrayList<String> open = new ArrayList<String>(list);
			open.remove(MyAppLockService.pack);
			MyAppLockService.locked_list = open;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		finish();
	}
}
