/*
 * Forwards an event name to StatUtils.onEvent, which counts it with the analytics agent.
 */
package com.syridex.core.analytics;

import android.content.Context;

import com.syridex.core.stat.StatUtils;

/**
 * StatUtils.onEvent under its second name.
 */
public class EventTracker {
    public static void track(Context context, String event) {
        StatUtils.onEvent(context, event);
    }
}
