package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's agent (a service that is not rebuilt here): it logs what
 * it is given under the tag MobclickAgent.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Calls only write a log line here; the real agent records these calls and uploads them for
     * analytics.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
