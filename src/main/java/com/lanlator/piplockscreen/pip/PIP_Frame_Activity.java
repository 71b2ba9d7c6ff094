/*
 * Lets the user place a photo inside a picture-in-picture frame, over a blurred copy of the same
 * photo, and saves the result for the lock screen. The first photo comes from
 * Const.selectedImageUri when it is set, otherwise from fileTemp, where the camera writes. Later
 * photos arrive through selectPipPhoto and onActivityResult. Each path decodes the photo, builds
 * croppBlur and calls pipMasking, which loads the frame art and mask for index selected off the UI
 * thread and then fills the views. Saving runs SavePIP, which snapshots fl_Editor, writes it and
 * blured_bg as PNGs, stores their paths in the default SharedPreferences and returns to
 * PIPGridAcivity.
 */
package com.lanlator.piplockscreen.pip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import b.b.PanZoomView;
import b.b.PanZoomViewDraw;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanlator.piplockscreen.R;
import com.lanlator.piplockscreen.bitmapUtils.BitmapCompression;
import com.lanlator.piplockscreen.bitmapUtils.BlurPIPUtils;
import com.lanlator.piplockscreen.bitmapUtils.Const;
import com.lanlator.piplockscreen.dimensions.PIPFrameDimensions;
import com.lanlator.piplockscreen.model.PIPModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PIP_Frame_Activity extends ActionBarActivity {

	public static final int RESULT_FROM_PIP_CAMERA = 1;
	public static final int RESULT_FROM_PIP_GALLERY = 2;

	private InterstitialAd alvinainterads;
	private File fileTemp;

	/**
	 * h and w are the screen height and width in pixels. fl_height and fl_width are the frame size
	 * in pixels, derived from them in onCreate.
	 */
	int h, w;
	/**
	 * mask and moby are loaded per frame in pipMasking. cropImage is the user's photo, and
	 * croppBlur is the crop that blurBG turns into blured_bg. SavePIP writes blured_bg out, so a
	 * save depends on pipMasking having completed first.
	 */
	Bitmap mask, moby, blured_bg, croppBlur, cropImage;
	PanZoomView ivBackImage = null;
	PanZoomViewDraw ivMaskImage = null;
	int fl_height, fl_width;

	/**
	 * selected is the frame index from the position extra, or 0 when the extra is absent. It picks
	 * the asset folder piplock/frame<selected>, the PIPFrameDimensions entry and the saved
	 * selected_pip value.
	 */
	int selected = 0, color;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;

	ArrayList<ImageView> ivPipPhotoFrame = new ArrayList<ImageView>();
	FrameLayout fl_Editor;
	/**
	 * Only SavePIP assigns this dialog; pipMasking uses a local dialog of its own.
	 */
	ProgressDialog pd;
	PIPModel model;
	android.widget.FrameLayout.LayoutParams params;
	Uri selectedImageUri; // for gallary
	Uri screenshotUri; // for screen shot
	Toolbar mToolbar;

	BlurPIPUtils u;

	ImageView iv_mobyImage;
	PanZoomView iv_zoom;
	ImageView ivgallery;

	DisplayMetrics om;
	Display display;

	@Override
	protected void onPause() {
		if (alvinainterads != null) {
			alvinainterads.setAdListener(null);
		}
		super.onPause();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pip_editor);

		alvinainterads = new InterstitialAd(this);
		// Set the advertisement id
		alvinainterads.setAdUnitId(getString(R.string.advertisemententryadd));
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading ad in background.
		alvinainterads.loadAd(adRequest);
		alvinainterads.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (alvinainterads.isLoaded()) {
					alvinainterads.show();
				}
			}
		});
		// ad add end

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		om = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(om);
		h = om.heightPixels;
		w = om.widthPixels;

		// 1280, 720
		fl_height = 1280;
		fl_width = 720;
		// scale the 720x1280 base frame to the screen size
		fl_height = (fl_height * h) / 1280;
		fl_width = (fl_width * w) / 720;

		// The same fileTemp is the camera's output target in selectPipPhoto and the decode source
		// here and in onActivityResult. SavePIP deletes it after a save.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			fileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");

		} else {

			fileTemp = new File(getFilesDir(), "temp.jpg");
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		edit = prefs.edit();

		findviewByID();

		selected = this.getIntent().getIntExtra("position", 0);

		// Const.selectedImageUri is a static value shared with other screens. When it is null, the
		// photo is expected in fileTemp from an earlier camera capture.
		if (Const.selectedImageUri != null) {

			selectedImageUri = Const.selectedImageUri;
			String imagePath = getPath(selectedImageUri);

			try {

				File file = new File(imagePath);
				cropImage = BitmapCompression.decodeFile(file, fl_height,
						fl_width);
				cropImage = BitmapCompression
						.adjustImageOrientationUri(getApplicationContext(),
								selectedImageUri, cropImage);
				if (cropImage != null) {
					// copy with true returns a mutable ARGB_8888 bitmap, whatever config the
					// decoder produced.
					cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
					croppBlur = BitmapCompression.scaleCenterCrop(cropImage, h,
							w);
					pipMasking();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			cropImage = BitmapCompression.decodeFile(fileTemp, fl_height,
					fl_width);
			cropImage = BitmapCompression.adjustImageOrientation(fileTemp,
					cropImage);
			if (cropImage != null) {

				cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
				croppBlur = BitmapCompression.scaleCenterCrop(cropImage, h, w);

				pipMasking();

			}
		}

	} // oncreate end

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_next, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		case android.R.id.home: {

			finish();
			Intent newIntent = new Intent(PIP_Frame_Activity.this,
					PIPGridAcivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);

		}
			break;

		case R.id.action_save: {

			SavePIP sv = new SavePIP();
			sv.execute();

		}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Blurs croppBlur with radius 70 and keeps the result in blured_bg, which serves both the
	 * background view and SavePIP's output.
	 */
	public Bitmap blurBG() {

		blured_bg = null;

		u = new BlurPIPUtils(PIP_Frame_Activity.this);
		blured_bg = u.fastblur(croppBlur, 70);

		return blured_bg;
	}

	private void pipMasking() {

		// The two PNG decodes and scales run in doInBackground. The view updates wait for
		// onPostExecute on the UI thread, and the non-cancelable dialog blocks input in the
		// meantime.
		new AsyncTask<Void, Void, Void>() {

			ProgressDialog pd;

			@Override
			protected void onPreExecute() {

				pd = new ProgressDialog(PIP_Frame_Activity.this);
				pd.setMessage("Loading...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {

					moby = BitmapFactory.decodeStream(getAssets().open(
							"piplock/frame" + selected + "/moby.png"));
					moby = Bitmap.createScaledBitmap(moby, fl_width,
							fl_height, false);

					model = new PIPFrameDimensions().models.get(selected);
					mask = BitmapFactory.decodeStream(getAssets().open(
							"piplock/frame" + selected + "/mask.png"));

					// The mask keeps its size relative to the 720x1280 base. For example, a
					// 400x300 mask on a 1080x1920 screen is scaled to 1080*400/720 = 600 by
					// 1920*300/1280 = 450.
					mask = Bitmap.createScaledBitmap(mask, ((fl_width * mask
							.getWidth()) / 720), (((fl_height) * mask
							.getHeight()) / 1280), false);
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				ivBackImage.setImageBitmap(blurBG());
				ivMaskImage.setMask(mask);

				params = new FrameLayout.LayoutParams(mask.getWidth(),
						mask.getHeight());

				// mask_x and mask_y are also base coordinates, so a mask_x of 100 becomes a left
				// margin of 1080*100/720 = 150 pixels on that screen.
				params.leftMargin = (fl_width * model.mask_x) / 720;
				params.topMargin = (fl_height * model.mask_y) / 1280;

				ivMaskImage.setLayoutParams(params);
				// The masked view gets cropImage and the background view gets its blurred crop, so
				// both layers show the same photo.
				ivMaskImage.setImageBitmap(cropImage);
				ivMaskImage.invalidate();
				iv_mobyImage.setImageBitmap(moby);
				pd.dismiss();
			}
		}.execute();

	}

	private void findviewByID() {

		fl_Editor = (FrameLayout) findViewById(R.id.fl_Editor);
		iv_mobyImage = (ImageView) findViewById(R.id.iv_mobyImage);
		ivMaskImage = (PanZoomViewDraw) findViewById(R.id.ivMaskImage);
		ivBackImage = (PanZoomView) findViewById(R.id.ivBackImage);
		ivgallery = (ImageView) findViewById(R.id.btngallery);
		ivgallery.setOnClickListener(onclickGallery);
	}

	View.OnClickListener onclickGallery = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			selectPipPhoto();

		}
	};

	private void selectPipPhoto() {

		final CharSequence[] options = { "Take Photo",
				"Choose from Gallery", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PIP_Frame_Activity.this);
		builder.setTitle("Select Image From...!");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The choice is matched by label text, so these strings must stay equal to the
				// ones in options.
				if (options[item].equals("Take Photo")) {

					Intent it_cam = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to fileTemp, which is why
					// the camera result is read from that file rather than from the returned
					// Intent.
					it_cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTemp));
					startActivityForResult(it_cam, RESULT_FROM_PIP_CAMERA);

				} else if (options[item].equals("Choose from Gallery")) {
					Intent it_gallary = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(it_gallary, RESULT_FROM_PIP_GALLERY);

				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed picks are ignored, and the current photo stays in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case RESULT_FROM_PIP_CAMERA:

				// Here and in the gallery branch, unlike onCreate, the blur source is cropped to the
				// frame size rather than the screen size.
				cropImage = BitmapCompression.decodeFile(fileTemp, fl_height,
						fl_width);
				cropImage = BitmapCompression.adjustImageOrientation(fileTemp,
						cropImage);

				if (cropImage != null) {

					cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
					croppBlur = BitmapCompression.scaleCenterCrop(cropImage,
							fl_height, fl_width);

					pipMasking();

				}

				break;

			case RESULT_FROM_PIP_GALLERY:

				// Only the path in the MediaStore DATA column is used. A URI with no such row or
				// column makes getPath fail here, and the photo in the frame stays as it was.
				selectedImageUri = data.getData();

				try {
					String imagePath = getPath(selectedImageUri);

					File file = new File(imagePath);
					cropImage = BitmapCompression.decodeFile(file, fl_height,
							fl_width);
					cropImage = BitmapCompression
							.adjustImageOrientationUri(getApplicationContext(),
									selectedImageUri, cropImage);

					if (cropImage != null) {

						cropImage = cropImage.copy(Bitmap.Config.ARGB_8888,
								true);
						croppBlur = BitmapCompression.scaleCenterCrop(
								cropImage, fl_height, fl_width);

						pipMasking();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
	 * row. The cursor is closed in finally, even when the lookup throws.
	 */
	public String getPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Builds fl_Editor's drawing cache and copies it with createBitmap before destroyDrawingCache,
	 * so the returned bitmap outlives the cache. This must run on the UI thread that draws the
	 * views.
	 */
	public Bitmap getFrameBitmap() {

		fl_Editor.postInvalidate();
		fl_Editor.setDrawingCacheEnabled(true);
		fl_Editor.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(fl_Editor.getDrawingCache());
		fl_Editor.destroyDrawingCache();

		return bm;
	}

	@Override
	public void onBackPressed() {

		if (alvinainterads != null) {
			alvinainterads.setAdListener(null);
		}
		finish();
		Intent newIntent = new Intent(PIP_Frame_Activity.this,
				PIPGridAcivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);

	}

	@Override
	protected void onStop() {
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Dismisses SavePIP's dialog when the activity is destroyed without finishing, for example
		// on a configuration change, while that dialog is still showing.
		if (!isFinishing() && pd != null && pd.isShowing()) {
			pd.dismiss();

		}
		System.gc();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	private class SavePIP extends AsyncTask<Void, Void, Void> {

		File file = null;
		File blurFile = null;
		Bitmap selectedImage;
		boolean saved;
		/**
		 * These initializers run when SavePIP is constructed, so the output folder is the app
		 * files directory plus the app name.
		 */
		String subDirName = getResources().getString(R.string.app_name);
		String dirPath = getFilesDir() + "/" + subDirName;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(PIP_Frame_Activity.this);
			pd.setMessage("Apply theme...");
			pd.setCancelable(false);
			pd.show();
			// the frame is captured here, on the UI thread that draws it
			selectedImage = getFrameBitmap();
		}

		@Override
		protected Void doInBackground(Void... urls) {

			File fDIr = new File(dirPath);
			if (!fDIr.exists()) {
				fDIr.mkdirs();
			}

			// Old outputs are removed first, so each save replaces pip_image.png and
			// blur_image.png.
			if ((fDIr != null) && (fDIr.exists())) {

				file = new File(fDIr, "pip_image.png");

				if (file.exists()) {
					file.delete();
				}
				blurFile = new File(fDIr, "blur_image.png");
				if (blurFile.exists()) {
					blurFile.delete();
				}
			}

			// The snapshot is stretched, without filtering, to the full screen size of w by h.
			selectedImage = Bitmap.createScaledBitmap(selectedImage, w, h,
					false);

			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Android ignores the quality argument for PNG, which is lossless. saved becomes
				// true only when both compress calls report success and no exception is thrown.
				boolean written = selectedImage.compress(Bitmap.CompressFormat.PNG, 30, fos);
				fos.flush();
				fos.close();

				FileOutputStream fos1 = new FileOutputStream(blurFile);
				written &= blured_bg.compress(Bitmap.CompressFormat.PNG, 70, fos1);
				fos1.flush();
				fos1.close();
				saved = written;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// delete temp file
			if (fileTemp.exists()) {
				fileTemp.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			pd.dismiss();
			// On failure the dialog closes and the editor stays open, with nothing broadcast or
			// stored.
			if (!saved) {
				return;
			}
			// let the media scanner pick up the saved frame image
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			sendBroadcast(intent);

			// same for the blurred background
			Intent intentb = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uriBlur = Uri.fromFile(blurFile);
			intentb.setData(uriBlur);
			sendBroadcast(intentb);

			// commit writes these four values synchronously, before the editor finishes and the
			// grid screen is reopened.
			edit.putBoolean("wallpaper_from", true);
			edit.putString("bg_path", "" + file.getPath());
			edit.putString("bg_blur_path", "" + blurFile.getPath());
			edit.putInt("selected_pip", selected);

			edit.commit();
			finish();
			Intent newIntent = new Intent(PIP_Frame_Activity.this,
					PIPGridAcivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
		}
	}
}
