package com.lanlator.piplockscreen.bitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs lock backgrounds in plain Java (three box-blur passes, close to a Gaussian blur), so it
 * needs no RenderScript.
 */
public class BlurPIPUtils {

	private static final int PASSES = 3;

	Context context;

	public BlurPIPUtils(Context context) {
		this.context = context;
	}

	/**
	 * Returns a blurred copy of the bitmap; the given bitmap is left unchanged. The radius is in
	 * pixels and is cut down to what the bitmap's size allows. Returns null for a null bitmap.
	 */
	public Bitmap fastblur(Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		// Works on a mutable ARGB_8888 copy. copy can return null when it fails, and that null is
		// passed on.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius under 1 returns the copy unblurred, still a new bitmap.
		if (bitmap == null || radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		// Three box passes of half the radius spread each pixel over about the radius.
		int r = Math.max(1, radius / 2);
		for (int i = 0; i < PASSES; i++) {
			// The row pass writes into tmp and the column pass writes back into pix, so pix holds
			// the result after each round. Capping r at the line length minus one turns a 1-pixel
			// line into a plain copy.
			boxBlur(pix, tmp, w, h, Math.min(r, w - 1), true);
			boxBlur(tmp, pix, h, w, Math.min(r, h - 1), false);
		}

		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box blur of radius r from src into dst along h lines of w pixels each. With rows true
	 * the lines are the rows of a w-wide image; with rows false they are the columns of an
	 * h-wide image (w is then its height). Pixels past an end repeat the end pixel.
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean rows) {
		if (r < 1) {
			System.arraycopy(src, 0, dst, 0, src.length);
			return;
		}
		int div = 2 * r + 1;
		for (int line = 0; line < h; line++) {
			int a = 0, red = 0, g = 0, b = 0;
			for (int k = -r; k <= r; k++) {
				int p = src[index(line, clamp(k, w), w, h, rows)];
				// Unsigned shift, so an alpha of 255 stays positive.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[index(line, x, w, h, rows)] = ((a / div) << 24) | ((red / div) << 16)
						| ((g / div) << 8) | (b / div);
				// Sliding window: the pixel leaving on the left is subtracted and the one entering
				// on the right is added, so a line costs the same for any r.
				int out = src[index(line, clamp(x - r, w), w, h, rows)];
				int in = src[index(line, clamp(x + r + 1, w), w, h, rows)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int index(int line, int x, int w, int h, boolean rows) {
		return rows ? line * w + x : x * h + line;
	}

	private static int clamp(int x, int w) {
		return x < 0 ? 0 : (x >= w ? w - 1 : x);
	}
}
