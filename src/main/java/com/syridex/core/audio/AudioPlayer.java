package com.syridex.core.audio;

/**
 * SoundManager under its second name.
 */
public class AudioPlayer extends SoundManager {
}
