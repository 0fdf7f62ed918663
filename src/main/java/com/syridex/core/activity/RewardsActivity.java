package com.syridex.core.activity;

/**
 * The student's rewards. No code of it is in this program, which only starts it.
 */
public class RewardsActivity extends BaseActivity {
}
