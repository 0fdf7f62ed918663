package com.syridex.games.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The games island. No code of it is in this program, which only starts it.
 */
public class GameMainActivity extends BaseActivity {
}
