package com.syridex.core.util;

/**
 * ImageUtils under its second name.
 */
public class ImageUtil extends ImageUtils {
}
