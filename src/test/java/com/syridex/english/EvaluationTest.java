/*
 * Tests recording and scoring a sentence in DubbingActivity. A fake microphone feeds a tone of
 * chosen loudness, and record() taps record and then done and waits for the evaluator while
 * running the main looper. The tests check the score, word colouring, feedback sound and uploaded
 * score, the toast on failure, and how the close button and back press behave with and without a
 * task id.
 */
package com.syridex.english;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.util.EvaluatorUtil;
import com.syridex.core.util.FileUtil;
import com.syridex.server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EvaluationTest extends DubbingTestBase {
    /**
     * The device's microphone hears a tone of the given loudness, in real time.
     */
    private static void microphone(final short loudness) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples: the low byte first, then the high byte.
                // Pairs at offsets divisible by 4 get +loudness and the rest -loudness, so 4000
                // alternates 4000 and -4000 each sample and 0 gives silence.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short sample = (short) (i % 4 == 0 ? loudness : -loudness);
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                try {
                    // Sleeping 5 ms per read delivers data at a paced rate instead of as fast as
                    // the recorder asks.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupted read returns zero bytes.
                    return 0;
                }
                return size;
            }
        });
    }

    /**
     * Records the first row and returns its score once the result is in.
     */
    private static String record(DubbingActivity dubbing) throws InterruptedException {
        row(dubbing, 0).findViewById(R.id.btn_record).performClick();
        assertEquals(android.view.View.VISIBLE, row(dubbing, 0).findViewById(R.id.btn_done).getVisibility());
        assertTrue(EvaluatorUtil.evaluator.isEvaluating());
        // The recorder gathers audio in real time, so 100 ms of real sleep lets it take in some of
        // the tone before done is tapped.
        Thread.sleep(100);
        row(dubbing, 0).findViewById(R.id.btn_done).performClick();
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so results
        // posted back to it are delivered.
        for (int i = 0; i < 500 && EvaluatorUtil.evaluator.isEvaluating(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(EvaluatorUtil.evaluator.isEvaluating());
        return text(row(dubbing, 0), R.id.tv_score);
    }

    @Test
    public void recordingIsScoredColouredAnsweredAndUploaded() throws InterruptedException {
        ApiServer.Student student = server.signup(false);
        login(student);
        microphone((short) 4000);
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 0, -1);
        at(600);
        // A loud tone scores 100, and recording has stopped the page audio.
        assertEquals("100", record(dubbing));
        assertFalse(player(pageAudio).isPlaying());
        // A WAV header is 44 bytes, so a longer file holds recorded samples.
        assertTrue(new File(FileUtil.getRecordPath("1.wav")).length() > 44);
        Spanned words = (Spanned) ((TextView) row(dubbing, 0).findViewById(R.id.tv_en)).getText();
        assertEquals("Hi, Tom.", words.toString());
        // The sentence gets two colour spans, as many as it has words.
        assertEquals(2, words.getSpans(0, words.length(), ForegroundColorSpan.class).length);
        assertTrue(player("sound/wow.mp3").isPlaying());
        // The server now holds the score under sentence id 1.
        assertEquals(100, (int) student.quizScores.get(1));

        // Silence scores 0, plays the other feedback sound and overwrites the stored score.
        microphone((short) 0);
        assertEquals("0", record(dubbing));
        assertTrue(player("sound/bad.m4a").isPlaying());
        assertEquals(0, (int) student.quizScores.get(1));
    }

    @Test
    public void evaluatorErrorShowsAToast() throws InterruptedException {
        // A directory where the recording file should go makes writing it fail, which leads to the
        // evaluator's error.
        new File(FileUtil.getRecordPath("1.wav")).mkdirs();
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 0, -1);
        at(600);
        record(dubbing);
        assertEquals("评测失败，请再试一次...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedHomeworkMarksCloseAndOpensTheTaskScreen() throws InterruptedException {
        microphone((short) 4000);
        // Rows 2 to 12 already carry stored scores, so scoring row 1 under task id 5 finishes the
        // page and the close button shows the done image.
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 5, -1);
        at(600);
        record(dubbing);
        ImageView close = dubbing.findViewById(R.id.btn_close);
        assertEquals(R.drawable.dub_button_done, shadowOf(close.getDrawable()).getCreatedFromResId());
        // Close then opens TaskActivity and finishes the screen.
        close.performClick();
        assertEquals("TaskActivity", opened(dubbing));
        assertTrue(dubbing.isFinishing());
    }

    @Test
    public void unfinishedHomeworkAsksBeforeClosing() {
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 5, -1);
        // With sentence 1 unscored the homework is unfinished, so back asks first instead of
        // closing.
        dubbing.onBackPressed();
        assertFalse(dubbing.isFinishing());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(dubbing.getString(R.string.dubbing_tips), text(tips.getWindow().getDecorView(), R.id.tv_message));
        // Cancel dismisses the tip and keeps the screen; confirming after a second close finishes
        // it without opening TaskActivity.
        tips.findViewById(R.id.btn_cancel).performClick();
        assertFalse(tips.isShowing());
        assertFalse(dubbing.isFinishing());
        dubbing.findViewById(R.id.btn_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(dubbing.isFinishing());
        assertNull(opened(dubbing));
    }

    @Test
    public void withoutATaskCloseJustCloses() {
        // Task id 0: close finishes at once and shows no dialog.
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 0, -1);
        dubbing.findViewById(R.id.btn_close).performClick();
        assertTrue(dubbing.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
