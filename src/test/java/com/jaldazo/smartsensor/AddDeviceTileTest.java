/*
 * Drives the home screen's Add Device tile under Robolectric, with WifiStandIn as the Wi-Fi shadow
 * and a ServerStandIn started before each test, and checks where each phone state leads.
 * tapAddDevice opens the home, taps the grid's fourth cell, confirms the expected dialog when
 * there is one and reports the next started activity. The tests vary the connected SSID, the
 * location providers, and the manufacturer together with mobile data. stop closes the homes, stops
 * the server and puts back NetworkUtil.DEVICE_TYPE, which one test overwrites.
 */
package com.jaldazo.smartsensor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldazo.smartsensor.bigGooseUI.HomeScreenTest;
import com.jaldazo.smartsensor.bigGooseUI.NavigationDrawerActivity;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerStandIn;
import stubs.wifi.WifiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiStandIn.class)
public class AddDeviceTileTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Saved so stop can restore the static DEVICE_TYPE that the mobile data test replaces;
     * otherwise later tests in the same JVM would see the changed value.
     */
    private final String deviceType = NetworkUtil.DEVICE_TYPE;
    private ServerStandIn server;

    @Before
    public void atHome() throws Exception {
        server = new ServerStandIn();
        server.start();
        // The third argument is the same name the sensor-network test later sets as the connected
        // SSID.
        WifiStandIn.start("HomeNet", "home-secret", "big-goose1-AB12");
    }

    @After
    public void stop() {
        HomeScreenTest.closeHomes();
        server.stop();
        NetworkUtil.DEVICE_TYPE = deviceType;
    }

    /** Taps the home screen's Add Device tile, then OK on the dialog it shows if any: what opened. */
    private String tapAddDevice(String dialogMessage) {
        NavigationDrawerActivity home = HomeScreenTest.openHome().get();
        GridView grid = home.findViewById(R.id.gridView1);
        // Position 3 is the fourth cell; the test passes 3 as both position and id along with that
        // cell's child view.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // Runs the click's posted work, so the dialog or the started activity exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        if (dialogMessage != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(dialogMessage));
            // button1 is the dialog's positive button; the looper is idled again so its handler
            // gets to start its intent.
            dialog.findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Explicit intents give their short class name, such as ".SelectWifiFragment", implicit
        // ones their action, such as a Settings action; null means nothing was started.
        return opened == null ? null : opened.getComponent() == null ? opened.getAction() : opened.getComponent().getShortClassName();
    }

    @Test
    public void onTheHomeNetworkOpensSelectWifi() {
        assertEquals(".SelectWifiFragment", tapAddDevice(null));
    }

    @Test
    public void onTheSensorNetworkAsksToJoinTheHomeNetwork() {
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSSID("big-goose1-AB12");
        // After OK on this message nothing is started, so the result is null.
        assertNull(tapAddDevice("network big-goose1-AB12. Please connect it to your home Wi-Fi network."));
    }

    @Test
    public void withLocationOffOffersTheLocationSettings() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tapAddDevice(app.getString(R.string.location_off)));
    }

    @Test
    public void onAnLgPhoneWithMobileDataAsksToTurnItOff() {
        ShadowBuild.setManufacturer("LGE");
        // Setting the shadow manufacturer alone does not change DEVICE_TYPE, so the test copies it
        // in by hand.
        NetworkUtil.DEVICE_TYPE = Build.MANUFACTURER; // read once when NetworkUtil loads, as on a phone
        // A mobile_data value of 1 marks mobile data as on; together with the manufacturer it must
        // bring up the turn-off dialog.
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        assertEquals(Settings.ACTION_SETTINGS, tapAddDevice(app.getString(R.string.turnoffmobiledata)));
    }
}
