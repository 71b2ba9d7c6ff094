package com.lanlator.piplockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

/**
 * The transparent activity that HUD starts under its overlay. It shows over the keyguard, its
 * window carries the brightness that HUD sets and it drives the torch. Paused without an official
 * unlock (camera, clock, calculator, help or home opened from the lock), it starts CheckService,
 * which brings HUD back once the user leaves them.
 */
@SuppressWarnings("deprecation")
public class HudActivity extends Activity {
	static HudActivity act;
	static boolean officialUnlock;
	static Camera camera = null;
	Camera.Parameters p;
	public boolean isFlashOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		officialUnlock = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		stopService(new Intent(getApplicationContext(), CheckService.class));
		officialUnlock = false;
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, 0);
		try {
			if (!officialUnlock) {
				if (CheckService.anotherPath.equals("")) {
					CheckService.anotherPath = "home";
				}
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (pm.isScreenOn()) {
					Log.d("main", "StartService");
					startService(new Intent(getApplicationContext(), CheckService.class));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onPause();
	}

	public void getCamera() throws Exception {
		if (camera == null) {
			try {
				camera = Camera.open();
				p = camera.getParameters();
			} catch (RuntimeException e) {
				Log.e("Camera Error. Failed to Open. Error: ", "" + e.getMessage());
			}
		}
	}

	public void turnOnFlash() throws Exception {
		if (!isFlashOn) {
			try {
				getCamera();
			} catch (Exception es) {
				es.printStackTrace();
			}
			if (camera == null) {
				return;
			}
			p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			camera.startPreview();
			isFlashOn = true;
		}
	}

	public void turnOffFlash() throws Exception {
		if (isFlashOn) {
			if (camera != null && p != null) {
				p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();
				isFlashOn = false;
				camera.release();
				p = null;
				camera = null;
			}
		}
	}
}
