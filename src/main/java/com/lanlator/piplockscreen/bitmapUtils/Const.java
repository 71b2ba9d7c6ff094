package com.lanlator.piplockscreen.bitmapUtils;

import android.net.Uri;

/**
 * Hand-over from PipImageSlideActivity to PIP_Frame_Activity: the gallery photo's URI, or null
 * when the photo is the camera's temp.jpg.
 */
public class Const {

	/**
	 * Static, so the value is lost if the process dies between the two activities.
	 */
	public static Uri selectedImageUri;
}
