/*
 * Looks up a string resource through the application context held in AppHolder.
 */
package com.syridex.common.util;

import com.syridex.core.AppHolder;

public class ResUtil {
    public static String getString(int id) {
        return AppHolder.context.getString(id);
    }
}
