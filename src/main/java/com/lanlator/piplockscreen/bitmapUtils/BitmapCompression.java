package com.lanlator.piplockscreen.bitmapUtils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding helpers for photos used as lock backgrounds: a decode bounded by a size, the EXIF
 * rotation, and a centre crop to a given size.
 */
public class BitmapCompression {

	/**
	 * Decodes the file so that the result fits inside width w and height h (aspect kept). The
	 * decode is sampled by a power of two first, so a large photo is never loaded whole. Returns
	 * null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(File f, int h, int w) {
		// Height comes before width. A missing file or a bound of zero or less gives null.
		if (f == null || !f.exists() || h <= 0 || w <= 0) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(f, o);
		// A bounds-only decode loads no pixels. A size of zero or less means BitmapFactory could
		// not read the file.
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}

		// Largest power of two that still leaves the image at least as large as the bound.
		int scale = 1;
		// Example: a 4000x3000 photo with w=720, h=1280. Scale 2 leaves 2000x1500; scale 4 would
		// leave 750 high, under 1280, so the loop stops at 2.
		while (o.outWidth / (scale * 2) >= w && o.outHeight / (scale * 2) >= h) {
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		Bitmap bmp = decode(f, o2);
		if (bmp == null) {
			return null;
		}

		// Continuing the example: min(720/2000, 1280/1500) = 0.36, so 2000x1500 becomes 720x540.
		float ratio = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		if (ratio < 1f) {
			int nw = Math.max(1, Math.round(bmp.getWidth() * ratio));
			int nh = Math.max(1, Math.round(bmp.getHeight() * ratio));
			// The min keeps rounding from pushing a side past the bound.
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.min(nw, w), Math.min(nh, h), true);
			// createScaledBitmap can return the same instance, and recycling it then would destroy
			// the result.
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		return bmp;
	}

	/**
	 * Turns the bitmap upright as the EXIF orientation of the file says. A file without EXIF data
	 * leaves the bitmap as it is.
	 */
	public static Bitmap adjustImageOrientation(File f, Bitmap image) {
		if (f == null || image == null) {
			return image;
		}
		try {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			return rotate(image, exifToDegrees(orientation));
		} catch (IOException e) {
			// An unreadable file is logged, and the image comes back unrotated.
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * As adjustImageOrientation, for a picture given by a content Uri: the gallery's ORIENTATION
	 * column when it has one, else the EXIF data of the stream.
	 */
	public static Bitmap adjustImageOrientationUri(Context context, Uri uri, Bitmap image) {
		if (context == null || uri == null || image == null) {
			return image;
		}
		// -1 means the gallery gave no angle. It sends the lookup to the EXIF fallback, and if
		// that fails too, rotate leaves the image as it is.
		int degrees = -1;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
				// A provider without the column gives index -1.
				if (index >= 0 && !cursor.isNull(index)) {
					degrees = cursor.getInt(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (degrees < 0) {
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(uri);
				if (in != null) {
					ExifInterface exif = new ExifInterface(in);
					degrees = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The result may be a new bitmap, and the given one is not recycled.
		return rotate(image, degrees);
	}

	/**
	 * Scales the bitmap so that it covers newWidth x newHeight and cuts off what lies outside,
	 * keeping the centre.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		// Height comes before width. Example: 1000x500 into width 720, height 1280 uses scale
		// max(0.72, 2.56) = 2.56, giving 2560x1280 placed at left -920, so the middle 720 pixels
		// show.
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return dest;
	}

	private static Bitmap decode(File f, BitmapFactory.Options o) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			// Each call opens its own stream, because a decode consumes the stream it reads.
			return BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int exifToDegrees(int orientation) {
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			// Flip orientations and unknown values give no rotation.
			return 0;
		}
	}

	private static Bitmap rotate(Bitmap image, int degrees) {
		// Zero, a negative (unknown) angle or a whole turn returns the same instance, not a copy.
		if (degrees <= 0 || degrees % 360 == 0) {
			return image;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix,
				true);
	}
}
