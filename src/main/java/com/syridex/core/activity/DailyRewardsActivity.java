package com.syridex.core.activity;

/**
 * The daily check-in rewards. No code of it is in this program, which only starts it.
 */
public class DailyRewardsActivity extends BaseActivity {
}
