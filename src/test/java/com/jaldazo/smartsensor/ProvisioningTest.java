/*
 * Drives NewDeviceDetectActivity under Robolectric against WifiStandIn, a SensorStandIn reached as
 * an HTTP proxy, and a ServerStandIn. Each test then checks what the sensor received, what the
 * server registered and which screen the flow opened. keepWizardValues fills the preferences and
 * NetworkUtil statics the screen reads, a test may create the sensor, start builds the screen, and
 * await pumps the main looper while recording each started activity into the started list.
 * NetworkUtil's static fields are shared by the screen and the tests across the whole process, so
 * they are reset before each test, and stopStandIns shuts the screen's threads and listeners down
 * after it.
 */
package com.jaldazo.smartsensor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.bigGooseUI.NavigationDrawerActivity;
import com.jaldazo.smartsensor.utils.ConnectBattery;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.SecurityType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.sensor.SensorStandIn;
import stubs.server.ServerStandIn;
import stubs.wifi.WifiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Provisioning from NewDeviceDetectActivity's start, with the Wi-Fi, sensor and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiStandIn.class)
public class ProvisioningTest {
    /**
     * Values the sensor's received fields and the server's registration are compared against: the
     * home network the phone returns to, its key, and the account the device is registered under.
     */
    private static final String HOME = "HomeNet", KEY = "home-secret", EMAIL = "new@example.com";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Class names of every activity started, gathered by await across calls; only the retry test
     * clears it.
     */
    private final List<String> started = new ArrayList<>();
    private ServerStandIn server;
    private SensorStandIn sensor;
    private ActivityController<NewDeviceDetectActivity> screen;
    private NewDeviceDetectActivity detect;

    /** The values the wizard keeps before ConnectBattery opens this screen. */
    @Before
    public void keepWizardValues() throws Exception {
        server = new ServerStandIn();
        server.start();
        // The file and key names must match what provisioning reads; commit writes synchronously,
        // so the values are stored before the activity is built.
        app.getSharedPreferences("JaldazoPrefsFile", 0).edit().putString("keySSID", HOME).putString("keyWifiPassword", KEY)
                .putInt("keySecurityType", SecurityType.getIntValue(SecurityType.WPA2)).putString("keyDeviceName", "Pump & Well")
                .putString("keyCarrierName", "AT&T").putString("keyCarrierEmail", "##########@sms.example")
                .putString("keyPhoneNumber", "5550100").putString(NetworkUtil.CUR_EMAIL, EMAIL).commit();
        // A static that outlives each test, set explicitly so the registration's BatteryType check
        // sees lithium.
        NetworkUtil.ALKALINE_OR_LITHIUM = NetworkUtil.LITHIUM;
        NetworkUtil.JALDAZO_NETWORK_NOT_FOUND = true; // as ConnectBattery leaves it
        // Zero tries lets noSensorNetworkGoesBackToConnectBattery detect the first try by the
        // counter reaching 1.
        NetworkUtil.PROVISIONING_TRIES = 0; // a new app process
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // CongratsActivity's sound
    }

