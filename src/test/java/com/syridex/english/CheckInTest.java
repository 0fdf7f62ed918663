/*
 * Tests the daily check-in on the home screen. The first resume of a day checks in with the server
 * and stores the date and the reward flag in UserPrefs; later resumes that day reuse the stored
 * values without a request, and a failed request stores nothing. A bag tap does nothing for a
 * guest, shows BagDialog or opens DailyRewardsActivity depending on the student and the stored
 * flag, and checks in first when the flag is not set.
 */
package com.syridex.english;

import com.syridex.core.prefs.UserPrefs;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.dialog.BagDialog;
import com.syridex.server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;

public class CheckInTest extends AppTestBase {
    /**
     * The same yyyyMMdd form the app stores under checkin_date, taken in the default time zone
     * when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Test
    public void firstResumeOfTheDayChecksInAndShowsTheKeepStatus() {
        ApiServer.Student student = server.signup(false);
        login(student);
        HimiMainActivity home = home(false);
        assertEquals(1, student.checkinDays.size());
        assertEquals(TODAY, UserPrefs.getInstance().get("checkin_date", ""));
        assertTrue(UserPrefs.getInstance().get("checkin_rewards_state", false));
        // The bag animates while rewards wait to be claimed.
        assertNotNull(home.findViewById(R.id.bag).getAnimation());
        // Days checked in over ApiServer.PLAN_DAYS, here 1 after today's check-in.
        assertEquals("1/" + ApiServer.PLAN_DAYS, text(home, R.id.btn_keep));
    }

    @Test
    public void laterResumesThatDayReplayTheStoredStateAndFailuresStoreNothing() {
        ApiServer.Student student = server.signup(false);
        login(student);
        UserPrefs.getInstance().put("checkin_date", TODAY);
        UserPrefs.getInstance().put("checkin_rewards_state", true);
        // With today's date already stored, the screen replays the stored flag and makes no
        // request, so the server records no day.
        assertNotNull(home(false).findViewById(R.id.bag).getAnimation());
        assertTrue(student.checkinDays.isEmpty());

        // An old date makes the screen try again, but with the server stopped the request fails
        // and the stored date stays as it was.
        UserPrefs.getInstance().put("checkin_date", "20000101");
        server.stop();
        home(false);
        assertEquals("20000101", UserPrefs.getInstance().get("checkin_date", ""));
    }

    @Test
    public void bagTapDependsOnTheStudentAndTheStoredReward() {
        UserPrefs.getInstance().put("checkin_date", TODAY);
        HimiMainActivity home = home(false);
        // No one is signed in yet: the tap opens nothing and shows no dialog.
        assertNull(click(home, R.id.bag));
        assertNull(ShadowDialog.getLatestDialog());

        login(server.signup(true));
        // A student from signup(true) with no stored reward flag gets BagDialog; once the flag is
        // set the same tap opens DailyRewardsActivity.
        assertNull(click(home, R.id.bag));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BagDialog);
        UserPrefs.getInstance().put("checkin_rewards_state", true);
        assertEquals("DailyRewardsActivity", click(home, R.id.bag));

        ApiServer.Student student = server.signup(false);
        login(student);
        // For a signup(false) student a set flag opens the rewards screen without checking in;
        // with the flag cleared, the tap checks in once and then opens it.
        assertEquals("DailyRewardsActivity", click(home, R.id.bag));
        assertTrue(student.checkinDays.isEmpty());
        UserPrefs.getInstance().put("checkin_rewards_state", false);
        assertEquals("DailyRewardsActivity", click(home, R.id.bag));
        assertEquals(1, student.checkinDays.size());
    }
}
