/*
 * Turns the evaluator's XML into an EvalResult by walking start tags in order. Each sentence tag
 * opens a new Sentence, and each word tag adds a scored Word to the latest one.
 */
package com.syridex.core.evaluation.parser;

import android.util.Log;
import android.util.Xml;

import com.syridex.core.evaluation.entity.Sentence;
import com.syridex.core.evaluation.entity.Word;
import com.syridex.core.evaluation.result.EvalResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the evaluator's XML result: each sentence element with the total_score (0 to 5) of each
 * word element inside it.
 */
public class ResultParser {
    public EvalResult parse(String xml) {
        EvalResult result = new EvalResult();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Only START_TAG events count, so nesting depth and end tags are ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("sentence".equals(parser.getName())) {
                    result.sentences.add(new Sentence());
                } else if ("word".equals(parser.getName()) && !result.sentences.isEmpty()) {
                    Word word = new Word();
                    word.score = Float.parseFloat(parser.getAttributeValue(null, "total_score"));
                    // Example: <sentence><word total_score="3.5"/><word
                    // total_score="4"/></sentence> gives one sentence with scores 3.5 and 4.
                    result.sentences.get(result.sentences.size() - 1).words.add(word);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML is logged, and whatever was parsed before the error is still returned.
            Log.w("ResultParser", "bad result: " + xml, e);
        }
        return result;
    }
}
