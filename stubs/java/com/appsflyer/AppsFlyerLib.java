/*
 * Stand-in for the AppsFlyer attribution SDK (not served): nothing is sent anywhere. It keeps
 * the device ids and customer id it is given, makes its own install UID once (kept in the app's
 * preferences), and keeps and logs every tracked event so that they can be read back.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer(stand-in)";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One tracked event: its name and values. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setImeiData(String imei) {
        AppsFlyerProperties.getInstance().set("imei", imei);
    }

    public void setAndroidIdData(String androidId) {
        AppsFlyerProperties.getInstance().set("androidId", androidId);
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set("customerUserId", id);
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void startTracking(Application application, String key) {
        Log.i(TAG, "tracking started with key " + key + ", uid " + getAppsFlyerUID(application));
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-stand-in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public synchronized void trackEvent(Context context, String name, Map<String, Object> values) {
        events.add(new Event(name, values == null ? new HashMap<String, Object>() : new HashMap<>(values)));
        if (debugLog) {
            Log.i(TAG, "event " + name + " " + values);
        }
    }

    /** The events tracked so far, oldest first. */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
