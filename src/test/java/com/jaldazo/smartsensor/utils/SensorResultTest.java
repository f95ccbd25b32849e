/*
 * Checks how NetworkUtil maps the sensor's configuration result codes, how SecurityType
 * round-trips and is read from scan capabilities, and how AddProfileAsyncTask sends the home
 * profile to a SensorStandIn. The tests run under Robolectric with WifiStandIn as the Wi-Fi
 * shadow. Before each test, WifiStandIn is started with the home network, its key and the sensor's
 * access point, and the sensor is set up via useAsProxy. Callbacks from the task are recorded as
 * strings in heard, which the tests then compare.
 */
package com.jaldazo.smartsensor.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.sensor.SensorStandIn;
import stubs.wifi.WifiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sensor's answers and the home profile as the provisioning screen reads and sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiStandIn.class)
public class SensorResultTest {
    private static final String AP = "big-goose1-7E7E", HOME = "Home Net", KEY = "p&ss=w rd+\u00e4";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private SensorStandIn sensor;

    @Before
    public void sensorInRange() throws Exception {
        WifiStandIn.start(HOME, KEY, AP);
        sensor = new SensorStandIn(AP, HOME, KEY);
        sensor.useAsProxy();
    }

    @After
    public void stopSensor() {
        sensor.stop();
        // Clearing the proxy properties keeps later tests in the same JVM from sending HTTP
        // through this test's proxy settings.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void cfgResultCodes() {
        // Each pair is a result code and the expected result name; null means
        // getErrorMsgForCFGResult returned no message, as for "0", "3" and the empty code.
        String[][] cases = {{"4", "Success"}, {"5", "Success"}, {"1", "Wrong_Password"}, {"2", "Ap_Not_Found"},
                {"0", null}, {"3", null}, {"", null}};
        for (String[] c : cases) {
            String message = NetworkUtil.getErrorMsgForCFGResult(NetworkUtil.cfgEnumForResponse(c[0]));
            // The code is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], message == null ? null : NetworkUtil.getResultTypeCFGString(message).name());
        }
    }

    @Test
    public void securityTypes() {
        for (SecurityType type : SecurityType.values()) {
            assertEquals(type, SecurityType.parseInt(SecurityType.getIntValue(type)));
        }
        // 7 is past the four values, so parseInt falls back to OPEN.
        assertEquals(SecurityType.OPEN, SecurityType.parseInt(7));
        // A network that advertises both WPA and WPA2 is read as WPA2.
        assertEquals(SecurityType.WPA2, security("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]"));
        assertEquals(SecurityType.WPA1, security("[WPA-PSK-TKIP][ESS]"));
        assertEquals(SecurityType.WEP, security("[WEP][ESS]"));
        assertEquals(SecurityType.OPEN, security("[ESS]"));
    }

    private static SecurityType security(String capabilities) {
        return NetworkUtil.getScanResultSecurity(ShadowScanResult.newInstance(AP, "02:00:00:00:00:09", capabilities, -60, 2412));
    }

    @Test
    public void profileReachesTheSensorWhole() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Joins the sensor's open access point first; the next test leaves this step out and
        // expects the send to fail.
        wifi.enableNetwork(wifi.addNetwork(NetworkUtil.getWifiConfigurationWithInfo(app, AP, SecurityType.OPEN, null)), true);
        sendProfile();
        assertEquals(Arrays.asList("name wes7E7E", "completed"), heard);
        // WPA2 was sent, and its getIntValue is its ordinal, 3, which is what the sensor recorded.
        assertEquals("3", sensor.received.get("__SL_P_PST"));
        assertEquals("4", NetworkUtil.getCGFResultFromDevice(AddProfileAsyncTask.BASE_URL, DeviceVersion.R2));
    }

    @Test
    public void profileFailsWhileThePhoneIsNotOnTheSensorNetwork() throws Exception {
        sendProfile();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("failed The sensor did not take the network profile"));
    }

    private void sendProfile() throws InterruptedException {
        new AddProfileAsyncTask(new AddProfileAsyncTask.AddProfileAsyncTaskCallback() {
            public void addProfileFailed(String error) { heard.add("failed " + error); }
            public void addProfileCompleted() { heard.add("completed"); }
            public void addProfileMsg(String msg) { }
            public void addProfileDeviceNameFetched(String deviceName) { heard.add("name " + deviceName); }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<Object>(Arrays.asList("wes7E7E", SecurityType.WPA2, HOME, KEY, "0", "")));
        // Polls at most 100 times at 100 ms each, so about 10 s; idling the main looper runs
        // callbacks posted there, and polling stops once anything is heard.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
