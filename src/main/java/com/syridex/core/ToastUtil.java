package com.syridex.core;

/**
 * ToastUtils under its second name.
 */
public class ToastUtil extends ToastUtils {
}
