/*
 * Checks WifiActivity against WifiStandIn's home network and against a disconnected one. It covers
 * the SSID shown, the eye button toggling password masking, and name validation on the find-device
 * button. A valid name saves name, SSID, key and security type to the activity's preferences, and
 * without a connection a placeholder appears and the button is disabled.
 */
package com.jaldazo.smartsensor;

import android.content.*;
import android.net.*;
import android.text.InputType;
import android.widget.*;

import com.jaldazo.smartsensor.utils.SecurityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.wifi.WifiStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiStandIn.class)
public class WifiActivityTest {

    @Test
    public void showsTheNetworkRefusesBadNamesAndKeepsTheSettings() {
        WifiStandIn.start("HomeNet", "home-secret");
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.textViewSSID)).getText().toString());
        EditText name = wifi.findViewById(R.id.editTextDeviceName), password = wifi.findViewById(R.id.editTextWifiPassword);
        password.setText("home-secret");
        wifi.findViewById(R.id.imageButtonEye).performClick();
        // The password-variation bit is cleared by the first click and set again by the second, so
        // the eye button toggles.
        assertEquals(0, password.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        wifi.findViewById(R.id.imageButtonEye).performClick();
        assertNotEquals(0, password.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        save(wifi, "");
        assertEquals(wifi.getString(R.string.error_field_required), name.getError().toString());
        // A name containing & is refused before anything is saved, so the key is still absent from
        // the preferences.
        assertFalse(save(wifi, "Tom & Jerry").contains("keyDeviceName"));
        assertEquals("This field may not contain an & character", name.getError().toString());
        SharedPreferences kept = save(wifi, "Kitchen");
        // All four saved values are joined into one string so one assertion compares them
        // together.
        assertEquals("Kitchen HomeNet home-secret " + SecurityType.getIntValue(SecurityType.WPA2), kept.getString("keyDeviceName", null)
                + " " + kept.getString("keySSID", null) + " " + kept.getString("keyWifiPassword", null) + " " + kept.getInt("keySecurityType", -1));
    }

    @Test
    public void withoutAConnectionTheButtonIsDisabled() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as disconnected Wi-Fi; WifiStandIn is not started in this
        // test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        assertEquals("no connection", ((TextView) wifi.findViewById(R.id.textViewSSID)).getText().toString());
        assertFalse(wifi.findViewById(R.id.buttonFindDevice).isEnabled());
    }

    /**
     * Sets the name, presses the find-device button and returns the preferences it saves to,
     * whether or not the name was accepted.
     */
    private static SharedPreferences save(WifiActivity wifi, String name) {
        ((EditText) wifi.findViewById(R.id.editTextDeviceName)).setText(name);
        wifi.findViewById(R.id.buttonFindDevice).performClick();
        return wifi.getSharedPreferences(WifiActivity.PREFS_NAME, 0);
    }
}
