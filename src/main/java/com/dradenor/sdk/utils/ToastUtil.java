/*
 * Turns a string or a resource id, plus a length, into a toast, with every public method
 * funnelling into one private show.
 */
package com.dradenor.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: off the main thread the toast is posted to it.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context is used so that a toast still on screen keeps no reference
            // to the calling activity.
            Toast.makeText(context.getApplicationContext(), msg, duration).show();
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Runs again on the main thread, where the looper check now passes and the toast
                // is shown.
                show(context, msg, duration);
            }
        });
    }
}
