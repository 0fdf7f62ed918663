package com.syridex.core.activity;

/**
 * Chat with Himi. No code of it is in this program, which only starts it.
 */
public class ChatActivity extends BaseActivity {
}
