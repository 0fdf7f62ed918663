package com.syridex.picbook.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The disneyland picture books. No code of it is in this program, which only starts it.
 */
public class DSN_BookShelfActivity extends BaseActivity {
}
