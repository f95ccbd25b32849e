/*
 * Plain holder for one notification as the server describes it, with four string fields and a
 * getter and setter for each.
 */
package com.jaldazo.smartsensor.ContentProvider;

public class ServerNotificationData {
    /**
     * Package-private fields with mixed casing. The last two setters assign without this because
     * their parameter names differ from the fields in case.
     */
    String tblNotificationID, tblDeviceID, NotificationText, RowCreatedDateTime;

    public String getTblNotificationID() {
        return tblNotificationID;
    }

    public void setTblNotificationID(String tblNotificationID) {
        this.tblNotificationID = tblNotificationID;
    }

    public String getTblDeviceID() {
        return tblDeviceID;
    }

    public void setTblDeviceID(String tblDeviceID) {
        this.tblDeviceID = tblDeviceID;
    }

    public String getNotificationText() {
        return NotificationText;
    }

    public void setNotificationText(String notificationText) {
        NotificationText = notificationText;
    }

    public String getRowCreatedDateTime() {
        return RowCreatedDateTime;
    }

    public void setRowCreatedDateTime(String rowCreatedDateTime) {
        RowCreatedDateTime = rowCreatedDateTime;
    }



    }
