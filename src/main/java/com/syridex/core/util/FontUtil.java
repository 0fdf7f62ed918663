/*
 * Loads the bundled bold font from the assets every time it is called.
 */
package com.syridex.core.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtil {
    /**
     * The app's font, from assets/fonts.
     */
    public static Typeface getTypeface(AssetManager assets) {
        return Typeface.createFromAsset(assets, "fonts/DejaVuSans-Bold.ttf");
    }
}
