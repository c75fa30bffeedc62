/*
 * Reads the default display's size in pixels through the application context's WindowManager.
 */
package com.torsavo.boanjie.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth() {
        WindowManager manager = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Metrics follow the current orientation, so width and height swap when the screen
        // rotates.
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        WindowManager manager = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
