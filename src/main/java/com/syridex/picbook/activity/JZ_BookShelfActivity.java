package com.syridex.picbook.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The guided reading books. No code of it is in this program, which only starts it.
 */
public class JZ_BookShelfActivity extends BaseActivity {
}
