package com.iflytek.cloud;

/**
 * Stand-in for the speech evaluation SDK (see SpeechEvaluator): a result in XML.
 */
public class EvaluatorResult {
    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
