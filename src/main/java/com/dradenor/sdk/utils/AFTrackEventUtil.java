/*
 * Builds a map for each event and sends install, activation, registration, login and level events
 * to AppsFlyer. Each map carries a fresh UUIDS value under tag. Every event except install goes
 * through the Map overload of TrackEventUtil.trackEventApp, which sends to AppsFlyer only.
 */
package com.dradenor.sdk.utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.dradenor.sdk.constant.AfTrackEventConstant;

import java.util.HashMap;
import java.util.Map;

public class AFTrackEventUtil {



    public static void sendInstallEventByAf(Context context) {
        // The install map repeats the event name under af_success, and the event goes to AppsFlyer
        // directly rather than through TrackEventUtil.
        Map<String, Object> val = new HashMap<>();
        val.put("af_success", AfTrackEventConstant.AF_INSTALL);
        val.put("tag", UUIDS.getUUID());
        LogUtil.e("sendInstallEvent val: " + val.toString());
        AppsFlyerLib.getInstance().trackEvent(context, AfTrackEventConstant.AF_INSTALL, val);

    }




    /**
     * 发送激活事件
     */
    public static void sendActiveEvent(Context context){
        Map<String, Object> eventValue = new HashMap<>();
        LogUtil.e("sendActiveEvent",eventValue.toString());
        eventValue.put("tag", UUIDS.getUUID());
        TrackEventUtil.trackEventApp(context, AfTrackEventConstant.AF_ACTIVE,eventValue);
    }


    /**
     * 发送注册事件
     */
    public static void sendRegisterEvent(Context context,long  userid){
        Map<String, Object> eventValue = new HashMap<>();
        // userId is stored as a long here but as an int in sendLogin, so the value's type differs
        // between the two events.
        eventValue.put("userId",userid);
        eventValue.put("tag", UUIDS.getUUID());
        TrackEventUtil.trackEventApp(context, AfTrackEventConstant.AF_COMPLETE_REGISTRATION,eventValue);
    }


    /**
     * 发送登录事件
     */
    public static void  sendLogin(Context context,int userId){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userId",userId);
        eventValue.put("tag", UUIDS.getUUID());
        TrackEventUtil.trackEventApp(context, AfTrackEventConstant.AF_LOGIN, eventValue);

    }

    public static void sendLevelEvent(Context context,int level){
        Map<String,Object> eventValue = new HashMap<>();
        // The level number goes under AppsFlyer's af_level key.
        eventValue.put("af_level",level);
        eventValue.put("tag", UUIDS.getUUID());
        TrackEventUtil.trackEventApp(context,AfTrackEventConstant.AF_LEVEL_ACHIEVED,eventValue);

    }


}
