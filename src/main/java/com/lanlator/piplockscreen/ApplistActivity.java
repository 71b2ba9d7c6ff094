package com.lanlator.piplockscreen;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivel.utils.AppDBHelper;
import com.evrivel.utils.MyAppLockService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app locker's list: every launchable installed app with a lock switch. A switch saves the
 * state in AppDBHelper, refreshes MyAppLockService's list, and keeps MyService (which keeps the
 * app locker running) started while any app is locked.
 */
public class ApplistActivity extends ActionBarActivity {
	Toolbar mToolbar;
	ListView listView;
	TextView usageHint;
	SharedPreferences prefs;
	AppDBHelper db;
	PackageManager pm;
	ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
	ArrayList<String> locked = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applist);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		db = new AppDBHelper(getApplicationContext());
		pm = getPackageManager();

		usageHint = (TextView) findViewById(R.id.applist_usage_hint);
		usageHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
			}
		});

		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
		ArrayList<String> seen = new ArrayList<String>();
		for (ResolveInfo info : found) {
			String pkg = info.activityInfo.packageName;
			if (!pkg.equals(getPackageName()) && !seen.contains(pkg)) {
				seen.add(pkg);
				apps.add(info);
			}
		}
		Collections.sort(apps, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo a, ResolveInfo b) {
				return label(a).compareToIgnoreCase(label(b));
			}
		});
		locked = db.getApsHasStateTrue();

		listView = (ListView) findViewById(R.id.applist_list);
		listView.setEmptyView(findViewById(R.id.applist_empty));
		listView.setAdapter(new AppAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app locker reads the app in front through the usage events, which need usage access.
		usageHint.setVisibility(hasUsageAccess() ? View.GONE : View.VISIBLE);
	}

	private boolean hasUsageAccess() {
		AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	private String label(ResolveInfo info) {
		return String.valueOf(info.loadLabel(pm));
	}

	void setLocked(String pkg, boolean state) {
		db.setAppState(pkg, state);
		locked = db.getApsHasStateTrue();
		// A new list is set rather than the old one changed: the service's timer may be reading it.
		MyAppLockService.locked_list = locked;
		if (locked.size() > 0) {
			startService(new Intent(ApplistActivity.this, MyService.class));
		} else if (!prefs.getBoolean("chap", false)) {
			// No app is locked and the pin/PIP lock screen is off: MyService has nothing to do.
			stopService(new Intent(ApplistActivity.this, MyService.class));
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

	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ApplistActivity.this).inflate(
						R.layout.applist_row, parent, false);
			}
			ResolveInfo info = apps.get(position);
			final String pkg = info.activityInfo.packageName;
			((ImageView) convertView.findViewById(R.id.applist_icon)).setImageDrawable(info
					.loadIcon(pm));
			((TextView) convertView.findViewById(R.id.applist_name)).setText(label(info));
			CompoundButton lock = (CompoundButton) convertView.findViewById(R.id.applist_switch);
			lock.setTag(pkg);
			// The listener is cleared before the recycled switch shows this row's state.
			lock.setOnCheckedChangeListener(null);
			lock.setChecked(locked.contains(pkg));
			lock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setLocked(pkg, isChecked);
				}
			});
			return convertView;
		}
	}
}
