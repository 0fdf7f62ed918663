/*
 * Keeps a static reference to the application context, which BaseApp.onCreate sets and utilities
 * read.
 */
package com.syridex.core;

import android.content.Context;

/**
 * The application context, set when the application starts.
 */
public class AppHolder {
    public static Context context;
}
