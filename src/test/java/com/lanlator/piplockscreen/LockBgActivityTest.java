/*
 * Tests the lock background chooser: the gallery row's pick and crop, a crop that cannot be
 * written, and the default row. The main test draws a 640x480 picture, registers it in MediaStore,
 * and answers LockBgActivity's ACTION_PICK with its Uri. It then follows the ImagePath extra into
 * CropImageActivity, saves, and reads back the files named by bg_path and bg_blur_path. NATIVE
 * graphics mode makes bitmaps hold real pixels that can be drawn, compressed and read back.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockBgActivityTest {
	/**
	 * JUnit makes a new instance for each test, so this is fetched again from each test's fresh
	 * application.
	 */
	SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Builds a new LockBgActivity on every call, clicks the view and gives the looper a second for
	 * what the click posts.
	 */
	LockBgActivity tap(int id) {
		LockBgActivity a = Robolectric.setupActivity(LockBgActivity.class);
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}

	/** A 4:3 photo: green bands top and bottom (cut off by the 16:9 crop), red left, blue right. */
	@Test
	public void pickedPhotoIsCroppedAndSavedWithBlurredCopy() throws Exception {
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(photo);
		c.drawColor(Color.GREEN);
		// clipRect intersects, so red fills rows 50–430 and blue then fills only x 320–640 of
		// those rows, leaving 50-row green bands top and bottom.
		c.clipRect(0, 50, 640, 430);
		c.drawColor(Color.RED);
		c.clipRect(320, 0, 640, 480);
		c.drawColor(Color.BLUE);
		LockBgActivity a = tap(R.id.rv_bg_gallery);
		// The photo goes into the gallery (MediaStore); the picker answers with its content Uri.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The row's _data column names the file behind the Uri; the PNG is written to that path so
		// the picked Uri resolves to real image data.
		Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor row = a.getContentResolver().query(picked, new String[] { "_data" }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered with the content Uri; the activity must turn it into the file path
		// it hands to the crop screen.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropIt = shadowOf(a).getNextStartedActivity();
		assertEquals(file.getPath(), cropIt.getStringExtra("ImagePath"));

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIt)
				.setup().get();
		// Set after setup, so the save task runs inline on the menu click; what it posts still
		// needs the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertTrue(shadowOf(crop).clickMenuItem(R.id.action_save));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

		assertTrue(prefs.getBoolean("wallpaper_from", false));
		Bitmap sharp = read(prefs.getString("bg_path", ""));
		Bitmap blur = read(prefs.getString("bg_blur_path", ""));
		int w = sharp.getWidth(), h = sharp.getHeight();
		// 16:9 is about 1.778, checked to within 0.05; 640 wide gives 360 high, which fits inside
		// the 380 red/blue rows only if both green bands are cut off.
		assertEquals(16f / 9f, (float) w / h, 0.05f);
		assertEquals(w, blur.getWidth());
		assertEquals(h, blur.getHeight());
		// Columns 2 and w-3 keep off the edges; red and blue in the top, middle and bottom rows
		// show no green band survived the crop.
		for (int y : new int[] { 0, h / 2, h - 1 }) {
			assertEquals(Color.RED, sharp.getPixel(2, y));
			assertEquals(Color.BLUE, sharp.getPixel(w - 3, y));
		}
		// Far from the seam the blurred copy stays near pure red, while in the middle red and blue
		// mix.
		int left = blur.getPixel(2, h / 2), mid = blur.getPixel(w / 2, h / 2);
		assertTrue(Color.red(left) > 200 && Color.blue(left) < 50 && Color.green(left) < 30);
		assertTrue(Color.red(mid) > 60 && Color.blue(mid) > 60);

		// Handing the crop's OK result back must close LockBgActivity.
		shadowOf(a).receiveResult(cropIt, Activity.RESULT_OK, new Intent());
		assertTrue(a.isFinishing());
	}

	/** The crop cannot be written (a folder stands where the image goes): nothing is saved. */
	@Test
	public void failedWriteSavesNoBackground() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("ImagePath", photo.getPath())).setup().get();
		// Making pip_image.png a non-empty directory means no file can be written at that path, so
		// the save fails.
		File in = new File(crop.getFilesDir(), crop.getString(R.string.app_name) + "/pip_image.png");
		in.mkdirs();
		new File(in, "x").createNewFile();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertTrue(shadowOf(crop).clickMenuItem(R.id.action_save));
		shadowOf(Looper.getMainLooper()).idle();
		// A failed save must neither return OK nor mark a custom background.
		assertNotEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertFalse(prefs.getBoolean("wallpaper_from", false));
	}

	/**
	 * An empty or missing path makes FileInputStream throw, which fails the calling test.
	 */
	static Bitmap read(String path) throws Exception {
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void defaultRowBringsBackBundledBackground() {
		// Starts from a custom background so the default row's reset is visible.
		prefs.edit().putBoolean("wallpaper_from", true).commit();
		tap(R.id.rv_bg_default);
		assertFalse(prefs.getBoolean("wallpaper_from", true));
	}
}
