package com.syridex.core.activity;

/**
 * The diamond store. No code of it is in this program, which only starts it.
 */
public class ProductsActivity extends BaseActivity {
}
