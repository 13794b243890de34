/*
 * Holds two helpers: one sets a TextView's typeface from a font asset, and the other hex-encodes
 * the SHA-1 of a text's UTF-8 bytes.
 */
package com.ixviza.doku;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dradenor.sdk.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtil {

    public static void applyFont(Context context, TextView view, String assetPath) {
        try {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
        } catch (RuntimeException e) {
            LogUtil.e("applyFont " + assetPath + ": " + e);
        }
    }

    public static String SHA1(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking stops a negative byte from being sign-extended: -1 becomes 255 and
                // prints as ff, and 10 prints as 0a, giving 40 hex digits in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
