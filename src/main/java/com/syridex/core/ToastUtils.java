/*
 * Shows a short toast through the application context, so the caller needs no activity.
 */
package com.syridex.core;

import android.widget.Toast;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(AppHolder.context, text, Toast.LENGTH_SHORT).show();
    }
}
