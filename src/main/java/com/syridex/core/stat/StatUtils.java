/*
 * Passes user-action counts to MobclickAgent. The second overload attaches key-value attributes to
 * the event.
 */
package com.syridex.core.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Counts the user's actions with the analytics agent.
 */
public class StatUtils {
    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        MobclickAgent.onEvent(context, event, params);
    }
}
