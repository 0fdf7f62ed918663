/*
 * Checks that ResultParser turns an evaluation XML result into sentences of words with float
 * scores, and that malformed input yields a result with no sentences.
 */
package com.syridex.core.evaluation.parser;

import com.syridex.core.evaluation.result.EvalResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {
    @Test
    public void readsEachSentencesWordScoresAndNothingFromABadResult() {
        // Two sentence elements, the first with two words and the second with one; each
        // total_score string becomes a float, so "4.50" reads as 4.5 and "1.25" as 1.25.
        EvalResult result = new ResultParser().parse("<xml_result><read_sentence><sentence>"
                + "<word content=\"Hi\" total_score=\"4.50\"/><word content=\"Tom\" total_score=\"1.25\"/></sentence>"
                + "<sentence><word content=\"Bye\" total_score=\"3.00\"/></sentence></read_sentence></xml_result>");
        assertEquals(2, result.sentences.size());
        assertEquals(2, result.sentences.get(0).words.size());
        assertEquals(4.5f, result.sentences.get(0).words.get(0).score, 0);
        assertEquals(1.25f, result.sentences.get(0).words.get(1).score, 0);
        assertEquals(3f, result.sentences.get(1).words.get(0).score, 0);

        // A cut-off tag is not valid XML, yet parse still returns a result whose sentence list
        // exists and is empty, so sentences.size() gives 0.
        assertEquals(0, new ResultParser().parse("<sentence").sentences.size());
    }
}
