/*
 * Holds one notification record as Gson maps it from JSON: the keys notificationId and deviceId
 * fill Integer fields, and the capitalised keys NotificationText and RowCreatedDateTime fill
 * String fields through @SerializedName. @Expose marks each field for Gson builders that include
 * only exposed fields, and the getters and setters just read and write the fields.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerPojo {

    /**
     * Boxed Integer, so a JSON key that is missing or null leaves the field null rather than zero.
     */
    @SerializedName("notificationId")
    @Expose
    private Integer notificationId;
    @SerializedName("deviceId")
    @Expose
    private Integer deviceId;
    @SerializedName("NotificationText")
    @Expose
    private String notificationText;
    /**
     * Kept as the raw JSON string; nothing here parses it as a date.
     */
    @SerializedName("RowCreatedDateTime")
    @Expose
    private String rowCreatedDateTime;

    public Integer getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getRowCreatedDateTime() {
        return rowCreatedDateTime;
    }

    public void setRowCreatedDateTime(String rowCreatedDateTime) {
        this.rowCreatedDateTime = rowCreatedDateTime;
    }

}
