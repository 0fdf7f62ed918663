/*
 * Tests the launcher activity: it opens HimiMainActivity exactly once, 2.5 s after starting, and
 * finishes. Whether home asks for the identity depends on the profile stored in SpUtils and what
 * the server returns for it.
 */
package com.syridex.english;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.syridex.common.storage.SpUtils;
import com.syridex.server.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {
    /**
     * Launches the app; the splash must open the home screen once, 2.5 s after it started.
     * Returns whether the home screen asks for the identity.
     */
    @SuppressWarnings("unchecked")
    private static boolean launchAsksIdentity() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest's launch intent, so the splash class is not named
        // here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Nothing has started at 2400 ms, and home has by 2600, bracketing the 2.5 s delay.
        idle(2400);
        assertNull(opened(splash));
        idle(200);
        // peek leaves the intent in place for opened() below, while this reference keeps it for
        // reading the extra.
        Intent home = shadowOf(splash).peekNextStartedActivity();
        assertEquals("HimiMainActivity", opened(splash));
        assertTrue(splash.isFinishing());
        // Five more seconds with no further start show home is opened only once.
        idle(5000);
        assertNull(opened(splash));
        return home.getBooleanExtra("extra_show_choose_identity", false);
    }

    private static void store(ApiServer.Student student) {
        SpUtils.getInstance().put("selfinfo", new Gson().toJson(student));
    }

    @Test
    public void firstLaunchOpensHomeOnceAfterTheDelayAndAsksIdentity() throws Exception {
        assertTrue(launchAsksIdentity());
    }

    @Test
    public void storedAndFetchedProfilesDecideThePrompt() throws Exception {
        // A stored signup(false) student still gets the prompt.
        ApiServer.Student registered = server.signup(false);
        store(registered);
        assertTrue(launchAsksIdentity());

        // Stored with its id alone: the fetched profile, auto-signed-up, skips the prompt.
        ApiServer.Student guest = server.signup(true);
        SpUtils.getInstance().put("selfinfo", "{\"id\": " + guest.id + "}");
        assertFalse(launchAsksIdentity());

        ApiServer.Student unknown = new ApiServer.Student();
        // An id the server does not know gets the prompt.
        unknown.id = 99;
        store(unknown);
        assertTrue(launchAsksIdentity());

        // With the server stopped the stored guest's profile cannot be fetched, so the prompt
        // shows.
        store(guest);
        server.stop();
        assertTrue(launchAsksIdentity());
    }
}
