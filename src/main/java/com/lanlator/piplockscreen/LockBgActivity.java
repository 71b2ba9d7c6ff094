package com.lanlator.piplockscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import b.b.RippleView;
import b.b.RippleView.OnRippleCompleteListener;

import java.io.File;

/**
 * Lock background: a photo picked from the gallery goes to CropImageActivity (extra "ImagePath"),
 * which saves the crop and its blurred copy; or the bundled background is brought back
 * ("wallpaper_from" false).
 */
public class LockBgActivity extends ActionBarActivity implements OnRippleCompleteListener {
	static final int REQ_PICK_IMAGE = 201;
	static final int REQ_CROP_IMAGE = 202;

	Toolbar mToolbar;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	RippleView rippleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_bg);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.bg_title);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();

		rippleView = (RippleView) findViewById(R.id.rv_bg_gallery);
		rippleView.setOnRippleCompleteListener(this);
		rippleView = (RippleView) findViewById(R.id.rv_bg_default);
		rippleView.setOnRippleCompleteListener(this);
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rv_bg_gallery:
			Intent pick = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				startActivityForResult(pick, REQ_PICK_IMAGE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), R.string.bg_no_gallery,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rv_bg_default:
			edit.putBoolean("wallpaper_from", false);
			edit.commit();
			Toast.makeText(getApplicationContext(), R.string.bg_default_set,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQ_PICK_IMAGE:
			String path = data == null ? null : getPath(data.getData());
			if (path == null || !new File(path).exists()) {
				Toast.makeText(getApplicationContext(), R.string.bg_no_path,
						Toast.LENGTH_LONG).show();
				return;
			}
			Intent crop = new Intent(LockBgActivity.this, CropImageActivity.class);
			crop.putExtra("ImagePath", path);
			startActivityForResult(crop, REQ_CROP_IMAGE);
			break;
		case REQ_CROP_IMAGE:
			Toast.makeText(getApplicationContext(), R.string.bg_saved, Toast.LENGTH_SHORT)
					.show();
			finish();
			break;
		}
	}

	/**
	 * File path of a picked picture: the path of a file Uri, else the gallery's DATA column.
	 * Returns null when neither gives one.
	 */
	String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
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
