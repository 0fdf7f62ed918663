package com.syridex.core.activity;

/**
 * A homework task (extra task_id). No code of it is in this program, which only starts it.
 */
public class TaskActivity extends BaseActivity {
}
