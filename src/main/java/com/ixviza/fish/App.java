/*
 * Application subclass that, after ZoomeyApplication's own startup, sets up AppsFlyer tracking and
 * then Facebook app events. AppsFlyer receives the IMEI and Android ID from ZoomeyConstant only
 * when those strings are non-empty, and it then starts tracking with debug logging on.
 */
package com.ixviza.fish;

import android.text.TextUtils;

import com.ZoomeyApplication;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dradenor.sdk.constant.ZoomeyConstant;

public class App extends ZoomeyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initAppsFlyer();
        initFacebook();
    }

    private void initFacebook(){
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The Facebook app id comes from the facebooke_appid string resource.
        AppEventsLogger.activateApp(this, this.getResources().getString(R.string.facebooke_appid));
    }

    private void initAppsFlyer(){
        if (!TextUtils.isEmpty(ZoomeyConstant.imei)) {
            AppsFlyerLib.getInstance().setImeiData(ZoomeyConstant.imei);
        }

        if (!TextUtils.isEmpty(ZoomeyConstant.androidID)) {
            AppsFlyerLib.getInstance().setAndroidIdData(ZoomeyConstant.androidID);
        }
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
    }
}
