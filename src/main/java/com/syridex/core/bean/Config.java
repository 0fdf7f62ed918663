package com.syridex.core.bean;

import java.util.List;

/**
 * The app's settings (assets/config.json).
 */
public class Config {
    /**
     * The lines Himi says in the home screen's chat hint.
     */
    public List<String> interactive_text;
}
