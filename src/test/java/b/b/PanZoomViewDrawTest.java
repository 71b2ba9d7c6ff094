/*
 * Renders a PanZoomViewDraw with a green photo and a half-opaque mask into a 100x100 bitmap, then
 * checks the mask's alpha clips the photo.
 */
package b.b;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanZoomViewDrawTest {

	@Test
	public void drawsThePhotoOnlyWhereTheMaskIsOpaque() {
		Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// The mask is half the view's size: opaque on its left half only; it is stretched over the view.
		Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 50; y++)
			for (int x = 0; x < 25; x++)
				mask.setPixel(x, y, Color.WHITE);

		PanZoomViewDraw v = new PanZoomViewDraw(RuntimeEnvironment.getApplication());
		v.setImageBitmap(photo);
		v.setMask(mask);
		// Measuring and laying out at exactly 100x100 gives draw a size. The 50-pixel mask is then
		// spread over 100 pixels, so its opaque columns 0..24 cover view columns 0..49.
		v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 100, 100);
		Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(out));

		// Each fifth row is sampled at x=10 and 45, inside the stretched opaque half (below 50),
		// and at x=55 and 90, in the clear half, where nothing of the photo may show.
		for (int y = 0; y < 100; y += 5) {
			assertEquals(Color.GREEN, out.getPixel(10, y));
			assertEquals(Color.GREEN, out.getPixel(45, y));
			assertEquals(0, Color.alpha(out.getPixel(55, y)));
			assertEquals(0, Color.alpha(out.getPixel(90, y)));
		}
	}
}
