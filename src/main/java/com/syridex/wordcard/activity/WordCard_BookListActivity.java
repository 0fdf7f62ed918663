package com.syridex.wordcard.activity;

import com.syridex.core.activity.BaseActivity;

/**
 * The words island. No code of it is in this program, which only starts it.
 */
public class WordCard_BookListActivity extends BaseActivity {
}
