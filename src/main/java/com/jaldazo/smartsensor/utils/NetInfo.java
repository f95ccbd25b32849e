package com.jaldazo.smartsensor.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * The Wi-Fi link's gateway as DHCP gave it. gatewayIp stays "0.0.0.0" until it is known.
 */
public class NetInfo {
    public String gatewayIp = "0.0.0.0";
    private final WifiManager wifi;

    public NetInfo(Context context) {
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void getWifiInfo() {
        DhcpInfo dhcp = wifi.getDhcpInfo();
        gatewayIp = Formatter.formatIpAddress(dhcp == null ? 0 : dhcp.gateway);
    }
}
