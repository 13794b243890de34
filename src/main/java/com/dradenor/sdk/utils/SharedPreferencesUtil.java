/*
 * Wraps Android SharedPreferences in two ways. Static saveData and getData work on one app-wide
 * file named by OVERSEASSDK_SETTING, opened through ZoomeyApplication. Instance methods read or
 * write a string in any named file. getSharedPreferences opens that file once but replaces the
 * shared static editor on every call, which is why saveData and clear call it first. Values are
 * dispatched by the runtime class name of the value or the default.
 */
package com.dradenor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ZoomeyApplication;

public class SharedPreferencesUtil {

    private static final String OVERSEASSDK_SETTING = "overseasdk_settting";
    private static SharedPreferences sSharedPreferences = null;
    /**
     * Reassigned by each getSharedPreferences call, so it is only meaningful right after one.
     */
    private static SharedPreferences.Editor editor = null;


    private static synchronized SharedPreferences getSharedPreferences() {
        if (null == sSharedPreferences) {
            sSharedPreferences = ZoomeyApplication.getInstance().getSharedPreferences(OVERSEASSDK_SETTING, Context.MODE_PRIVATE);
        }
        editor = sSharedPreferences.edit();
        return sSharedPreferences;
    }

    public static SharedPreferencesUtil sharePreferenceTool;

    /**
     * Lazily creates the single instance without locking; the instance methods keep no state of
     * their own.
     */
    public static SharedPreferencesUtil getSPTool() {
        if (sharePreferenceTool == null) {
            sharePreferenceTool = new SharedPreferencesUtil();
        }
        return sharePreferenceTool;
    }

    public static void saveData(String key, Object value) {
        // makes sure the editor exists
        getSharedPreferences();
        // Uses the boxed type's simple name. A value of any other type, such as Double, matches no
        // case, so the commit writes nothing new; a null value throws NullPointerException here.
        String type = value.getClass().getSimpleName();
        switch (type) {
            case "Boolean":
                editor.putBoolean(key, (Boolean) value);
                break;
            case "Integer":
                editor.putInt(key, (Integer) value);
                break;
            case "Float":
                editor.putFloat(key, (float) value);
                break;
            case "Long":
                editor.putLong(key, (long) value);
                break;
            case "String":
                editor.putString(key, (String) value);
                break;
            default:
                break;
        }

        // commit writes synchronously and blocks until the file is saved.
        editor.commit();
    }

    public static Object getData(String key, Object defaultObject) {
        // The default's type picks the getter: getData("count", 0) autoboxes 0 to Integer and
        // returns getInt's result, while an unknown type returns the default without reading.
        String type = defaultObject.getClass().getSimpleName();
        Object result;
        switch (type) {
            case "Boolean":
                result = getSharedPreferences().getBoolean(key, (Boolean) defaultObject);
                break;
            case "Integer":
                result = getSharedPreferences().getInt(key, (Integer) defaultObject);

                break;
            case "Float":
                result = getSharedPreferences().getFloat(key, (Float) defaultObject);

                break;
            case "Long":
                result = getSharedPreferences().getLong(key, (Long) defaultObject);
                break;
            case "String":
                result = getSharedPreferences().getString(key, (String) defaultObject);
                break;
            default:
                result = defaultObject;
                break;
        }
        return result;
    }


    public void clear() {
        getSharedPreferences();
        editor.clear();
        editor.commit();
    }

    public String getStringKey(String file,String key, Context context) {
        SharedPreferences msettings = context.getSharedPreferences(file, 0);
        // An absent key reads as an empty string, which GaidTool tests with TextUtils.isEmpty.
        String ret = msettings.getString(key, "");
        return ret;
    }

    public void saveStringFile(String file,String key, String value, Context context) {
        SharedPreferences msettings = context.getSharedPreferences(file, 0);
        // Mode 0 is Context.MODE_PRIVATE, and the write is committed synchronously.
        msettings.edit().putString(key, value).commit();


    }



}
