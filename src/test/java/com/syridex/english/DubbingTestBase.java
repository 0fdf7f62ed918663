/*
 * Gives dubbing tests a temporary book folder with an empty page audio file, builds a two-page
 * RawBook from JSON, and opens DubbingActivity with it and the given dub type, task id and page
 * index. The opening time is kept so at() can wait relative to it; list, row and player look up
 * the sentence list, a row's view and SoundManager's player for a path.
 */
package com.syridex.english;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.RawBook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * A book of two pages: page 2 has twelve sentences (ids 1 to 12), each 1.5 s of the page audio from
 * 1 s on, all stored with 60 points but the first ("Hi, Tom."); page 3 has one sentence.
 */
public abstract class DubbingTestBase extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    String pageAudio;
    long openedAt;

    @Before
    public void makeBookFolder() throws IOException {
        // DSN pages play this file under OEBPS/audio in folder_path; it is empty and gets its 10 s
        // length from the media info set in AppTestBase.
        File audio = new File(folder.getRoot(), "OEBPS/audio");
        audio.mkdirs();
        pageAudio = new File(audio, "page.m4a").getAbsolutePath();
        new File(pageAudio).createNewFile();
    }

    DubbingActivity dubbing(int dubType, int taskId, int index) {
        StringBuilder page = new StringBuilder("{'id': 1, 'en': 'Hi, Tom.', 'cn': '你好，汤姆。', 'audio': {'begin': 1000, 'end': 2500}}");
        for (int i = 2; i <= 12; i++) {
            // Sentence i covers i*1500-500 to i*1500+1000 ms; i = 2 gives 2500 to 4000, right
            // after sentence 1's 1000 to 2500.
            page.append(String.format(",{'id': %d, 'en': 'Line %d.', 'cn': '第%d句', 'score': 60, 'audio': {'begin': %d, 'end': %d}}",
                    i, i, i, i * 1500 - 500, i * 1500 + 1000));
        }
        // Gson's fromJson on a string parses leniently, so the single-quoted keys and values are
        // read.
        RawBook book = new Gson().fromJson("{'quiz_data': [{'page_num': 2, 'audio_url': 'http://localhost/page2.mp3', "
                + "'page_quiz': [" + page + "]}, {'page_num': 3, 'page_quiz': [{'id': 9, 'en': 'End.', 'audio': {'end': 900}}]}]}", RawBook.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DubbingActivity.class).putExtra("rawbook", book)
                .putExtra("dub_type", dubType).putExtra("task_id", taskId).putExtra("index", index)
                .putExtra("folder_path", folder.getRoot().getAbsolutePath());
        // visible() attaches the window, so the RecyclerView lays out rows and findViewByPosition
        // can return them.
        DubbingActivity dubbing = Robolectric.buildActivity(DubbingActivity.class, intent).setup().visible().get();
        openedAt = SystemClock.uptimeMillis();
        return dubbing;
    }

    /**
     * Lets the clock run until ms after the screen opened.
     */
    void at(long ms) {
        // Takes a time since opening, not a duration: right after opening, at(500) idles about 500
        // ms, but following at(350) it idles only the remaining 150.
        idle(openedAt + ms - SystemClock.uptimeMillis());
    }

    static RecyclerView list(DubbingActivity dubbing) {
        return dubbing.findViewById(R.id.sentence_list);
    }

    static View row(DubbingActivity dubbing, int position) {
        return list(dubbing).getLayoutManager().findViewByPosition(position);
    }

    /**
     * The tests read playback state from the player SoundManager returns for the path.
     */
    static MediaPlayer player(String path) {
        return SoundManager.getInstance().preload(path);
    }
}
