/*
 * Caches the device maker and model, the Android release and the screen size in pixels into static
 * fields, which hold null or 0 until init runs.
 */
package com.ixviza.lib;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dradenor.sdk.utils.LogUtil;

/**
 * The device the game runs on, read once when the game starts.
 */
public class DeviceInfo {

    public static String model;
    public static String osVersion;
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        model = Build.MANUFACTURER + " " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        // The pixel sizes come from the display metrics at init time, so a later rotation leaves
        // the stored width and height as they were.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        LogUtil.e("DeviceInfo: " + model + ", Android " + osVersion + ", " + screenWidth + "x" + screenHeight);
    }
}
