package com.dradenor.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: everything goes to logcat at error level under one tag unless a tag is given.
 */
public class LogUtil {

    private static final String TAG = "IxvizaSdk";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
