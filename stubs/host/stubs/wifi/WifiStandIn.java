// Stand-in for the phone's Wi-Fi radio, for runs and tests under Robolectric only: a shadow of
// WifiManager built on Robolectric's ShadowWifiManager (and ShadowConnectivityManager). Install it
// with @Config(shadows = WifiStandIn.class), then call WifiStandIn.start(...). It holds the
// networks in range (the home network with WPA2 and its key, and open sensor networks), shows them
// as scan results, and joins a network when the app connects to it (enableNetwork with
// attemptConnect, reconnect, connect): one out of range is not joined, a secured one with a wrong
// key gives the supplicant's authentication error. Joining sets the SSID, the address and the
// gateway 127.0.0.1 (every network here is this machine), Wi-Fi as the active network, and sends
// NETWORK_STATE_CHANGED_ACTION and CONNECTIVITY_ACTION.
package stubs.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(WifiManager.class)
public class WifiStandIn extends ShadowWifiManager {
    /** 127.0.0.1 as DhcpInfo holds addresses (first byte lowest). */
    private static final int LOOPBACK = 0x0100007f;
    /** Keys of the secured networks in range, by SSID; both in quotes, as WifiConfiguration has them. */
    private static final Map<String, String> keys = new HashMap<>();

    /**
     * Puts homeSSID (WPA2, homeKey) and the open sensorSSIDs in range, configures the home network
     * and joins it, as a phone at home would be.
     */
    public static void start(String homeSSID, String homeKey, String... sensorSSIDs) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiStandIn radio = Shadow.extract(wifi);
        keys.clear();
        keys.put('"' + homeSSID + '"', '"' + homeKey + '"');
        List<ScanResult> air = new ArrayList<>();
        air.add(ShadowScanResult.newInstance(homeSSID, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        for (String ssid : sensorSSIDs) {
            air.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + (air.size() + 1), "[ESS]", -60, 2412));
        }
        radio.setScanResults(air);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = '"' + homeSSID + '"';
        home.preSharedKey = '"' + homeKey + '"';
        wifi.enableNetwork(wifi.addNetwork(home), true);
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean known = super.enableNetwork(netId, attemptConnect) && getWifiConfiguration(netId) != null;
        if (known && attemptConnect) {
            connect(getWifiConfiguration(netId), null);
        }
        return known;
    }

    @Implementation
    @Override
    protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
        String ssid = config.SSID;
        boolean inRange = false;
        for (ScanResult result : getScanResults()) {
            inRange |= ssid.equals('"' + result.SSID + '"');
        }
        String key = keys.get(ssid);
        Context app = RuntimeEnvironment.getApplication();
        if (!inRange || (key != null && !key.equals(config.preSharedKey))) {
            if (inRange) {
                app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            }
            if (listener != null) {
                listener.onFailure(0); // WifiManager.ERROR
            }
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI && ssid.equals(getConnectionInfo().getSSID())) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        super.connect(config, listener);
        ((ShadowWifiInfo) Shadow.extract(getConnectionInfo())).setInetAddress(InetAddress.getLoopbackAddress());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.gateway = LOOPBACK;
        setDhcpInfo(dhcp);
        NetworkInfo wifiInfo = cm.getActiveNetworkInfo();
        ((ShadowConnectivityManager) Shadow.extract(cm)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiInfo));
    }
}
