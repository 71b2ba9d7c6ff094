/*
 * Checks three bitmap helpers on made-up pictures: BlurPIPUtils.fastblur on a black/white edge,
 * the size bound of BitmapCompression.decodeFile, and adjustImageOrientation with an EXIF
 * rotate-90 tag. photo writes a red/blue split JPEG to the cache directory for the file-based
 * helpers.
 */
package com.lanlator.piplockscreen.bitmapUtils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

	/** w x h picture, red left half, blue right half, written as a JPEG file. */
	static File photo(int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		c.clipRect(0, 0, w / 2, h);
		c.drawColor(Color.RED);
		// JPEG allows an EXIF tag to be written but is lossy, so colour checks on these files use
		// ranges.
		File f = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f;
	}

	@Test
	public void fastblurSoftensAnEdgeInACopy() throws Exception {
		Bitmap b = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		c.clipRect(0, 0, 30, 20);
		c.drawColor(Color.BLACK);
		Bitmap blur = new BlurPIPUtils(RuntimeEnvironment.getApplication()).fastblur(b, 10);
		// The source still has black at the edge, so the blur works on a copy.
		assertEquals(Color.BLACK, b.getPixel(29, 10));
		int g1 = Color.red(blur.getPixel(28, 10)), g2 = Color.red(blur.getPixel(31, 10));
		// At radius 10, the pixels beside the edge turn grey, darker on the black side, while the
		// far ends stay pure.
		assertTrue(g1 > 40 && g1 < 128 && g2 > 128 && g2 < 215);
		assertEquals(Color.BLACK, blur.getPixel(0, 10));
		assertEquals(Color.WHITE, blur.getPixel(59, 10));
	}

	@Test
	public void decodeFileStaysInsideTheBound() throws Exception {
		// The asserts read the bounds as 200 wide by 300 tall; 1000x600 scaled to width 200 gives
		// 200·600/1000 = 120 high, give or take 1 for rounding.
		Bitmap b = BitmapCompression.decodeFile(photo(1000, 600), 300, 200);
		assertTrue(b.getWidth() <= 200 && b.getHeight() <= 300);
		assertEquals(200, b.getWidth());
		assertEquals(120, b.getHeight(), 1);
	}

	@Test
	public void exifRotationIsApplied() throws Exception {
		File f = photo(80, 40);
		ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION,
				String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// A bound of 1000 leaves the 80x40 picture at full size, so only the rotation swaps it to
		// 40x80.
		Bitmap b = BitmapCompression.adjustImageOrientation(f,
				BitmapCompression.decodeFile(f, 1000, 1000));
		assertEquals(40, b.getWidth());
		assertEquals(80, b.getHeight());
		// Turned clockwise: the red left half is now on top.
		assertTrue(Color.red(b.getPixel(20, 5)) > 200 && Color.blue(b.getPixel(20, 5)) < 60);
		assertTrue(Color.blue(b.getPixel(20, 75)) > 200);
	}
}
