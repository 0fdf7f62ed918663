package com.syridex.anime.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The cartoon island. No code of it is in this program, which only starts it.
 */
public class AnimeMenuActivity extends BaseActivity {
}
