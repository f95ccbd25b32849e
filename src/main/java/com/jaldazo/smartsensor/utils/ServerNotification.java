package com.jaldazo.smartsensor.utils;

import com.jaldazo.smartsensor.ContentProvider.Notifications;
import com.jaldazo.smartsensor.bigGooseUI.TreeViewFragment;

import org.json.JSONObject;

import java.util.Date;

/**
 * One notification of a sensor, read from a local Notifications row and/or the server's JSON
 * (api/notifications: deviceId, NotificationText, RowCreatedDateTime). An empty JSONObject makes a
 * date header row (SensorName is TreeViewFragment.HEADER). Ordered by date.
 */
public class ServerNotification implements Comparable<ServerNotification> {
    public int deviceId;
    public String SensorName = "", CreatedDate = "", NotificationText = "";

    public ServerNotification(JSONObject server, Notifications local) {
        if (local != null) {
            deviceId = ServerDevice.toInt(local.getDeviceId());
            SensorName = local.getSensorName();
            CreatedDate = local.getDateHeader();
            NotificationText = local.getMessage();
        }
        if (server != null && server.length() == 0) {
            SensorName = TreeViewFragment.HEADER;
        } else if (server != null) {
            deviceId = server.optInt("deviceId");
            CreatedDate = server.optString("RowCreatedDateTime");
            NotificationText = server.optString("NotificationText");
        }
    }

    /** The server's time (UTC, "yyyy-MM-dd'T'HH:mm:ss"); the epoch when CreatedDate has none. */
    public Date getDateTime() {
        Date date = NetworkUtil.serverDate(CreatedDate);
        return date == null ? new Date(0) : date;
    }

    @Override
    public int compareTo(ServerNotification another) {
        return getDateTime().compareTo(another.getDateTime());
    }
}
