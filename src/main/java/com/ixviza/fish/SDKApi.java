package com.ixviza.fish;

import android.app.Activity;

import com.dradenor.sdk.bean.InitParam;
import com.facebook.CallbackManager;

/**
 * What the game hands to the SDK: its init parameters and the Facebook callback manager that
 * GameActivity passes its activity results to.
 */
public class SDKApi {

    private static InitParam sParam;
    private static CallbackManager sCallbackManager;

    public static void init(Activity activity) {
        sParam = new InitParam();
        sParam.showOtherLogin = true;
        sCallbackManager = CallbackManager.Factory.create();
    }

    public static InitParam getParam() {
        return sParam;
    }

    public static CallbackManager getCallbackManager() {
        return sCallbackManager;
    }
}
