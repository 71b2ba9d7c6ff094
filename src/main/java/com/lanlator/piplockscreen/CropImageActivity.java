/*
 * Lets the user crop a picture to 16:9 and saves it, with a blurred copy, as the lock screen
 * background. onCreate decodes the file named by the ImagePath extra, scaled to the screen size
 * and turned upright, into the crop view. Choosing save runs an AsyncTask that writes both PNGs
 * under the app's private files directory. It then records their paths in the default preferences
 * and returns RESULT_OK to the caller.
 */
package com.lanlator.piplockscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.edmodo.cropper.CropImageView;
import com.lanlator.piplockscreen.bitmapUtils.BitmapCompression;
import com.lanlator.piplockscreen.bitmapUtils.BlurPIPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends ActionBarActivity{
	CropImageView cropImageView;
	Toolbar mToolbar;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	String ImagePath;
	Bitmap bmp,finalBitmap;
	int w,h;
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_crop_image);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		 setSupportActionBar(mToolbar);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		findById();
		prefs = PreferenceManager.getDefaultSharedPreferences(CropImageActivity.this);
		edit = prefs.edit();
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		w = metrics.widthPixels;
		h = metrics.heightPixels;
		
		// The caller must supply ImagePath, since new File throws when given null.
		ImagePath = getIntent().getStringExtra("ImagePath");
		bmp = BitmapCompression.decodeFile(new File(ImagePath), h, w);
		bmp = BitmapCompression.adjustImageOrientation(new File(ImagePath), bmp);
		
		cropImageView.setImageBitmap(bmp);
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	void findById(){
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		// Fixes the crop frame at 16:9, so every saved image has that ratio.
		cropImageView.setAspectRatio(16, 9);
	}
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
		case R.id.action_save:
			saveGalleryImage();
			return true;
			
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void saveGalleryImage(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			File file = null,blurFile=null;
			boolean saved;
			Bitmap croppBlur;
			// These fields are set on the UI thread when the task is built, before execute runs.
			String subDirName = getResources().getString(R.string.app_name);
			String dirPath = getFilesDir() +"/" +subDirName;
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(CropImageActivity.this);
				pd.setMessage("Applying...");
				// Not cancelable, so the user cannot leave while the files are being written.
				pd.setCancelable(false);
				pd.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				File fDIr = new File(dirPath);
				if(!fDIr.exists()){
					fDIr.mkdirs();
				}
				
				if (fDIr != null ) {
		            if (fDIr.exists()) {
		            	// Old outputs are deleted first, so a failed write leaves no stale image
		            	// under the same name.
		            	file = new File(fDIr,"pip_image.png");
		                if (file.exists()) {
		                    file.delete();
		                }
		                blurFile = new File(fDIr,"blur_image.png");
		                if (blurFile.exists()) {
		                    blurFile.delete();
		                }
		            }

		        }
				
				
				finalBitmap = cropImageView.getCroppedImage();
				
				if(finalBitmap != null){
					// A mutable ARGB_8888 copy of the crop is what gets saved and blurred.
					finalBitmap = finalBitmap.copy(Bitmap.Config.ARGB_8888, true);
					 croppBlur = blurBG(finalBitmap);
				}
				
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality values 30 and 70 have no effect on the output.
				boolean written = finalBitmap.compress(
						Bitmap.CompressFormat.PNG, 30, fos);
				fos.flush();
				fos.close();
				FileOutputStream fos1 = new FileOutputStream(blurFile);
				// &= still runs the blur write when the first write failed. saved becomes true
				// only if both compress calls return true, and stays false if an exception is
				// thrown.
				written &= croppBlur.compress(Bitmap.CompressFormat.PNG, 70, fos1);
				fos1.flush();
				fos1.close();
				saved = written;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread; when the writes above failed, nothing is saved and the
				// crop screen stays.
				pd.dismiss();
				if (!saved) {
					return;
				}
				// Each saved file is announced to the media scanner on its own.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(file));
				sendBroadcast(intent);
				Intent intent1 = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent1.setData(Uri.fromFile(blurFile));
				sendBroadcast(intent1);
				
				
				edit.putBoolean("wallpaper_from", true);
				edit.putString("bg_path", file.getPath()+"");
				edit.putString("bg_blur_path", blurFile.getPath()+"");
				// commit writes synchronously, so the paths are stored before the result goes back
				// to the caller.
				edit.commit();
				
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK,returnIntent);     
				finish();
			}
		};
		task.execute();
	}
	
	public Bitmap blurBG(Bitmap blured_bg) {
		BlurPIPUtils bp = new BlurPIPUtils(CropImageActivity.this);
		// Blurs with a radius of 100 and returns the bitmap that fastblur gives back.
		blured_bg = bp.fastblur(blured_bg, 100);
	
		return blured_bg;
	}
	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on flag set in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
