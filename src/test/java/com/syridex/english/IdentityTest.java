/*
 * Tests the identity prompt the home screen shows when opened with extra_show_choose_identity.
 * Starting as a guest signs up a new auto-signed-up student, saves its profile in SpUtils, shows a
 * photo and plays the guide once; signing in opens the login screen, and cancelling the prompt
 * finishes the home screen.
 */
package com.syridex.english;

import android.app.Dialog;
import android.view.View;

import com.syridex.common.storage.SpUtils;
import com.syridex.core.BaseApp;
import com.syridex.core.audio.SoundManager;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.dialog.ChooseIdentityDialog;
import com.syridex.server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class IdentityTest extends AppTestBase {
    private static Dialog identityDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a ChooseIdentityDialog that is showing.
        assertTrue(dialog instanceof ChooseIdentityDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void startingSignsUpAGuestAndShowsTheGuideOnce() {
        HimiMainActivity home = home(true);
        identityDialog().findViewById(R.id.btn_start).performClick();
        idle(0);
        // The server's record for the id the app now holds is auto-signed-up.
        ApiServer.Student student = server.students.get(BaseApp.selfinfo.id);
        assertTrue(student.auto_signup);
        // The stored selfinfo JSON carries this id, which the splash reads on the next launch.
        assertTrue(SpUtils.getInstance().get("selfinfo", "").contains("\"id\":" + student.id));
        assertNotNull(home.<android.widget.ImageView>findViewById(R.id.iv_head).getDrawable());
        // The guide is the aura and arrow animations plus the welcome sound.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_aura).getVisibility());
        assertNotNull(home.findViewById(R.id.iv_aura).getAnimation());
        assertNotNull(home.findViewById(R.id.iv_arrow).getAnimation());
        assertTrue(SoundManager.getInstance().preload("sound/welcome.mp3").isPlaying());

        // Without the prompt flag the new home screen shows no dialog, so only the first one was
        // ever shown, and it hides the aura.
        HimiMainActivity restarted = home(false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, restarted.findViewById(R.id.iv_aura).getVisibility());
    }

    @Test
    public void signingInOpensTheLoginScreen() {
        HimiMainActivity home = home(true);
        identityDialog().findViewById(R.id.btn_login).performClick();
        assertEquals("LoginActivity", opened(home));
    }

    @Test
    public void cancellingTheChoiceClosesTheApp() {
        HimiMainActivity home = home(true);
        // cancel() is the path taken when the dialog is dismissed without a choice, and it
        // finishes the home screen.
        identityDialog().cancel();
        idle(0);
        assertTrue(home.isFinishing());
    }
}
