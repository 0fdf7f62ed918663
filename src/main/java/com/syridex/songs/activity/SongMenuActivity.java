package com.syridex.songs.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The songs island. No code of it is in this program, which only starts it.
 */
public class SongMenuActivity extends BaseActivity {
}
