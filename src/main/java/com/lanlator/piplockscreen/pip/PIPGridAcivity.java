/*
 * Shows a grid of picture-in-picture frame thumbnails read from the assets folder pip_thumbs, and
 * opens PipImageSlideActivity for the frame picked. onCreate must build the frame list
 * (getAssetPIPName) and the shared ImageLoader (initImageLoader) before it creates the
 * PIPFrameAdapter, because the adapter receives both. An interstitial ad is requested at start and
 * shown as soon as it loads. Leaving by pause or back drops the ad's listener, and both Up and
 * back finish this screen and reopen HomeLockScreenActivity.
 */
package com.lanlator.piplockscreen.pip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanlator.piplockscreen.HomeLockScreenActivity;
import com.lanlator.piplockscreen.LockStyleActivity;
import com.lanlator.piplockscreen.R;
import com.lanlator.piplockscreen.adapter.PIPFrameAdapter;
import com.lanlator.piplockscreen.model.FrameModel;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;

public class PIPGridAcivity extends ActionBarActivity {

	Toolbar mToolbar;
	GridView pipgridview;
	PIPFrameAdapter adapter;
	
	ArrayList<FrameModel> frameList = new ArrayList<FrameModel>();
	String[] assetData;

	int pos = 0;
	FrameModel selItem;
	int selposition = 0;

	ImageLoader imgLoader;
	/**
	 * Created in onCreate. onPause and onBackPressed detach its listener so that an ad that
	 * finishes loading after the user has left is not shown from here.
	 */
	private InterstitialAd alvinainterads;
	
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

		setContentView(R.layout.pip_img_grid);

		alvinainterads = new InterstitialAd(this);
		// Set the advertisement id
		alvinainterads.setAdUnitId(getString(R.string.advertisemententryadd));
		AdRequest adRequest = new AdRequest.Builder().build();
		// load ad
		alvinainterads.loadAd(adRequest);

		// Show the ad as soon as it has loaded
		alvinainterads.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (alvinainterads.isLoaded()) {
					alvinainterads.show();
				}
			}
		});

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// This keep-screen-on flag is cleared again in both onStop and onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findById();
		getAssetPIPName();
		initImageLoader();

		adapter = new PIPFrameAdapter(this, frameList, imgLoader);
		pipgridview.setAdapter(adapter);

	}

	void getAssetPIPName() {
		try {
			assetData = getAssets().list("pip_thumbs");

		} catch (IOException e) {

			e.printStackTrace();
		}

		for (int i = 0; i < assetData.length; i++) {

			assetData[i] = "pip_thumbs/" + i + ".png";
			frameList.add(new FrameModel("assets://" + assetData[i], true));
		}
	}

	private void initImageLoader() {

		// Thumbnails are cached in memory and on disc and decoded as RGB_565, which takes two
		// bytes per pixel instead of four for ARGB_8888. They fade in over 400 ms, and the weak
		// memory cache lets the collector drop bitmaps under pressure.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions).build();

		// getInstance returns a process-wide singleton, so this configuration and the cache
		// clearing in onDestroy apply to every user of it.
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);

	}

	void findById() {
		pipgridview = (GridView) findViewById(R.id.PipGrid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_pip, menu);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		case R.id.action_settings: {

			Intent in = new Intent(getApplicationContext(),
					LockStyleActivity.class);

			startActivity(in);

		}
			break;

		// Up behaves like back: this screen finishes and the home lock screen is started with the
		// clear-top and clear-task flags.
		case android.R.id.home: {

			finish();
			Intent newIntent = new Intent(PIPGridAcivity.this,
					HomeLockScreenActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);

		}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onBackPressed() {
		if (alvinainterads != null) {
			alvinainterads.setAdListener(null);
		}
		finish();
		Intent newIntent = new Intent(PIPGridAcivity.this,
				HomeLockScreenActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
		System.gc();
	}

	@Override
	protected void onStop() {
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		System.gc();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// imgLoader is set only in initImageLoader. Both caches are emptied here, so the
		// thumbnails are loaded again on the next visit.
		if (imgLoader != null) {
			imgLoader.clearDiscCache();
			imgLoader.clearMemoryCache();
		}
		super.onDestroy();
	}

	/**
	 * position indexes frameList, which was filled in asset order, so it is also the number in the
	 * thumbnail's file name. Frames not marked available are ignored. The extras tell the next
	 * screen to read frame number position from assets, and request code 11 tags the result.
	 */
	public void itemClickOnGrid(int position) {

		selItem = frameList.get(position);
		selposition = position;

		if (selItem.IsAvailable) {

			Intent newIntent1 = new Intent(PIPGridAcivity.this,
					PipImageSlideActivity.class);
			if (selposition < assetData.length) {
				newIntent1.putExtra("fromAsset", true);
				newIntent1.putExtra("position", selposition);
			}
			startActivityForResult(newIntent1, 11);
		}

	}
}
