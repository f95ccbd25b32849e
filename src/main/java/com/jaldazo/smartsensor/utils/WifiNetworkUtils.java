package com.jaldazo.smartsensor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jaldazo.smartsensor.WifiActivity;

/**
 * Moves the phone onto a Wi-Fi network and tells the caller when it is there.
 * <p>
 * connectToWifi adds the configuration (or takes its networkId when it is already configured),
 * enables it (disableOthers goes to enableNetwork) and has the radio reconnect. Every CHECK_MS it
 * then looks at the connection: once Wi-Fi is the connected network and its SSID is the wanted
 * one, successfullyConnectedToNetwork gets that SSID (without quotes). Failures: Wrong_Password
 * when the supplicant reports an authentication error, Unknown when the WifiManager refuses the
 * network, and after TIMEOUT_MS Connected_To_3G when mobile data is the active network, Timeout
 * otherwise. One attempt is followed at a time (a new one or clearCallback drops the last); results
 * come on the main thread, and checks wait while the screen is paused.
 */
public class WifiNetworkUtils {
    public enum WifiConnectionFailure { Connected_To_3G, Timeout, Unknown, Wrong_Password }

    public interface BitbiteNetworkUtilsCallback {
        void successfullyConnectedToNetwork(String ssid);
        void failedToConnectToNetwork(WifiConnectionFailure reason);
    }

    static final long CHECK_MS = 500;
    static final long TIMEOUT_MS = 30000;
    private static WifiNetworkUtils instance;
    private final Context context;
    private final WifiManager wifi;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitbiteNetworkUtilsCallback callback;
    private String wantedSSID;
    /** Uptime after which the attempt has timed out; -1 when the WifiManager refused it. */
    private long deadline;
    private boolean paused;

    /**
     * One instance per application.
     */
    public static synchronized WifiNetworkUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WifiNetworkUtils(app);
        }
        return instance;
    }

    private WifiNetworkUtils(Context app) {
        context = app;
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    report(null, WifiConnectionFailure.Wrong_Password);
                }
            }
        }, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (callback == null || paused) {
                return;
            }
            String ssid = NetworkUtil.getConnectedSSID(context);
            int status = NetworkUtil.getConnectionStatus(context);
            if (status == NetworkUtil.WIFI && ssid.equals(wantedSSID)) {
                report(ssid, null);
            } else if (deadline < 0) {
                report(null, WifiConnectionFailure.Unknown);
            } else if (SystemClock.uptimeMillis() < deadline) {
                handler.postDelayed(this, CHECK_MS);
            } else {
                report(null, status == ConnectivityManager.TYPE_MOBILE ? WifiConnectionFailure.Connected_To_3G : WifiConnectionFailure.Timeout);
            }
        }
    };

    public synchronized void connectToWifi(WifiConfiguration config, Context ctx, BitbiteNetworkUtilsCallback callback, boolean disableOthers) {
        clearCallback();
        this.callback = callback;
        wantedSSID = WifiActivity.StripSsid(config.SSID);
        deadline = SystemClock.uptimeMillis() + TIMEOUT_MS;
        int id = config.networkId != -1 ? config.networkId : wifi.addNetwork(config);
        if (id == -1 || !wifi.enableNetwork(id, disableOthers) || !wifi.reconnect()) {
            deadline = -1;
        }
        handler.post(check);
    }

    public synchronized void clearCallback() {
        callback = null;
        handler.removeCallbacks(check);
    }

    public void onResume() {
        paused = false;
        handler.post(check);
    }

    public void onPaused() {
        paused = true;
        handler.removeCallbacks(check);
    }

    private void report(String ssid, WifiConnectionFailure failure) {
        BitbiteNetworkUtilsCallback cb;
        synchronized (this) {
            cb = callback;
            clearCallback();
        }
        if (cb == null) {
            return;
        } else if (failure == null) {
            cb.successfullyConnectedToNetwork(ssid);
        } else {
            cb.failedToConnectToNetwork(failure);
        }
    }
}
