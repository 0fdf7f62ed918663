/*
 * Walks the app's screens under Robolectric, with a local ApiServer answering the app's requests
 * and every media file reporting a 10 s length. Each pass builds one activity from the current
 * intent and lets three seconds of main-looper time pass. It then prints the visible texts of the
 * activity's window and of any dialog still showing, and takes the next activity that screen
 * started. The server is stopped however the walk ends.
 */
package com.syridex.english;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.bean.RawBook;
import com.syridex.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on this machine: runs the API stand-in, boots the app under Robolectric as
 * Android would (the manifest's application, then its launcher activity), follows each activity
 * that is started and prints each screen's activity and texts. Given -Dbook=RawBook.json it opens
 * the dubbing screen instead, with the extras folder_path (-Dfolder), dub_type, task_id and index.
 * Run: mvn -q test -Dtest=StartApp [-Dbook=... -Dfolder=... -Ddub_type=0 -Dtask_id=0 -Dindex=-1]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The constructor already binds port 8765 and starts serving, so it sits outside the try:
        // if the port is taken, it throws before any app code runs.
        ApiServer server = new ApiServer();
        // The device's part: every sound lasts 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Gives the launcher activity's intent, or null when there is none, in which case the
            // loop shows no screen.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String book = System.getProperty("book");
            if (book != null) {
                try (Reader reader = new FileReader(book)) {
                    // Integer.getInteger falls back to the given default when a property is
                    // missing or is not a number, so a bare -Dbook opens dubbing with
                    // DUB_TYPE_DSN, task 0 and index -1; folder_path is null without -Dfolder.
                    intent = new Intent(app, DubbingActivity.class)
                            .putExtra("rawbook", new Gson().fromJson(reader, RawBook.class))
                            .putExtra("folder_path", System.getProperty("folder"))
                            .putExtra("dub_type", Integer.getInteger("dub_type", DubbingActivity.DUB_TYPE_DSN))
                            .putExtra("task_id", Integer.getInteger("task_id", 0))
                            .putExtra("index", Integer.getInteger("index", -1));
                }
            }
            while (intent != null) {
                @SuppressWarnings("unchecked")
                Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() takes the activity through create, start, postCreate and resume, and
                // visible() attaches its window so the decor view has children to print.
                Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
                // Three seconds of the clock pass, while the answers of the server arrive.
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    // The real 20 ms pause on each step, 600 ms in all, gives server replies on
                    // other threads time to be posted before the next idle runs them.
                    Thread.sleep(20);
                }
                System.out.println("== " + screen.getSimpleName());
                print(activity.getWindow().getDecorView());
                // The latest dialog may belong to an earlier screen, so it is printed only while
                // it is still showing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("== dialog " + dialog.getClass().getSimpleName());
                    print(dialog.getWindow().getDecorView());
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Prints every non-empty text depth first, including buttons and edit fields because they are
     * TextViews; a view that is not VISIBLE hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
