package com.syridex.core.prefs;

import com.syridex.common.storage.SpUtils;

/**
 * SpUtils under its second name.
 */
public class UserPrefs extends SpUtils {
}
