package com.bratania.android.lockpattern;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Puts a system overlay window over an activity so that the key events, the
 * home key among them, go to the overlay instead of leaving the lock screen.
 * The overlay is an empty 0x0 window that lets every touch through to the
 * activity and hands the other keys back to it.
 *
 * <p>
 * The overlay needs the "draw over other apps" permission; without it
 * {@link #lock(Activity)} does nothing. Recent Android versions deliver the
 * home key to the system only, whatever window has the focus.
 * </p>
 */
public class HomeKeyLocker {

    private static final String CLASSNAME = HomeKeyLocker.class.getName();

    private OverlayDialog mOverlayDialog;

    /**
     * Shows the overlay over the activity, if it is not shown already.
     */
    public void lock(Activity activity) {
        if (mOverlayDialog != null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))
            return;
        try {
            OverlayDialog dialog = new OverlayDialog(activity);
            dialog.show();
            mOverlayDialog = dialog;
        } catch (RuntimeException e) {
            // e.g. the window manager refused the overlay
            Log.e(CLASSNAME, "Cannot show the overlay: " + e);
        }
    }

    /**
     * Removes the overlay.
     */
    public void unlock() {
        if (mOverlayDialog == null)
            return;
        try {
            mOverlayDialog.dismiss();
        } catch (RuntimeException e) {
            Log.e(CLASSNAME, "Cannot remove the overlay: " + e);
        }
        mOverlayDialog = null;
    }

    private static class OverlayDialog extends Dialog {

        private final Activity mActivity;

        @SuppressWarnings("deprecation")
        OverlayDialog(Activity activity) {
            super(activity, android.R.style.Theme_Translucent_NoTitleBar);
            mActivity = activity;
            setOwnerActivity(activity);
            setCancelable(false);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.width = 0;
            params.height = 0;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0f;
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            getWindow().setAttributes(params);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The home key ends here; every other key goes to the activity.
            if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
                return true;
            return mActivity.dispatchKeyEvent(event);
        }
    }
}
