/*
 * Deletes a device on the server in the background. The constructor packs the device id and
 * account email into a JSON body. doInBackground POSTs it to the DeleteDevice endpoint and reports
 * success only when the reply body is exactly "ok". onPostExecute then sends a local broadcast so
 * listeners can refresh.
 */
package com.jaldazo.smartsensor;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

class DeleteDeviceTask extends AsyncTask<Void, Void, Boolean>
{
    private final  JSONObject delete_device=new JSONObject();
    private  final DeviceShowActivity theActivity;
    DeleteDeviceTask(int tblDeviceId, String email, DeviceShowActivity activity) {
        super();
        // If building the JSON fails, the error is only logged and the request is still sent with
        // whatever fields were set.
        try {
            delete_device.put("tblDeviceId", tblDeviceId);
            delete_device.put("accountEmail", email);
        }
        catch (Exception e) {
            Log.d("DELETEDEVICE", e.getMessage());
        }
        theActivity = activity;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection con = null;
        try {
            // The endpoint is appended with no separator, so the base from getServerURL must
            // already end in "/" for the path to be correct.
            URL obj = new URL(com.jaldazo.smartsensor.utils.NetworkUtil.getServerURL() + "wesapi/DeleteDevice");
            con = (HttpURLConnection) obj.openConnection();
            //add request header
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-type", "application/json");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Accept", "application/json");

            Writer osw = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
            osw.write(delete_device.toString());
            osw.close();
            // A 4xx or 5xx status makes getInputStream below throw an IOException, which ends in a
            // false result instead of an error body being read.
            con.getResponseCode();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            // readLine drops line breaks, so "ok" followed by a newline still compares equal. Any
            // other text, even "OK", counts as failure.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            if(response.toString().equals("ok")) return true;
            else return false;
        }
        catch (UnsupportedEncodingException e) {
            Log.d("PostClearReportClass", "Encoding email address, error");
        }
        catch (MalformedURLException e) {
            Log.d("PostClearReportClass", "Malformed URL");
        }
        catch (IOException e) {
            Log.d("PostClearReportClass", "IO Exception");
        }
        finally {
            // Releases the connection and its streams on every path, an exception's too.
            if (con != null) con.disconnect();
        }
        return false;
    }
    @Override

    protected void onPostExecute(final Boolean success) {
        // Nothing is sent on failure, so the screen gets no refresh and no error notice.
        if(success) {
            Intent broadcastIntent = new Intent();
            // Receivers must register for this exact action string, as spelled here, to hear about
            // the deletion.
            broadcastIntent.setAction("com.jaldazo.smartsensor.REFRESH_DEVIVES");
            LocalBroadcastManager.getInstance(theActivity.getApplicationContext()).sendBroadcast(broadcastIntent);
        }
    }

}
