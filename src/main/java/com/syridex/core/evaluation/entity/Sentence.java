/*
 * One evaluated sentence, holding its words in document order.
 */
package com.syridex.core.evaluation.entity;

import java.util.ArrayList;

public class Sentence {
    public ArrayList<Word> words = new ArrayList<>();
}
