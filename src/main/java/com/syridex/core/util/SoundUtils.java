/*
 * Plays a sound once, without looping, through the shared SoundManager.
 */
package com.syridex.core.util;

import com.syridex.core.audio.SoundManager;

public class SoundUtils {
    /**
     * Plays the path once through SoundManager.
     */
    public static void play(String path) {
        SoundManager.getInstance().play(path, false);
    }
}
