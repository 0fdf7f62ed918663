package com.syridex.lcx.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The story words island. No code of it is in this program, which only starts it.
 */
public class LCX_AudioActivity extends BaseActivity {
}
