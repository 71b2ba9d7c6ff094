/*
 * Previews one frame's art from the app's assets and then waits for the user to get a photo for
 * it. onCreate reads the frame index and the fromAsset flag from the starting intent, fixes the
 * temp.jpg path and wires the two buttons. Each button starts a picker for a result.
 * onActivityResult accepts only an OK result; it records the photo's source in the static
 * Const.selectedImageUri and then hands the same frame index to PIP_Frame_Activity.
 */
package com.lanlator.piplockscreen.pip;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlator.piplockscreen.R;
import com.lanlator.piplockscreen.bitmapUtils.Const;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the frame chosen in the grid and takes the photo for it, from the camera (into the
 * temp.jpg that PIP_Frame_Activity reads) or from the gallery (its URI goes through
 * Const.selectedImageUri), then opens PIP_Frame_Activity for the frame.
 */
public class PipImageSlideActivity extends ActionBarActivity {

	/**
	 * Request codes for the two pickers; onActivityResult tells the camera's result from the
	 * gallery's by these values.
	 */
	public static final int RESULT_FROM_CAMERA = 21;
	public static final int RESULT_FROM_GALLERY = 22;

	Toolbar mToolbar;
	ImageView ivFrame;
	Button btnCamera, btnGallery;

	/**
	 * Frame index from the intent; it picks the asset folder "piplock/frame<position>" and is
	 * passed unchanged to the editor.
	 */
	int position = 0;
	/**
	 * When false, showFrame returns at once and the ImageView keeps whatever the layout gives it.
	 */
	boolean fromAsset;
	File fileTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pip_slide);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		fromAsset = getIntent().getBooleanExtra("fromAsset", false);
		position = getIntent().getIntExtra("position", 0);

		// The same file PIP_Frame_Activity reads the camera's photo from.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			fileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		} else {
			// Fallback to the app's private files folder when external storage isn't mounted, so
			// fileTemp is set before either button can be tapped.
			fileTemp = new File(getFilesDir(), "temp.jpg");
		}

		ivFrame = (ImageView) findViewById(R.id.iv_slideFrame);
		btnCamera = (Button) findViewById(R.id.btn_pipCamera);
		btnGallery = (Button) findViewById(R.id.btn_pipGallery);
		btnCamera.setOnClickListener(onClickCamera);
		btnGallery.setOnClickListener(onClickGallery);

		showFrame();
	}

	/** Shows the frame's art (at half size, which is plenty for a preview). */
	void showFrame() {
		if (!fromAsset) {
			return;
		}
		try {
			InputStream in = getAssets().open("piplock/frame" + position + "/moby.png");
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A sample size of 2 keeps every second pixel on each axis, so an 800x600 PNG decodes
			// to 400x300 and takes a quarter of the memory.
			o.inSampleSize = 2;
			ivFrame.setImageBitmap(BitmapFactory.decodeStream(in, null, o));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener onClickCamera = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the full picture to fileTemp, which is why
			// the camera branch of onActivityResult never reads the returned intent.
			it_cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTemp));
			startActivityForResult(it_cam, RESULT_FROM_CAMERA);
		}
	};

	View.OnClickListener onClickGallery = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it_gallary = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(it_gallary, RESULT_FROM_GALLERY);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick leaves this screen open and Const.selectedImageUri as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == RESULT_FROM_CAMERA) {
			// Null here marks the camera as the source. It also drops any URI an earlier gallery
			// pick left in the shared static field.
			Const.selectedImageUri = null;
			openEditor();
		} else if (requestCode == RESULT_FROM_GALLERY && data != null
				&& data.getData() != null) {
			// A gallery result without a data URI falls through both branches and is ignored.
			Const.selectedImageUri = data.getData();
			openEditor();
		}
	}

	/**
	 * Opens the editor for the same frame index. It is reached only after a successful pick, and
	 * by then Const.selectedImageUri is already set.
	 */
	void openEditor() {
		Intent in = new Intent(PipImageSlideActivity.this, PIP_Frame_Activity.class);
		in.putExtra("position", position);
		startActivity(in);
		// Finishing here takes this screen off the back stack, so Back from the editor doesn't
		// return to the picker.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow, enabled in onCreate, closes the screen like Back.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
