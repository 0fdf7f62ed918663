/*
 * Prepares the process on start: it publishes the context to AppHolder and loads the settings. It
 * also holds the signed-in profile, which other code reads statically.
 */
package com.syridex.core;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class BaseApp extends Application {
    /**
     * The signed-in user; null for a guest.
     */
    public static Selfinfo selfinfo;
    /**
     * The app's settings, loaded from assets/config.json at start.
     */
    public static Config config;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, because SpUtils, ToastUtils and the other helpers read
        // AppHolder.context.
        AppHolder.context = this;
        try (Reader reader = new InputStreamReader(getAssets().open("config.json"), "UTF-8")) {
            config = new Gson().fromJson(reader, Config.class);
        } catch (IOException e) {
            // A missing or unreadable file leaves config null, so readers of config must allow for
            // null.
            Log.w("BaseApp", "config.json not loaded", e);
        }
    }

    public static boolean isLogin() {
        return selfinfo != null;
    }
}
