/*
 * Renders HomeLockScreenActivity after setup into a bitmap sized to its decor view and writes it
 * as a PNG, printing the path. NATIVE graphics mode makes draw produce real pixels; the only check
 * is that the file is non-empty.
 */
package com.lanlator.piplockscreen;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: boots the launcher activity and saves a screenshot of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HomeLockScreenActivity activity = Robolectric.buildActivity(HomeLockScreenActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// setup runs the activity through resume and layout; a decor view of zero width or height
		// would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory; making it absolute lets the printout show
		// where the file landed.
		File out = new File("target/screenshots/home.png").getAbsoluteFile();
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		assertTrue(out.length() > 0);
		System.out.println("Screenshot of the home screen: " + out);
	}
}
