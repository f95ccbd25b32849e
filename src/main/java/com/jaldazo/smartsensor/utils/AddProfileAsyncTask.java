package com.jaldazo.smartsensor.utils;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Gives the sensor the home network profile while the phone is on the sensor's own network,
 * where the sensor's web server is http://mysimplelink.net.
 * <p>
 * The profile goes as a SimpleLink-style form post (application/x-www-form-urlencoded) to
 * PROFILE_PAGE "/add_profile" with the fields __SL_P_PDN device name (the sensor announces itself
 * by it once it is on the home network), __SL_P_PSS SSID, __SL_P_PST security type
 * (SecurityType.getIntValue), __SL_P_PKY key and __SL_P_PPR priority. The sensor answers 200 once
 * it has stored the profile. The task then reads the name the sensor now carries from NAME_PAGE
 * "/www/devname.txt" (plain text).
 * <p>
 * The one parameter is the list [device name, SecurityType, SSID, key, priority, ""]; the last
 * entry is not sent. The callback hears on the main thread: addProfileMsg as the task starts, then
 * addProfileDeviceNameFetched and addProfileCompleted, or addProfileFailed after TRIES failed
 * attempts one second apart.
 */
public class AddProfileAsyncTask extends AsyncTask<ArrayList<Object>, Void, String> {
    public interface AddProfileAsyncTaskCallback {
        void addProfileFailed(String error);
        void addProfileCompleted();
        void addProfileMsg(String msg);
        void addProfileDeviceNameFetched(String deviceName);
    }

    static final String BASE_URL = "http://mysimplelink.net";
    static final String PROFILE_PAGE = "/add_profile";
    static final String NAME_PAGE = "/www/devname.txt";
    private static final int TRIES = 3;
    private final AddProfileAsyncTaskCallback callback;
    private String deviceName;

    public AddProfileAsyncTask(AddProfileAsyncTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.addProfileMsg("Sending the network profile to the sensor");
    }

    @Override
    protected String doInBackground(ArrayList<Object>... params) {
        ArrayList<Object> p = params[0];
        String error = null;
        for (int i = 0; i < TRIES; i++) {
            try {
                String form = "__SL_P_PDN=" + enc(p.get(0)) + "&__SL_P_PSS=" + enc(p.get(2))
                        + "&__SL_P_PST=" + SecurityType.getIntValue((SecurityType) p.get(1))
                        + "&__SL_P_PKY=" + enc(p.get(3)) + "&__SL_P_PPR=" + enc(p.get(4));
                http(BASE_URL + PROFILE_PAGE, form, 10000);
                deviceName = http(BASE_URL + NAME_PAGE, null, 10000);
                return null;
            } catch (IOException e) {
                error = "The sensor did not take the network profile: " + e.getMessage();
                SystemClock.sleep(1000);
            }
        }
        return error;
    }

    @Override
    protected void onPostExecute(String error) {
        if (error != null) {
            callback.addProfileFailed(error);
        } else {
            callback.addProfileDeviceNameFetched(deviceName);
            callback.addProfileCompleted();
        }
    }

    private static String enc(Object value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
    }

    /**
     * GETs the url, or POSTs the form when it is not null, and gives the reply's lines joined.
     * A status other than 2xx or 3xx throws.
     */
    static String http(String url, String form, int timeoutMs) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            if (form != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                text.append(line);
            }
            in.close();
            return text.toString().trim();
        } finally {
            con.disconnect();
        }
    }
}
