/*
 * Stand-in for AppsFlyer's properties store (AppsFlyer is not served): a plain key/value map.
 */
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {

    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();
    private final Map<String, String> values = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public synchronized String getString(String key) {
        return values.get(key);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }
}
