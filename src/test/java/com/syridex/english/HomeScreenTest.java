/*
 * Tests HimiMainActivity's header, bus events and navigation. Stars, diamonds and photo come from
 * BaseApp.selfinfo and are redrawn when RxBus events are posted, until the screen is destroyed.
 * The chat hint shows one of the configured lines and hides after 15 s, the main sound follows
 * resume and pause, and back needs a second press within a second. Islands and header buttons open
 * their screens, and some targets depend on whether a student is signed in or auto-signed-up.
 */
package com.syridex.english;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.BaseApp;
import com.syridex.core.audio.SoundManager;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.rx.RxBus;
import com.syridex.rx.event.AvatarChangedEvent;
import com.syridex.rx.event.DiamondsChangedEvent;
import com.syridex.rx.event.LogoutEvent;
import com.syridex.rx.event.RewardsClaimedEvent;
import com.syridex.rx.event.StarsChangedEvent;
import com.syridex.rx.event.UserInfoChangedEvent;
import com.syridex.server.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class HomeScreenTest extends AppTestBase {
    /**
     * Only a decoded bitmap counts as a photo; any other drawable, or none, does not.
     */
    private static boolean showsPhoto(HimiMainActivity home) {
        return ((ImageView) home.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void headerShowsTheStudentOrTheGuest() {
        ApiServer.Student student = server.signup(false);
        student.stars = 12;
        student.diamonds = 3;
        login(student);
        HimiMainActivity home = home(false);
        assertEquals("12", text(home, R.id.tv_gold));
        assertEquals("3", text(home, R.id.tv_diamond));
        assertTrue(showsPhoto(home));

        BaseApp.selfinfo = null;
        // Clearing the log first makes the first ImageUtils item belong to the guest screen.
        ShadowLog.clear();
        HimiMainActivity guest = home(false);
        assertEquals("0/0", text(guest, R.id.btn_keep));
        assertFalse(showsPhoto(guest));
        assertTrue(ShadowLog.getLogsForTag("ImageUtils").get(0).msg.contains("img.cdn.example"));
    }

    @Test
    public void busEventsChangeTheHeaderUntilTheScreenIsDestroyed() {
        login(server.signup(false));
        ActivityController<HimiMainActivity> controller = Robolectric.buildActivity(HimiMainActivity.class).setup();
        idle(0);
        HimiMainActivity home = controller.get();
        // Each event makes the screen reread BaseApp.selfinfo, so the test changes the profile
        // first and then posts.
        BaseApp.selfinfo.stars = 7;
        RxBus.getInstance().post(new StarsChangedEvent());
        assertEquals("7", text(home, R.id.tv_gold));
        BaseApp.selfinfo.diamonds = 9;
        RxBus.getInstance().post(new DiamondsChangedEvent());
        assertEquals("9", text(home, R.id.tv_diamond));
        BaseApp.selfinfo.stars = 1;
        BaseApp.selfinfo.diamonds = 2;
        RxBus.getInstance().post(new UserInfoChangedEvent());
        assertEquals("1", text(home, R.id.tv_gold));
        assertEquals("2", text(home, R.id.tv_diamond));
        ((ImageView) home.findViewById(R.id.iv_head)).setImageDrawable(null);
        // The image was cleared just before, so a photo now shows that this event reloaded it.
        RxBus.getInstance().post(new AvatarChangedEvent());
        idle(0);
        assertTrue(showsPhoto(home));
        assertNotNull(home.findViewById(R.id.bag).getAnimation());
        RxBus.getInstance().post(new RewardsClaimedEvent());
        assertNull(home.findViewById(R.id.bag).getAnimation());
        // Logout resets the header to guest values: 0 stars, 0 diamonds and 0/0 days.
        RxBus.getInstance().post(new LogoutEvent());
        idle(0);
        assertEquals("0", text(home, R.id.tv_gold));
        assertEquals("0", text(home, R.id.tv_diamond));
        assertEquals("0/0", text(home, R.id.btn_keep));

        // After destroy the screen no longer listens, so the header stays at 0 even after a post.
        controller.pause().stop().destroy();
        RxBus.getInstance().post(new StarsChangedEvent());
        assertEquals("0", text(home, R.id.tv_gold));
    }

    @Test
    public void chatHintShowsAConfiguredLineHidesAfter15sAndOpensChat() throws InterruptedException {
        HimiMainActivity home = home(false);
        View chat = home.findViewById(R.id.tv_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        // The config holds two chat lines, and the hint shows one of them.
        assertEquals(2, BaseApp.config.interactive_text.size());
        assertTrue(BaseApp.config.interactive_text.contains(text(home, R.id.tv_chat)));
        assertEquals("ChatActivity", click(home, R.id.tv_chat));
        assertEquals(View.GONE, chat.getVisibility());

        HimiMainActivity waiting = home(false);
        // The hint's 15 s timer follows real time, not the looper's fake clock, so the test sleeps
        // 15.2 s and then runs pending tasks.
        Thread.sleep(15200);
        idle(0);
        assertEquals(View.GONE, waiting.findViewById(R.id.tv_chat).getVisibility());
    }

    @Test
    public void mainSoundPlaysOnResumeAndPausesOnPause() {
        ActivityController<HimiMainActivity> controller = Robolectric.buildActivity(HimiMainActivity.class).setup();
        // The main sound already plays after setup's resume, with no looper idle needed.
        MediaPlayer main = SoundManager.getInstance().preload("sound/main.mp3");
        assertTrue(main.isPlaying());
        controller.pause();
        assertFalse(main.isPlaying());
    }

    @Test
    public void secondBackPressWithinASecondCloses() throws InterruptedException {
        HimiMainActivity home = home(false);
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Back presses are timed in real time: 1.1 s after the first, the window has lapsed and
        // this press only starts a new one; 0.5 s later the next press closes.
        Thread.sleep(1100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        Thread.sleep(500);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachIslandOpensItsScreenAndLogsItsEvent() {
        String[] screens = { "SongMenuActivity", "AnimeMenuActivity", "PhonicsMenuActivity", "DSN_BookShelfActivity",
                "JZ_BookShelfActivity", "WordCard_BookListActivity", "LCX_AudioActivity", "GameMainActivity" };
        String[] events = { "songs", "cartoon", "phonics_time", "disneyland", "guided_reading", "words", "storyword",
                "games" };
        HimiMainActivity home = home(false);
        ViewGroup islands = home.findViewById(R.id.main_land);
        assertEquals(8, islands.getChildCount());
        // Children of main_land are the islands in order; each click must start its screen and log
        // island_ plus its event, so the first gives SongMenuActivity and island_songs.
        for (int i = 0; i < 8; i++) {
            islands.getChildAt(i).performClick();
            assertEquals(screens[i], opened(home));
            assertTrue(logged("event island_" + events[i]));
        }
    }

    @Test
    public void headerButtonsOpenTheirScreens() {
        HimiMainActivity guest = home(false);
        // A guest's head and diamond open login, gold opens nothing, and the bonus, reward, Himi
        // and keep buttons open their screens.
        assertEquals("LoginActivity", click(guest, R.id.rl_head));
        assertEquals("LoginActivity", click(guest, R.id.rl_diamond));
        assertNull(click(guest, R.id.rl_gold));
        assertEquals("DailyRewardsActivity", click(guest, R.id.btn_get));
        assertEquals("DailyRewardsActivity", click(guest, R.id.iv_himi_bonus));
        assertEquals("RewardsActivity", click(guest, R.id.btn_my_reward));
        assertEquals("ChatActivity", click(guest, R.id.iv_himi));
        assertEquals("KeepMainActivity", click(guest, R.id.btn_keep));
        // A guest's keep tap also logs the guide event with index 1.
        assertTrue(logged("event keep_guide_click {keep_guide_index=1}"));

        login(server.signup(false));
        HimiMainActivity student = home(false);
        ShadowLog.clear();
        // A signed-in student's keep tap logs no guide event, and head and diamond open settings
        // and products.
        assertEquals("KeepMainActivity", click(student, R.id.btn_keep));
        assertFalse(logged("event keep_guide_click {keep_guide_index=1}"));
        assertEquals("SettingsActivity", click(student, R.id.rl_head));
        assertEquals("ProductsActivity", click(student, R.id.rl_diamond));
        // Once the profile is auto-signed-up, the diamond tap goes to login instead of products.
        BaseApp.selfinfo.auto_signup = true;
        assertEquals("LoginActivity", click(student, R.id.rl_diamond));
    }
}