    @After
    public void stopStandIns() {
        // Nothing of this run may reach the next test's: its progress loop (it counts tries), its
        // UDP server on port 1501 and its mDNS pass, which may still sleep out its 15 s.
        detect.resetDeviceToConfigureView1();
        detect.udpBcastServerThread.interrupt();
        detect.scanningDisable(true);
        if (sensor != null) {
            sensor.stop();
        }
        server.stop();
        // JVM-wide system properties; left set, they would steer every later HTTP request in the
        // process.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Set only by userPicksOneOfSeveralSensors, cleared here so other tests keep the default
        // spinner selection.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The sensor on its own network apSSID, knowing the home network by homeKey. */
    private void sensor(String apSSID, String homeKey) throws Exception {
        // Kept in the field so stopStandIns can stop it; tests that never call this leave it null,
        // hence the null check there.
        sensor = new SensorStandIn(apSSID, HOME, homeKey);
        sensor.useAsProxy();
    }

    private void start(String... sensorSSIDs) {
        // The Wi-Fi shadow is started before setup runs the activity's create, start and resume,
        // so those callbacks already see the networks.
        WifiStandIn.start(HOME, KEY, sensorSSIDs);
        screen = Robolectric.buildActivity(NewDeviceDetectActivity.class).setup();
        detect = screen.get();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    private boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // A wall-clock deadline, because the sensor, the server and the screen's threads run in
        // real time, not on the looper's clock.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper's clock 100 ms but takes at least 50 ms of real time,
            // so delayed work runs up to twice as fast: 40 s of waiting can cover about 80 s of
            // posted delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains the application's started-activity queue on every pass, so a screen quickly
            // followed by another is still recorded.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private BooleanSupplier started(Class<?> type) {
        return () -> started.contains(type.getName());
    }

    private List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Reads each shown dialog's standard message view; a dialog without one would throw
            // here.
            messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        return messages;
    }

    @Test
    public void provisionsTheSensorAndRegistersIt() throws Exception {
        sensor("big-goose1-A1B2", KEY);
        start("big-goose1-A1B2");
        assertTrue(await(started(CongratsActivity.class), 40));
        assertEquals(HOME, NetworkUtil.getConnectedSSID(app));
        assertFalse(NetworkUtil.JALDAZO_NETWORK_NOT_FOUND);
        // The device name sent is "wes" plus the last four characters of the sensor's network
        // name, A1B2 here.
        assertEquals("wesA1B2", sensor.received.get("__SL_P_PDN"));
        assertEquals(KEY, sensor.received.get("__SL_P_PKY"));
        assertEquals("5550100@sms.example", sensor.received.get("__SL_P_UTA"));
        assertEquals("Pump & Well", sensor.received.get("__SL_P_UNM"));
        // Fetches the server's device list for the encoded email; the \A delimiter makes Scanner
        // return the whole body as one token, and element 0 is the device just added.
        JSONObject added = new JSONArray(new Scanner(new URL(NetworkUtil.getServerURL() + "api/devices/"
                + NetworkUtil.encodeEmail(EMAIL)).openStream()).useDelimiter("\\A").next()).getJSONObject(0);
        assertEquals(NetworkUtil.LITHIUM, added.getString("BatteryType"));
        assertEquals("AT&T", added.getString("CarrierName"));
        assertEquals(NetworkUtil.getFireBaseRegId(app), added.getString("fcmToken"));

        // await only records the intent, so CongratsActivity is built here and its continue button
        // pressed, which should store the sensor locally and open the home screen.
        Robolectric.buildActivity(CongratsActivity.class).setup().get().findViewById(R.id.success_continue).performClick();
        GetDataIntoDB store = new GetDataIntoDB(app);
        // Both conditions share one wait because the stored row may appear after the home screen
        // is started.
        assertTrue(await(() -> started(NavigationDrawerActivity.class).getAsBoolean() && store.returnSensorData().size() == 1, 10));
        assertEquals("Pump & Well", store.returnSensorData().get(0).getSensorName());
    }

    @Test
    public void wrongPasswordReturnsToWifiSelectionAndARetryWithTheRightOneSucceeds() throws Exception {
        // The sensor knows the home network by a different key, so joining it with the phone's key
        // fails.
        sensor("big-goose1-C3D4", "another-key");
        start("big-goose1-C3D4");
        assertTrue(await(started(SelectWifiFragment.class), 45));
        assertEquals(HOME, NetworkUtil.getConnectedSSID(app));
        assertFalse(started(CongratsActivity.class).getAsBoolean());
        // Built so the dialog the failure left pending has a screen to appear on.
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        assertTrue(dialogMessages().contains(app.getString(R.string.wrong_password_message)));

        // The same app process, with the key the sensor's home network takes this time.
        app.getSharedPreferences("JaldazoPrefsFile", 0).edit().putString("keyWifiPassword", "another-key").commit();
        WifiStandIn.start(HOME, "another-key", "big-goose1-C3D4");
        started.clear();
        detect = Robolectric.buildActivity(NewDeviceDetectActivity.class).setup().get();
        assertTrue(await(started(CongratsActivity.class), 40));
        assertFalse(started(SelectWifiFragment.class).getAsBoolean());
    }

