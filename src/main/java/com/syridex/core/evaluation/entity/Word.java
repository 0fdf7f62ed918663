package com.syridex.core.evaluation.entity;

/**
 * One evaluated word, holding only its score.
 */
public class Word {
    /**
     * 0 to 5.
     */
    public float score;
}
