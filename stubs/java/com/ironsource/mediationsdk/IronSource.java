/*
 * Stand-in for the IronSource ads SDK (not served): no ad network is reached. It keeps whether
 * the app paused it and logs each call, so the game's calls run.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO }

    private static final String TAG = "IronSource(stand-in)";
    private static boolean paused;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " for " + java.util.Arrays.toString(adUnits));
    }

    public static void setAdaptersDebug(boolean enabled) {
        Log.i(TAG, "adapters debug " + enabled);
    }

    public static void onPause(Activity activity) {
        paused = true;
        Log.i(TAG, "paused");
    }

    public static void onResume(Activity activity) {
        paused = false;
        Log.i(TAG, "resumed");
    }

    public static boolean isPaused() {
        return paused;
    }
}
