package com.bratania.android.lockpattern.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Window helpers.
 */
public class UI {

    private UI() {
    }

    /**
     * A window shown as a floating dialog would be as narrow as its content; on
     * large and extra large screens it gets a fixed share of the screen width
     * instead. Full-screen windows are left alone.
     */
    public static void adjustDialogSizeForLargeScreens(Window window) {
        if (window == null || !window.isFloating())
            return;
        Configuration config = window.getContext().getResources().getConfiguration();
        DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
        float share;
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                share = 0.6f;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                share = 0.5f;
                break;
            default:
                return;
        }
        int width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * share);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
