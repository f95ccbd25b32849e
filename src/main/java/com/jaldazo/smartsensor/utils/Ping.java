package com.jaldazo.smartsensor.utils;

import org.json.JSONObject;

import java.net.ConnectException;

/**
 * Looks for sensors on the Wi-Fi subnet. ipToPing is the subnet's broadcast address a.b.c.255
 * (set by the caller). pingRunnable sweeps a.b.c.1 to a.b.c.254 once, leaving out the gateway,
 * asking each host for the sensor's name page (AddProfileAsyncTask.NAME_PAGE on port 80). Each
 * host that answers is handed to pingDeviceFetched as device JSON (name, host, age 0); each refused
 * connection counts in NetworkUtil.PING_REFUSED. The sweep ends with pingCompleted, or early after
 * stopPing; working is true from construction until then.
 */
public class Ping {
    public interface PingCallback {
        void pingCompleted();
        void pingDeviceFetched(JSONObject deviceJSON);
        void pingFailed(String error);
    }

    private static final int TIMEOUT_MS = 300;
    public String ipToPing;
    public volatile boolean working = true;
    private final PingCallback callback;
    private final String gatewayIp;

    public Ping(PingCallback callback, String gatewayIp) {
        this.callback = callback;
        this.gatewayIp = gatewayIp;
    }

    public Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String subnet = ipToPing.substring(0, ipToPing.lastIndexOf('.') + 1);
                for (int i = 1; i < 255 && working; i++) {
                    String host = subnet + i;
                    if (host.equals(gatewayIp)) {
                        continue;
                    }
                    try {
                        String name = AddProfileAsyncTask.http("http://" + host + AddProfileAsyncTask.NAME_PAGE, null, TIMEOUT_MS);
                        if (name.length() > 0) {
                            callback.pingDeviceFetched(new JSONObject().put("name", name).put("host", host).put("age", 0));
                        }
                    } catch (ConnectException e) {
                        NetworkUtil.PING_REFUSED++;
                    } catch (Exception e) {
                        // nothing that answers as a sensor at this address
                    }
                }
                if (working) {
                    callback.pingCompleted();
                }
            } catch (Exception e) {
                callback.pingFailed(e.toString());
            } finally {
                working = false;
            }
        }
    };

    public void stopPing() {
        working = false;
    }
}
