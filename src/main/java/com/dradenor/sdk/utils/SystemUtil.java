package com.dradenor.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SystemUtil {

    /**
     * The device's IMEI, or null when it can't be read (no READ_PHONE_STATE, or a system that
     * gives it to no app).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            LogUtil.e("getIMEI: " + e);
            return null;
        }
    }
}
