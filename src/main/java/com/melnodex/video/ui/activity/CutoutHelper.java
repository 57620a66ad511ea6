/*
 * Stores a display-cutout mode in window layout params; the caller must then apply the params to
 * the window.
 */
package com.melnodex.video.ui.activity;

import android.view.WindowManager;

public final class CutoutHelper {

    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }

}
