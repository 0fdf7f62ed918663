package com.syridex.core.activity;

/**
 * The student's settings. No code of it is in this program, which only starts it.
 */
public class SettingsActivity extends BaseActivity {
}
