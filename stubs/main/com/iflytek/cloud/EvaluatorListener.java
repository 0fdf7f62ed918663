package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the speech evaluation SDK (see SpeechEvaluator): what the evaluator reports.
 */
public interface EvaluatorListener {
    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onVolumeChanged(int volume, byte[] data);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
