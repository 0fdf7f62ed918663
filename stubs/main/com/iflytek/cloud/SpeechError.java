package com.iflytek.cloud;

/**
 * Stand-in for the speech evaluation SDK (see SpeechEvaluator): why an evaluation failed.
 */
public class SpeechError extends Exception {
    public SpeechError(String message, Throwable cause) {
        super(message, cause);
    }
}
