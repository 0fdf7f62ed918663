package com.syridex.phonics.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The phonics island. No code of it is in this program, which only starts it.
 */
public class PhonicsMenuActivity extends BaseActivity {
}
