/*
 * createScaledBitmap asks calculateSrcRect which part of the source to take and calculateDstRect
 * how large the output is. It then draws that part into the output with bitmap filtering. CROP
 * keeps the requested output size and trims the source. FIT keeps the whole source and shrinks the
 * output to the source's aspect.
 */
package com.lanlator.piplockscreen.bitmapUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap into a box of the given size.
 * FIT: the whole image inside the box, aspect kept (the result is the fitted size).
 * CROP: the box filled, aspect kept, the overflowing middle part of the image cut out.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		FIT, CROP
	}

	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		// Example, a 1000x500 source into 200x200 with CROP: the source rect is 250,0 to 750,500
		// and the output is 200x200. With FIT the source rect is the whole image and the output is
		// 200x100.
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
				dstWidth, dstHeight, scalingLogic);
		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
				dstWidth, dstHeight, scalingLogic);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.CROP) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				// Here the source is wider than the box, so its full height is kept. With 1000x500
				// and a square box the width is round(500*1.0)=500, centred at left
				// (1000-500)/2=250.
				final int srcRectWidth = Math.round(srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			} else {
				// Here the source is taller than the box or has the same aspect, so its full width
				// is kept and equal bands are cut from top and bottom.
				final int srcRectHeight = Math.round(srcWidth / dstAspect);
				final int srcRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
			}
		}
		return new Rect(0, 0, srcWidth, srcHeight);
	}

	static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				// Math.max(1) keeps a very wide source from giving a zero height, which
				// Bitmap.createBitmap would reject.
				return new Rect(0, 0, dstWidth, Math.max(1, Math.round(dstWidth / srcAspect)));
			} else {
				return new Rect(0, 0, Math.max(1, Math.round(dstHeight * srcAspect)), dstHeight);
			}
		}
		// CROP, and any non-FIT value, produces exactly the requested size.
		return new Rect(0, 0, dstWidth, dstHeight);
	}
}