    @Test
    public void userPicksOneOfSeveralSensors() throws Exception {
        sensor("big-goose1-B2C3", KEY);
        start("big-goose1-9F9F", "big-goose1-B2C3");
        Spinner spinner = detect.findViewById(R.id.spinnerSSID);
        assertTrue(await(() -> spinner.getVisibility() == View.VISIBLE, 10));
        // Two sensor networks give three spinner entries, and index 2 is the second sensor, as the
        // received device name wesB2C3 confirms.
        assertEquals(3, spinner.getCount());
        TextView percent = detect.findViewById(R.id.TextViewProgressPercent);
        // The percentage is read after a second and again after four more; equal values show the
        // progress loop waits while a choice is pending.
        await(() -> false, 1);
        String paused = percent.getText().toString();
        await(() -> false, 4);
        assertEquals(paused, percent.getText().toString());

        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // selected through the spinner's layout
        spinner.setSelection(2);
        View button = detect.findViewById(R.id.buttonStart);
        // The start button is only expected to show once a sensor is selected.
        assertTrue(await(button::isShown, 2));
        button.performClick();
        assertTrue(await(started(CongratsActivity.class), 40));
        assertEquals("wesB2C3", sensor.received.get("__SL_P_PDN"));
    }

    @Test
    public void cancelRejoinsTheHomeNetwork() throws Exception {
        sensor("big-goose1-E5F6", KEY);
        start("big-goose1-E5F6");
        // Waits until the screen has moved the phone onto the sensor's network, so the cancel
        // below has a network to leave.
        assertTrue(await(() -> NetworkUtil.getConnectedSSID(app).equals("big-goose1-E5F6"), 10));
        detect.findViewById(R.id.buttonCancel).performClick();
        assertTrue(await(started(NavigationDrawerActivity.class), 5));
        assertEquals(HOME, NetworkUtil.getConnectedSSID(app));
        assertTrue(detect.isFinishing());
    }

    @Test
    public void leavingTheScreenLetsTheCpuSleep() {
        start();
        // The wake lock is taken during setup and must be released by the time the activity is
        // destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void sensorThatNeverGivesItsMacEndsTheSetup() throws Exception {
        sensor("big-goose1-D4E5", KEY); // never given the home profile, so not on the home network
        start();
        // As if it had announced itself: the progress loop starts the configuration.
        detect.devicesArray = new JSONArray().put(new JSONObject().put("name", "wesD4E5").put("host", "127.0.0.1:" + sensor.getPort()).put("age", 0));
        assertTrue(await(() -> NetworkUtil.SOMETHING_FAILED_DURING_PROVISIONING, 20));
        assertTrue(started(ConnectBattery.class).getAsBoolean());
    }

    @Test
    public void noSensorNetworkGoesBackToConnectBattery() throws Exception {
        start();
        // The main thread held up a second past the first try, as by a slow reconnect.
        for (int i = 0; i < 900 && NetworkUtil.PROVISIONING_TRIES == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        // Checked before and after the looper runs the queued work, so the delayed callbacks must
        // not count a second try.
        assertEquals(1, NetworkUtil.PROVISIONING_TRIES);
        assertTrue(await(started(ConnectBattery.class), 5));
        assertEquals(1, NetworkUtil.PROVISIONING_TRIES);
        // ConnectBattery is built here so the not-found dialog it owes can be shown and read.
        Robolectric.buildActivity(ConnectBattery.class).setup();
        assertTrue(dialogMessages().contains(app.getString(R.string.no_jaldazo_network_message)));
    }
}
