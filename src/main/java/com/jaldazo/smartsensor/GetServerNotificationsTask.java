/*
 * Fetches one device's notifications from the server in the background and shows them on the
 * notifications screen. doInBackground requests the list by device id, parses the body as a JSON
 * array and appends one ServerNotification per element to the activity's notificationsList.
 * onPostExecute then binds a new NotificationsShowAdapter to that list on the UI thread and sets a
 * header that names the device and the fetch time. The list passes between the task and the
 * activity through the activity's fields.
 */
package com.jaldazo.smartsensor;

import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.ServerNotification;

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
 *  latest water sensor notification information
 */
class GetServerNotificationsTask extends AsyncTask<Void, Void, Boolean> {

    private NotificationsActivity myActivity;
    /**
     * Raw response body of the last request.
     */
    private String notificationResponse;
    private Hashtable<String,String> mapDeviceNotifications;
    private final String mDeviceId;
    private final String mDeviceName;


    GetServerNotificationsTask(String deviceId, String deviceName, NotificationsActivity activity) {
        myActivity = activity;
        mDeviceId = deviceId;
        mDeviceName = deviceName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Replaced before the request; the adapter bound earlier keeps the old list until a
        // successful run binds a new one.
        myActivity.notificationsList = new ArrayList<ServerNotification>();
        HttpURLConnection con = null;

        try {

            // The device id is appended as-is, with no encoding, giving server base +
            // "api/notifications/" + id.
            String url = com.jaldazo.smartsensor.utils.NetworkUtil.getServerURL() + "api/notifications/" + mDeviceId;
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();

            // add request header
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Accept", "application/json");
            // Sends the request; an error status makes getInputStream throw IOException.
            int responseCode = con.getResponseCode();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            notificationResponse = response.toString();

            // Needs a top-level JSON array; "[]" leads to the "No notifications found." header.
            JSONArray jsonArray = new JSONArray(notificationResponse);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj2 = jsonArray.getJSONObject(i);
                ServerNotification serverNotificationRecord = new ServerNotification(obj2,null);

                myActivity.notificationsList.add(serverNotificationRecord);
            }
            return true;
        }
        catch(MalformedURLException e) {
            Log.d("GETSERVERNOTIFICATIONS", "Malformed URL");
        }
        catch(IOException e) {
            Log.d("GETSERVERNOTIFICATIONS", "IO Exception");
        }
        catch(JSONException e) {
            Log.d("GETSERVERNOTIFICATIONS", "JSON Exception " + e.getMessage());
        }
        finally {
            if (con != null) con.disconnect();
        }

        // Every caught failure ends here, so onPostExecute shows the failure, not "none found".
        return false;

    }

    @Override
    protected void onPostExecute(final Boolean success) {

        TextView tvNotificationsHeader = myActivity.tvNotificationsHeader;

        // On failure only the header text changes; its background transition is not started.
        if (!success) {
            // The list of the last good fetch stays; the header tells of the failure.
            tvNotificationsHeader.setText(R.string.server_connection_issue_message);
            return;
        }

        // A new adapter on each success replaces the displayed list.
        myActivity.mRVAdapter = new NotificationsShowAdapter(myActivity.notificationsList);

        myActivity.mNotificationsView.setAdapter(myActivity.mRVAdapter);

        if (myActivity.notificationsList.isEmpty()) {
            // A literal string here, unlike the resource strings used for the other header texts.
            tvNotificationsHeader.setText("No notifications found.");
        }
        else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            Calendar cal = Calendar.getInstance();
            String timeStr = timeFormat.format(cal.getTime());
            // For example, device "Basement" fetched at 3:07 PM gives "for Basement (3:07 PM)".
            // The time appears only when notifications exist.
            String notificationStr = String.format("for %s (%s)",mDeviceName,timeStr);
            tvNotificationsHeader.setText(notificationStr);
        }

        // The header background must be a TransitionDrawable or this cast throws
        // ClassCastException.
        TransitionDrawable bgWarning = (TransitionDrawable) tvNotificationsHeader.getBackground();
        bgWarning.startTransition(2000);

    }

}
