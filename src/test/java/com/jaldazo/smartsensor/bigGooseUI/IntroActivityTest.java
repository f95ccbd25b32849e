/*
 * Robolectric tests check where the intro screen sends the user. With no stored account it opens
 * GetEmail after its timer, then finishes. With a stored email and accepted terms it goes to the
 * home screen during setup.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Looper;

import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void newUserSeesTheSplashThenGetEmail() {
        introActivity intro = Robolectric.buildActivity(introActivity.class).setup().get();
        // Nothing starts during setup: the splash waits on the main looper, which Robolectric
        // keeps paused until it is idled.
        assertNull(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(GetEmail.class.getName(), next.getComponent().getClassName());
        // The intro finishes later than it starts GetEmail: after another 2.5 s, so 3 s in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void returningUserGoesStraightToTheHomeScreen() {
        // Both preferences are written before the activity is built, because the routing happens
        // during setup, with no idling.
        NetworkUtil.storeEmailPasswordSharedPref(RuntimeEnvironment.getApplication(), "user@example.com", NetworkUtil.CUR_EMAIL);
        NetworkUtil.storeEmailPasswordSharedPref(RuntimeEnvironment.getApplication(),
                NetworkUtil.TERMS_AND_CONDITIONS_ACCEPTED, NetworkUtil.TERMS_AND_CONDITIONS);
        introActivity intro = Robolectric.buildActivity(introActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
