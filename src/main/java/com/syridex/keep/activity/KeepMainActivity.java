package com.syridex.keep.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The keep plan. No code of it is in this program, which only starts it.
 */
public class KeepMainActivity extends BaseActivity {
}
