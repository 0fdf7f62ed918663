/*
 * Reads and writes string and boolean settings in the private "sp" preferences file. Each call
 * fetches the file through AppHolder.context, so it needs BaseApp.onCreate to have run first.
 */
package com.syridex.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.syridex.core.AppHolder;

/**
 * The app's stored settings.
 */
public class SpUtils {
    private static SpUtils instance;

    public static synchronized SpUtils getInstance() {
        if (instance == null) {
            instance = new SpUtils();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppHolder.context.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        // apply() saves in the background. A get made right after sees the new value, because the
        // in-memory copy is updated at once.
        prefs().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
