/*
 * Fetches the account's device list from the server on a background thread and turns it into the
 * activity's device cards and status header. doInBackground builds the URL from the server base
 * and the encoded email, reads the whole body into one string, parses it as a JSON array and
 * appends one ServerDevice per element to the activity's serverDeviceList. onPostExecute then runs
 * on the UI thread, binds a new DeviceShowAdapter to that list, counts alerts to pick the header
 * text and colors, and stamps the update time. The task and the activity share the list and views
 * through the activity's fields, and the list filled in the background is read only after
 * doInBackground returns.
 */
package com.jaldazo.smartsensor;

import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.ServerDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Represents an asynchronous request to the server for
 *  latest information on water sensors
 */
class GetServerInfoTask extends AsyncTask<Void, Void, Boolean> {

    private Hashtable<String,String> mapDeviceNotifications;

    private DeviceShowActivity myActivity;
    /**
     * Raw response body of the last request, kept as text after parsing.
     */
    private String deviceResponse;
    private final String mEmail;

    GetServerInfoTask(String email, DeviceShowActivity activity) {
        myActivity = activity;
        mEmail = email;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A fresh list replaces the activity's list before the request. The adapter bound by an
        // earlier run still holds the old list, so the cards on screen do not change until
        // onPostExecute binds a new adapter.
        myActivity.serverDeviceList = new ArrayList<ServerDevice>();
        HttpURLConnection con = null;

        try {
            // The encoded email becomes the last path segment, giving server base + "api/devices/"
            // + encoded email.
            String emailBase64 = com.jaldazo.smartsensor.utils.NetworkUtil.encodeEmail(mEmail);

            String url = com.jaldazo.smartsensor.utils.NetworkUtil.getServerURL() + "api/devices/" + emailBase64;
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();

            //add request header
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Accept", "application/json");
            // getResponseCode sends the request. For an error status of 400 or above,
            // getInputStream throws an IOException, which lands in the IOException branch.
            int responseCode = con.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine strips line breaks, so the lines are joined with no separator, which is
            // harmless for JSON whitespace.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            deviceResponse = response.toString();

            // The body must be a top-level JSON array; an object or an empty body throws
            // JSONException. "[]" gives an empty list, which is shown as "no devices".
            JSONArray jsonArray = new JSONArray(deviceResponse);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj2 = jsonArray.getJSONObject(i);
                ServerDevice serverDeviceRecord = new ServerDevice(obj2,null);

                myActivity.serverDeviceList.add(serverDeviceRecord);
            }
            return true;
        }
        catch(MalformedURLException e) {
            Log.d("GETSERVERINFO", "Malformed URL");
        }
        catch(IOException e) {
            Log.d("GETSERVERINFO", "IO Exception");
        }
        catch(JSONException e) {
            Log.d("GETSERVERINFO", "JSON Exception " + e.getMessage());
        }
        finally {
            // Runs after either return value is fixed, so the connection is released on success
            // and on every caught failure.
            if (con != null) con.disconnect();
        }

        // Every caught failure ends here, so onPostExecute shows the failure, not an empty list.
        return false;

    }

    @Override
    protected void onPostExecute(final Boolean success) {

        // onPostExecute runs on the UI thread, so touching the activity's views here is allowed.
        TextView tvDevicesHeader = myActivity.tvDevicesHeader;
        TextView tvUpdateTime = myActivity.tvUpdateTime;

        if (!success) {
            // The cards and update time of the last good fetch stay; the header tells of the failure.
            tvDevicesHeader.setText(R.string.server_connection_issue_message);
            tvDevicesHeader.setBackgroundColor(0xffcc0000);
            tvDevicesHeader.setTextColor(0xffffff00);
            return;
        }

        // A new adapter on each success is what swaps the previous cards for the new list.
        myActivity.mAdapter = new DeviceShowAdapter(myActivity.serverDeviceList, mEmail, myActivity);

        myActivity.mDevicesView.setAdapter(myActivity.mAdapter);

        if (myActivity.serverDeviceList.isEmpty()) {
            tvDevicesHeader.setText(R.string.no_devices_click_to_add);
            tvDevicesHeader.setBackgroundColor(0xffffffff);
            tvDevicesHeader.setTextColor(0xff000000);
        }
        else {
            // Alerts are counted per condition, not per device: one device that is late, wet and
            // low on battery adds 3, while one wet device and one healthy device give 1.
            int numAlerts = 0;
            for (int i = 0; i < myActivity.serverDeviceList.size(); i++) {
                ServerDevice d = myActivity.serverDeviceList.get(i);
                if (d.IsReportedLateToCheckin) {
                    numAlerts++;
                }
                if (d.isWaterDetect) {
                    numAlerts++;
                }
                if (!d.isBatteryOk) {
                    numAlerts++;
                }
            }


            if (numAlerts == 0) {
                tvDevicesHeader.setText(R.string.all_water_sensors_ok);
                tvDevicesHeader.setBackgroundColor(0xff00cc00);
                tvDevicesHeader.setTextColor(0xffffffff);
            }
            else {
                // A count of exactly 1 uses the singular string; otherwise the count fills the
                // format string, e.g. 3 is passed to String.format.
                if (numAlerts > 1) {
                    String s = myActivity.getString(R.string.n_alerts_detected);
                    String s2 = String.format(s, numAlerts);
                    tvDevicesHeader.setText(s2);
                }
                else {
                    tvDevicesHeader.setText(R.string.one_alert_detected);
                }
                tvDevicesHeader.setBackgroundColor(0xffcc0000);
                tvDevicesHeader.setTextColor(0xffffff00);
            }
        }

        // Local time in 12-hour form, e.g. "3:07 PM".
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        Calendar cal = Calendar.getInstance();
        String timeStr =  timeFormat.format(cal.getTime());
        tvUpdateTime.setText("Last Updated: " + timeStr);

        // The background must be a TransitionDrawable or this cast throws ClassCastException; each
        // success restarts a 2000 ms transition.
        TransitionDrawable bgWarning = (TransitionDrawable) tvUpdateTime.getBackground();
        bgWarning.startTransition(2000);
    }


}
