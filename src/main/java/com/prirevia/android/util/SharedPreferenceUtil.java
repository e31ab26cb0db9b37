/*
 * Stores and reads typed values in the app's default SharedPreferences, choosing the typed getter
 * or setter from the runtime type of the value or default passed in. The string constants are the
 * keys shared with the rest of the app, such as the persisted user id that Utils.getUUID reads and
 * creates.
 */
package com.prirevia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceUtil {

    public static final String SP_DEVICE_TOKEN = "sp_device_token";
    public static final String SP_UUID = "user_id";

    public static final String GEOLOG_NEW = "geolog_new";
    public static final String GEOPUSH_ITEMS = "geopush_items";
    public static final String BEACON_ITEM = "beacon_into_items";

    public static final String IS_VIEW_TUTO = "is_view_tuto";
    public static final String IS_VIEW_SCAN_TUTO = "is_view_scan_tuto";
    public static final String IS_VIEW_MAIN = "is_view_main";

    public static final String PROFILE_COUNT = "profile_count";


    private SharedPreferences mPref;

    public SharedPreferenceUtil(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only String, Integer, Float, Boolean and Long are written; null or any other type writes
     * nothing, yet commit still runs.
     */
    public <T> void set(String key, T val) {
        SharedPreferences.Editor editor = mPref.edit();

        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        }

        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    /**
     * The default's type picks the getter, e.g. get(IS_VIEW_TUTO, false) reads a boolean; a null
     * or unsupported default returns null. Reading a key stored under a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public <T> T get(String key, T defVal) {
        T t = null;

        if (defVal instanceof String) {
            t = (T) mPref.getString(key, (String) defVal);
        } else if (defVal instanceof Integer) {
            t = (T) Integer.valueOf(mPref.getInt(key, (Integer) defVal));
        } else if (defVal instanceof Float) {
            t = (T) Float.valueOf(mPref.getFloat(key, (Float) defVal));
        } else if (defVal instanceof Boolean) {
            t = (T) Boolean.valueOf(mPref.getBoolean(key, (Boolean) defVal));
        } else if (defVal instanceof Long) {
            t = (T) Long.valueOf(mPref.getLong(key, (Long) defVal));
        }

        return t;
    }
}
