/*
 * Holds the sentences in the order the evaluator's XML lists them.
 */
package com.syridex.core.evaluation.result;

import com.syridex.core.evaluation.entity.Sentence;

import java.util.ArrayList;

public class EvalResult {
    public ArrayList<Sentence> sentences = new ArrayList<>();
}
