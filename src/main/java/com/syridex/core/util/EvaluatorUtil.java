/*
 * Keeps one shared speech evaluator. It is null until init runs, and init needs AppHolder.context
 * to be set.
 */
package com.syridex.core.util;

import com.iflytek.cloud.SpeechEvaluator;
import com.syridex.core.AppHolder;

public class EvaluatorUtil {
    public static SpeechEvaluator evaluator;

    /**
     * Creates the evaluator for reading an English sentence.
     */
    public static void init() {
        evaluator = SpeechEvaluator.createEvaluator(AppHolder.context);
        evaluator.setParameter("language", "en_us");
        evaluator.setParameter("category", "read_sentence");
    }
}
