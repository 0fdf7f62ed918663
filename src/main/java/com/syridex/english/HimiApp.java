/*
 * The application class. All start-up work comes from BaseApp.onCreate.
 */
package com.syridex.english;

import com.syridex.core.BaseApp;

public class HimiApp extends BaseApp {
}
