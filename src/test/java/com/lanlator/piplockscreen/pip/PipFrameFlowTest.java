/*
 * Drives the picture-in-picture flow under Robolectric with native graphics: grid, image slide,
 * camera or gallery pick, then the frame editor. The camera test writes a checkerboard photo,
 * saves from the editor, and then checks the stored preferences, the next activity, and that
 * unblurred photo pixels fall only inside frame one's disc. The gallery test serves the pick
 * through an in-process content provider and checks the editor shows that file, and that a pick
 * with no row leaves it as it was. Const.selectedImageUri is shared static state and is cleared
 * after each test.
 */
package com.lanlator.piplockscreen.pip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanlator.piplockscreen.R;
import com.lanlator.piplockscreen.bitmapUtils.Const;
import com.lanlator.piplockscreen.dimensions.PIPFrameDimensions;
import com.lanlator.piplockscreen.model.PIPModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipFrameFlowTest {

	/** Camera photo: a red/blue checkerboard, which the blurred background turns into a mix. */
	@Test
	public void cameraPhotoIsSavedInsideFrameOneMask() throws Exception {
		// Runs AsyncTask bodies inline on the calling thread, so only their main-thread posts wait
		// for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity grid = Robolectric.buildActivity(PIPGridAcivity.class).setup().get();
		idle();
		GridView gv = (GridView) grid.findViewById(R.id.PipGrid);
		assertEquals(2, gv.getChildCount());
		// The second grid item is index 1, the value later expected in selected_pip and used with
		// PIPFrameDimensions.models.get(1).
		gv.getChildAt(1).performClick();

		Intent toSlide = shadowOf(grid).getNextStartedActivityForResult().intent;
		Activity slide = Robolectric.buildActivity(PipImageSlideActivity.class, toSlide).setup().get();
		slide.findViewById(R.id.btn_pipCamera).performClick();
		IntentForResult cam = shadowOf(slide).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The test plays the camera app: it writes the photo to this URI's file path before
		// returning RESULT_OK.
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(240, 360, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 360; y++)
			for (int x = 0; x < 240; x++)
				photo.setPixel(x, y, ((x / 16 + y / 16) % 2 == 0) ? Color.RED : Color.BLUE);
		FileOutputStream fos = new FileOutputStream(out.getPath());
		// Quality 100 keeps the colours near pure red and blue, which the pixel check below relies
		// on.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
		// A stale value is seeded so the next assertion shows the camera result clears it.
		Const.selectedImageUri = Uri.parse("content://stale/1");
		shadowOf(slide).receiveResult(cam.intent, Activity.RESULT_OK, null);
		assertNull(Const.selectedImageUri);

		Intent toEditor = shadowOf(slide).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(PIP_Frame_Activity.class, toEditor).setup().get();
		idle();
		// clickMenuItem returns true only when the activity handled the save item.
		assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
		idle();

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(editor);
		assertTrue(p.getBoolean("wallpaper_from", false));
		assertEquals(1, p.getInt("selected_pip", 0));
		// The empty default is not a file, so a missing key fails this check.
		assertTrue(new File(p.getString("bg_blur_path", "")).isFile());
		FileInputStream in = new FileInputStream(p.getString("bg_path", ""));
		Bitmap saved = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(PIPGridAcivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		// frame1's mask is a 420x420 disc at the model's position in the 720x1280 base.
		PIPModel m = PIPFrameDimensions.models.get(1);
		// Scale factors from the 720x1280 base to the saved bitmap; a 360x640 result gives 0.5 for
		// both.
		float sx = saved.getWidth() / 720f, sy = saved.getHeight() / 1280f;
		// The centre is the mask's top-left plus half of 420; with sx = 0.5 and mask_x = 100, cx =
		// 155 and rx = 105.
		float cx = (m.mask_x + 210) * sx, cy = (m.mask_y + 210) * sy, rx = 210 * sx, ry = 210 * sy;
		int inside = 0;
		for (int y = 0; y < saved.getHeight(); y++) {
			for (int x = 0; x < saved.getWidth(); x++) {
				int c = saved.getPixel(x, y);
				// Green below 40 and a red-blue gap above 190 match only an unmixed checker
				// square; the blurred background mixes red and blue and fails this.
				boolean pure = (Color.green(c) < 40) && (Math.abs(Color.red(c) - Color.blue(c)) > 190);
				// Offsets from the pixel centre are divided by the radii plus 3 pixels of slack,
				// so dx² + dy² ≤ 1 means inside the ellipse.
				double dx = (x + .5 - cx) / (rx + 3), dy = (y + .5 - cy) / (ry + 3);
				if (pure) {
					assertTrue("photo pixel outside the mask at " + x + "," + y, dx * dx + dy * dy <= 1);
					inside++;
				}
			}
		}
		// More than rx·ry pure pixels, about 1/π of the ellipse area π·rx·ry, shows the photo
		// fills a real share of the mask.
		assertTrue("photo shown in the mask: " + inside, inside > rx * ry);
	}

	/** Gallery photo: its URI goes through Const to the editor, which reads the file its DATA column names. */
	@Test
	public void galleryPhotoReachesTheEditor() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.png");
		FileOutputStream fos = new FileOutputStream(f);
		Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		Photos.path = f.getPath();
		// Registers the provider under the authority used in the picked URI, so the editor's query
		// reaches it.
		Robolectric.buildContentProvider(Photos.class).create("pip.test.photos");

		Intent in = new Intent().putExtra("fromAsset", true).putExtra("position", 0);
		Activity slide = Robolectric.buildActivity(PipImageSlideActivity.class, in).setup().get();
		slide.findViewById(R.id.btn_pipGallery).performClick();
		IntentForResult pick = shadowOf(slide).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri uri = Uri.parse("content://pip.test.photos/1");
		shadowOf(slide).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(uri, Const.selectedImageUri);

		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity editor = Robolectric.buildActivity(PIP_Frame_Activity.class,
				shadowOf(slide).getNextStartedActivity()).setup().get();
		idle();
		Drawable d = ((ImageView) editor.findViewById(R.id.ivMaskImage)).getDrawable();
		// A 60x90 drawable matches the PNG written above, showing the editor decoded the file
		// named in the DATA column.
		assertEquals(60, d.getIntrinsicWidth());
		assertEquals(90, d.getIntrinsicHeight());

		// Photo → Choose from Gallery, with a pick that has no gallery row: the photo stays
		editor.findViewById(R.id.btngallery).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pick = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "404")));
		// assertSame requires the very same Drawable object, not just an equal image.
		assertSame(d, ((ImageView) editor.findViewById(R.id.ivMaskImage)).getDrawable());
	}

	@After
	public void tearDown() {
		// Const.selectedImageUri is static, so a value left by one test would leak into the next.
		Const.selectedImageUri = null;
	}

	/**
	 * Answers every query with one row: the DATA column holds path and every other column 0,
	 * whatever the URI or selection.
	 */
	public static class Photos extends ContentProvider {
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri u, String[] proj, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(proj);
			Object[] row = new Object[proj.length];
			for (int i = 0; i < proj.length; i++)
				row[i] = MediaStore.Images.Media.DATA.equals(proj[i]) ? path : (Object) 0;
			c.addRow(row);
			return c;
		}

		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void idle() {
		// Advances the paused main looper by 500 ms, running posted tasks including those delayed
		// up to that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
