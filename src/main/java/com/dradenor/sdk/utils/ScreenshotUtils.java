/*
 * Draws the current activity's whole window into a bitmap and writes it as a PNG into the shared
 * pictures folder, returning the file. One lazily created instance serves all callers.
 */
package com.dradenor.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity shows as a PNG in the pictures folder.
 */
public class ScreenshotUtils {

    private static ScreenshotUtils sInstance;

    public static synchronized ScreenshotUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenshotUtils();
        }
        return sInstance;
    }

    /**
     * Returns the saved file, or null when the screen could not be drawn or written.
     */
    public File getAndSaveCurrentImage(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A decor view that has not been laid out yet has zero size, and createBitmap rejects a
        // zero width or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            LogUtil.e("screenshot: nothing shown");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp gives each save its own name, so a second screenshot does not
        // overwrite the first.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try {
            // If the folder can't be made, opening the stream throws and the catch returns null.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            LogUtil.e("screenshot saved: " + file);
            return file;
        } catch (IOException e) {
            LogUtil.e("screenshot failed: " + e);
            return null;
        }
    }
}
