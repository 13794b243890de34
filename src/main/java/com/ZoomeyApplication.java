/*
 * Keeps a static reference to the running application and, at startup, fills the shared
 * ZoomeyConstant fields with the device IMEI and Android ID so other code can read them without a
 * Context.
 */
package com;

import android.app.Application;
import android.provider.Settings;

import com.dradenor.sdk.constant.ZoomeyConstant;
import com.dradenor.sdk.utils.LogUtil;
import com.dradenor.sdk.utils.SystemUtil;

public class ZoomeyApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static ZoomeyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        init();
    }

    /**
     * 获取实例
     */
    public static ZoomeyApplication getInstance() {
        return sInstance;
    }

    private void init() {
        ZoomeyConstant.imei = SystemUtil.getIMEI(this);
        LogUtil.e("ZoomeyApplication获取imei："+ZoomeyConstant.imei);
        ZoomeyConstant.androidID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
