package com.syridex.core.activity;

/**
 * Sign-in. No code of it is in this program, which only starts it.
 */
public class LoginActivity extends BaseActivity {
}
