/*
 * Base for the app's Robolectric screen tests. Before each test it clears the signed-in profile,
 * starts a fresh ApiServer, runs RxJava io work on the calling thread and gives every media source
 * a fixed length; afterwards it stops the server, undoes the scheduler hook and releases sounds.
 * Its static helpers advance the main looper's fake clock, sign a server student in by copying it
 * into BaseApp.selfinfo, open the home screen, click a view and report which activity that
 * started, read a TextView's text, and search log items under one fixed tag.
 */
package com.syridex.english;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.core.BaseApp;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.Selfinfo;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs with the API stand-in up and the app's requests made at once; every sound lasts
 * 10 s (the device's part).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        // Clearing the static profile first keeps a student signed in by an earlier test from
        // leaking into this one.
        BaseApp.selfinfo = null;
        server = new ApiServer();
        // Trampoline runs each io task on the subscribing thread, so a request has finished by the
        // time the call that made it returns and the test can assert at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // MediaInfo takes a duration of 10000 ms and a prepare delay of 0 ms, so every player is
        // ready at once and is 10 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
        // Resetting the plugins removes the trampoline hook, and releasing the SoundManager
        // singleton drops its players so no state carries into the next test.
        RxJavaPlugins.reset();
        SoundManager.getInstance().release();
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void login(ApiServer.Student student) {
        // Round-tripping through JSON copies the fields with matching names into a new Selfinfo,
        // so later changes to the student object do not reach BaseApp.selfinfo.
        BaseApp.selfinfo = new Gson().fromJson(new Gson().toJson(student), Selfinfo.class);
    }

    static HimiMainActivity home(boolean askIdentity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HimiMainActivity.class)
                .putExtra("extra_show_choose_identity", askIdentity);
        HimiMainActivity home = Robolectric.buildActivity(HimiMainActivity.class, intent).setup().get();
        // idle(0) runs tasks already posted to the main looper during setup, such as request
        // callbacks, without moving the clock.
        idle(0);
        return home;
    }

    /**
     * The simple class name of the activity started since the last call, or null.
     */
    static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call returns null until another
        // start; the regex strips the package, turning a full name ending in .LoginActivity into
        // LoginActivity.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
        return opened(activity);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean logged(String message) {
        // The message must match exactly, parameters included, as with the keep_guide_click event
        // and its map.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
