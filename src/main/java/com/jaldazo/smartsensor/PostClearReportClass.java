/*
 * Builds the JSON body once in the constructor. On execute it opens a POST connection, writes the
 * body as UTF-8 and reads only the first line of the reply to decide success. Any exception in
 * either step is logged and turns into false instead of reaching the caller.
 */
package com.jaldazo.smartsensor;

import android.os.AsyncTask;
import android.util.Log;

import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts one report setting of a device, {"tblDeviceId", "reportType" (e.g. "water"), "doReport"},
 * as JSON to the server's ClearReport endpoint. The result is true when the server answers "ok".
 */
class PostClearReportClass extends AsyncTask<Void, Void, Boolean> {
    private final JSONObject report = new JSONObject();

    PostClearReportClass(int tblDeviceId, String reportType, boolean doReport) {
        try {
            report.put("tblDeviceId", tblDeviceId);
            report.put("reportType", reportType);
            report.put("doReport", doReport);
        } catch (Exception e) {
            // A failure here is only logged, and the task still posts whatever keys were put
            // before it.
            Log.d("PostClearReportClass", e.getMessage());
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // getServerURL always ends with "/", so the endpoint path is appended without a
            // separator.
            HttpURLConnection con = (HttpURLConnection) new URL(NetworkUtil.getServerURL() + "wesapi/ClearReport").openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            Writer osw = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
            osw.write(report.toString());
            // Closing the writer flushes the body before the reply is read.
            osw.close();
            // getInputStream throws for an error status such as 404 or 500, so those replies end
            // in the catch below as false.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String response = in.readLine();
            in.close();
            // contains matches "ok" anywhere in the first line, so a longer line such as "ok:
            // saved" also counts. A reply with no lines gives null and counts as false.
            return response != null && response.contains("ok");
        } catch (Exception e) {
            Log.d("PostClearReportClass", "IO Exception " + e.getMessage());
            return false;
        }
    }
}
