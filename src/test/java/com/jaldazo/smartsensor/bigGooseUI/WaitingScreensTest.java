/*
 * Robolectric tests check the screens shown while searching for a sensor or after a failure.
 * WifiStandIn is installed as a shadow and given a network, its password and any visible sensor
 * names before each spinner starts. The Spinner subclass records the intent it would start and
 * then throws. after() turns that throw into "opened", so a test learns within which time window a
 * screen opened. The last two tests check the no-network screen and the provisioning-error screen.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.wifi.WifiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiStandIn.class)
public class WaitingScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** WaitingSpinner, but opening a screen ends there, so that a test sees what it opened and when. */
    public static class Spinner extends WaitingSpinner {
        /**
         * This is static because the spinner's timer calls startActivity, not the test. A test
         * resets it to null when it needs to see that nothing opened.
         */
        static Intent opened;

        @Override
        public void startActivity(Intent intent) {
            opened = intent;
            // The throw unwinds out of idleFor, so the looper stops at the tick that opened the
            // screen.
            throw new IllegalStateException("opened");
        }
    }

    /** What the spinner shows after the given seconds, "opened" once it opened a screen. */
    private static String after(Spinner spinner, int seconds) {
        try {
            // The clock carries over between calls, so 10 s followed by 20 s means 30 s in total.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            return ((TextView) spinner.findViewById(R.id.timer_counter)).getText().toString();
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
    }

    @Test
    public void spinnerOpensProvisioningWithTheSensorInRange() {
        WifiStandIn.start("HomeNet", "home-secret", "big-goose1-AB12");
        Spinner spinner = Robolectric.buildActivity(Spinner.class).setup().get();
        // The counter drops by one per second, giving 49 at 10 s. With a sensor name visible, a
        // screen opens within the next 20 s.
        assertEquals("49", after(spinner, 10));
        assertEquals("opened", after(spinner, 20));
        assertEquals(".NewDeviceDetectActivity", Spinner.opened.getComponent().getShortClassName());
        assertTrue(spinner.isFinishing());
    }

    @Test
    public void aSpinnerDestroyedWhileWaitingOpensNothing() {
        WifiStandIn.start("HomeNet", "home-secret", "big-goose1-AB12");
        Spinner.opened = null;
        // The spinner goes through its whole lifecycle before any idling, and even a full minute
        // afterwards must open nothing.
        Spinner spinner = Robolectric.buildActivity(Spinner.class).setup().pause().stop().destroy().get();
        after(spinner, 60);
        assertNull(Spinner.opened);
    }

    @Test
    public void spinnerOpensNeedToClickAdvancedAfterAMinute() {
        WifiStandIn.start("HomeNet", "home-secret");
        Spinner spinner = Robolectric.buildActivity(Spinner.class).setup().get();
        // No sensor name is visible, so the count reaches 29 at 30 s. By 60 s the spinner opens
        // NeedToClickAdvanced, with CANT_FIND_BIGGOOSE as the extra stored under its own key.
        assertEquals("29", after(spinner, 30));
        assertEquals("opened", after(spinner, 30));
        assertEquals(".bigGooseUI.NeedToClickAdvanced", Spinner.opened.getComponent().getShortClassName());
        assertEquals(NetworkUtil.CANT_FIND_BIGGOOSE, Spinner.opened.getStringExtra(NetworkUtil.CANT_FIND_BIGGOOSE));
        assertTrue(spinner.isFinishing());
    }

    @Test
    public void somethingWentWrongNamesMobileDataAndOpensSettings() {
        // Turning on the platform's mobile_data setting selects the no_wifi_network_data text.
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        SomethingWentWrong wrong = Robolectric.buildActivity(SomethingWentWrong.class).setup().get();
        assertEquals(app.getString(R.string.no_wifi_network_data), ((TextView) wrong.findViewById(R.id.txt_no_wifi_network)).getText().toString());
        wrong.findViewById(R.id.launc_settings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wrong).getNextStartedActivity().getAction());
    }

    @Test
    public void provisioningErrorLeadsBackHome() {
        ProvisioningError error = Robolectric.buildActivity(ProvisioningError.class).setup().get();
        // innerText gathers all text under the content view, so the message is found without
        // knowing which view holds it.
        assertTrue(shadowOf((View) error.findViewById(android.R.id.content)).innerText().contains(app.getString(R.string.provisioning_error)));
        error.findViewById(R.id.btn_provisioning_error_ok).performClick();
        assertEquals(".bigGooseUI.NavigationDrawerActivity", shadowOf(error).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(error.isFinishing());
    }
}
