/*
 * Tests how DubbingActivity plays a book's sentences. DSN opens in landscape and BS in portrait;
 * shortly after opening, the first sentence's segment of the page audio plays and stops at the
 * segment's end. A tapped lower row scrolls to the top and plays its own segment, a sound tap on
 * the playing row is ignored until its segment ends, and the user's recording plays, pauses and
 * resumes. Times are measured with at() from the moment the screen opened, against the fixed 10 s
 * audio.
 */
package com.syridex.english;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.util.FileUtil;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.*;

public class DubbingTest extends DubbingTestBase {
    @Test
    public void dsnOpensThePageAndPlaysTheFirstSentencesSegment() {
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 0, -1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, dubbing.getRequestedOrientation());
        // Index -1 lists all twelve sentences of page 2, so the first row reads 1/12.
        assertEquals("1/12", text(row(dubbing, 0), R.id.tv_index));
        assertEquals("Hi, Tom.", text(row(dubbing, 0), R.id.tv_en));
        assertTrue(text(row(dubbing, 0), R.id.tv_cn).startsWith("你好，汤姆。"));
        // Playback has not begun 350 ms after opening but has by 500 ms.
        at(350);
        assertFalse(player(pageAudio).isPlaying());
        at(500);
        assertTrue(player(pageAudio).isPlaying());
        assertEquals(View.VISIBLE, row(dubbing, 0).findViewById(R.id.operate_layout).getVisibility());
        // The segment starts at 1000 ms, so the position minus 1000 is how much has played; it
        // must be under 150 ms when checked at 500.
        int played = player(pageAudio).getCurrentPosition() - 1000;
        assertTrue(played >= 0 && played < 150);
        // The segment lasts 1500 ms. If played is 50, idling 1400 brings it to 1450 and it still
        // plays; 100 ms more passes 1500 and it has stopped, well before the file's 10 s end.
        idle(1450 - played);
        assertTrue(player(pageAudio).isPlaying());
        idle(100);
        assertFalse(player(pageAudio).isPlaying());

        // Index 3 opens page 3, whose single sentence gives 1/1.
        assertEquals("1/1", text(row(dubbing(DubbingActivity.DUB_TYPE_DSN, 0, 3), 0), R.id.tv_index));
    }

    @Test
    public void tappingALowerRowScrollsItToTheTopAndPlaysItsSegment() {
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 0, -1);
        // By 2100 ms the first segment is over, so the tap below starts a new one.
        at(2100);
        LinearLayoutManager layout = (LinearLayoutManager) list(dubbing).getLayoutManager();
        int last = layout.findLastVisibleItemPosition();
        assertTrue(last > 1);
        row(dubbing, last).performClick();
        idle(1000);
        assertEquals(last, layout.findFirstVisibleItemPosition());
        assertEquals(0, row(dubbing, last).getTop());
        assertTrue(player(pageAudio).isPlaying());
        int position = player(pageAudio).getCurrentPosition();
        // Row n holds sentence n+1, whose segment runs from 1500n+1000 to 1500n+2500; for last = 3
        // the position must fall between 5500 and 7000.
        assertTrue(position > 1000 + 1500 * last && position < 2500 + 1500 * last);

        // The list is dragged back to its start before the row's scroll runs: the row is aligned
        // once the list has moved to it.
        int next = layout.findLastVisibleItemPosition();
        row(dubbing, next).performClick();
        list(dubbing).scrollToPosition(0);
        idle(1000);
        assertEquals(next, layout.findFirstVisibleItemPosition());
        assertEquals(0, row(dubbing, next).getTop());
    }

    @Test
    public void soundTapOnThePlayingRowIsIgnoredUntilItsSegmentEnds() {
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 0, -1);
        // At 700 ms the first segment is playing; idle(0) moves no time, so an unchanged position
        // shows the tap neither restarted nor moved playback.
        at(700);
        int position = player(pageAudio).getCurrentPosition();
        row(dubbing, 0).findViewById(R.id.btn_sound).performClick();
        idle(0);
        assertEquals(position, player(pageAudio).getCurrentPosition());
        at(2100);
        // Once the segment has ended, the same tap plays it again from its begin, 1000 ms.
        row(dubbing, 0).findViewById(R.id.btn_sound).performClick();
        idle(0);
        assertTrue(player(pageAudio).isPlaying());
        assertEquals(1000, player(pageAudio).getCurrentPosition());
    }

    @Test
    public void bsWithoutATaskOpensPortraitAndPlaysThePagesAudioUrl() {
        // Task id 0 with BS and index 2 plays page 2's audio_url instead of the local page file.
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_BS, 0, 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, dubbing.getRequestedOrientation());
        at(500);
        MediaPlayer page = player("http://localhost/page2.mp3");
        assertTrue(page.isPlaying());
        assertTrue(page.getCurrentPosition() >= 1000);
        // Playback began near 500 ms at position 1000, so by 2100 ms the 1500 ms segment has run
        // out.
        at(2100);
        assertFalse(page.isPlaying());
    }

    @Test
    public void ownRecordingPlaysPausesAndResumes() throws IOException {
        // Recordings are named by sentence id, so 1.wav belongs to the first row; an empty file is
        // enough to show its play button.
        String recording = FileUtil.getRecordPath("1.wav");
        new File(recording).createNewFile();
        DubbingActivity dubbing = dubbing(DubbingActivity.DUB_TYPE_DSN, 0, -1);
        at(2100);
        View play = row(dubbing, 0).findViewById(R.id.btn_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(player(recording).isPlaying());
        play.performClick();
        assertFalse(player(recording).isPlaying());
        play.performClick();
        assertTrue(player(recording).isPlaying());

        // Rows without a recording that get this row's view back show no score or play button.
        int height = row(dubbing, 0).getHeight();
        // Scrolling two rows' height six times recycles the first row's view into rows without a
        // recording, so binding must hide their score and play button each time.
        for (int step = 0; step < 6; step++) {
            list(dubbing).scrollBy(0, 2 * height);
            for (int i = 0; i < list(dubbing).getChildCount(); i++) {
                View child = list(dubbing).getChildAt(i);
                assertEquals(View.GONE, child.findViewById(R.id.tv_score).getVisibility());
                assertEquals(View.GONE, child.findViewById(R.id.btn_play).getVisibility());
            }
        }
    }
}
