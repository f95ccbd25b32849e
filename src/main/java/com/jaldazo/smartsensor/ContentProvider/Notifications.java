/*
 * Model for one notification row with five string fields. It converts to ContentValues for inserts
 * and back from a Cursor for reads, using the column names in NotificationContentContract.
 * Instances compare by dateHeader, so sorting a list orders them by that text.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.content.ContentValues;
import android.database.Cursor;

public class Notifications implements Comparable<Notifications> {

    private String sensorName;

    private String dateHeader;

    private String message;

    private String time;

    private String deviceId;


    /**
     * Uses lexicographic string order, so dates sort chronologically only if their text does; a
     * null dateHeader on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Notifications another) {
        return getDateHeader().compareTo(another.getDateHeader());
    }

    public Notifications() {

    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getDateHeader() {
        return dateHeader;
    }

    public void setDateHeader(String dateHeader) {
        this.dateHeader = dateHeader;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    /**
     * All five fields are put, nulls included, so any field left unset becomes a NULL column in
     * the inserted row.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put(NotificationContentContract.Notes.SENSOR_NAME, sensorName);
        values.put(NotificationContentContract.Notes.DATE_HEADER, dateHeader);
        values.put(NotificationContentContract.Notes.MESSAGE, message);
        values.put(NotificationContentContract.Notes.TIME, time);
        values.put(NotificationContentContract.Notes.DEVICE_ID, deviceId);



        return values;
    }

    ;


    /**
     * Reads the cursor's current row, so the caller must position it first, for example with
     * moveToFirst. A column missing from the cursor's projection gives an empty string instead of
     * an error.
     */
    public static Notifications fromCursor(final Cursor c) {
        Notifications instance = new Notifications();

        instance.setDeviceId(getString(c, NotificationContentContract.Notes.DEVICE_ID, ""));

        instance.setSensorName(getString(c, NotificationContentContract.Notes.SENSOR_NAME, ""));

        instance.setDateHeader(getString(c, NotificationContentContract.Notes.DATE_HEADER, ""));

        instance.setMessage(getString(c, NotificationContentContract.Notes.MESSAGE, ""));

        instance.setTime(getString(c, NotificationContentContract.Notes.TIME, ""));

        return instance;
    }

    ;

    /**
     * getColumnIndex returns -1 for an unknown column, and that case selects defaultValue.
     */
    private static String getString(final Cursor c,
                                    final String columnName,
                                    final String defaultValue) {
        int columnIndex = c.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return c.getString(columnIndex);
        } else {
            return defaultValue;
        }
    }

    ;

    /**
     * Same lookup for numeric columns; a missing column yields defaultValue.
     */
    private static long getLong(final Cursor c,
                                final String columnName,
                                final long defaultValue) {
        int columnIndex = c.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return c.getLong(columnIndex);
        } else {
            return defaultValue;
        }
    }

    ;

}
