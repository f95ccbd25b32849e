/*
 * Defines the public names that a content provider and its callers share for the device table: the
 * authority, content URIs, MIME types, column names, default sort and the CREATE TABLE statement
 * that DatabaseHelper runs. Every column is declared TEXT, so booleans, voltages, temperatures and
 * timestamps are all stored and compared as strings.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class DeviceContentContract {

    public static final String AUTHORITY = "com.devices.notes.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);


    public static final class Notes implements BaseColumns {

        public static final String TABLE_NAME = "Devices";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DeviceContentContract.CONTENT_URI, TABLE_NAME);
        public static final String DIR_BASEPATH = "Devices";
        /**
         * In UriMatcher pattern syntax # matches a numeric segment, so this path matches single
         * rows such as Devices/5, while DIR_BASEPATH matches the whole table.
         */
        public static final String ITEM_BASEPATH = DIR_BASEPATH + "/#";
        /**
         * MIME type for a multi-row cursor, built as vnd.android.cursor.dir/vnd.example.notes; the
         * item type below uses vnd.android.cursor.item with the same subtype.
         */
        public static final String CONTENT_DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.example.notes";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.example.notes";


        public static final String PHONE_NUMBER="phoneNumber";
        public static final String IS_BATTERY_OK="isBatteryOk";
        public static final String BATTERY_VOLTAGE="batteryVoltage";
        public static final String USER_NAME="userName";
        public static final String IS_ACTIVE="isActive";
        /**
         * The constant is IS_DETECT but the stored column name is isDetect1, which is the name raw
         * SQL must use.
         */
        public static final String IS_DETECT="isDetect1";
        public static final String IS_DETECT2="isDetect2";
        public static final String DEVICE_ID="deviceID";
        public static final String DO_REPORT_LOW_BATTERY="doReportLowBattery";
        public static final String UNIQUE_ID="uniqueId";
        public static final String DO_ENABLE_PN="DoEnablePN";
        public static final String DO_ENABLE_EMAIL="DoEnableEmail";
        public static final String DO_REPORT_WATER_DETECT="doReportWaterDetect";
        public static final String NAME="name";
        public static final String IS_WATER_DETECT="isWaterDetect";
        public static final String CARRIER_EMAIL="carrierEmail";
        public static final String LAST_REPORT_DATE_TIME="lastReportDateTime";
        public static final String IS_REPORT_LATE_TO_CHECK_IN="isReportedLateToCheckin";
        public static final String ROW_CREATED_DATE_TIME="rowCreatedDateTime";
        public static final String CARRIER_NAME="carrierName";
        public static final String TEMP_F="tempF";
        public  static final String LAST_CHECK_IN="lastCheckIn";

        /**
         * Alias so the default sort follows the last report time; because that column is TEXT, ASC
         * order is lexical, so timestamps sort chronologically only when written in a fixed-width,
         * most-significant-first format.
         */
        public static final String CREATED = LAST_REPORT_DATE_TIME;

        public static final String SORT_ORDER_DEFAULT = CREATED + " ASC";

        /**
         * Declares 22 TEXT columns with no primary key; the order here differs from
         * PROJECTION_ALL, which lists DO_ENABLE_EMAIL before DO_ENABLE_PN, so cursor columns
         * should be looked up by name rather than by position.
         */
        public final static String CREATE_SQLITE_TABLE="CREATE TABLE " + TABLE_NAME + "(" +
                PHONE_NUMBER + " TEXT " + "," +
                IS_BATTERY_OK + " TEXT " +  "," +
                BATTERY_VOLTAGE + " TEXT " + "," +
                USER_NAME + " TEXT " +  "," +
                IS_ACTIVE + " TEXT " + "," +
                IS_DETECT + " TEXT " + "," +
                DEVICE_ID + " TEXT " + "," +
                DO_REPORT_LOW_BATTERY + " TEXT " + "," +
                UNIQUE_ID + " TEXT " + "," +
                DO_REPORT_WATER_DETECT + " TEXT " + "," +
                NAME + " TEXT " + "," +
                IS_WATER_DETECT + " TEXT " + "," +
                IS_DETECT2 + " TEXT " + "," +
                CARRIER_EMAIL + " TEXT " + "," +
                LAST_REPORT_DATE_TIME + " TEXT " + "," +
                IS_REPORT_LATE_TO_CHECK_IN + " TEXT " +","+
                ROW_CREATED_DATE_TIME + " TEXT " + "," +
                CARRIER_NAME + " TEXT " + "," +
                LAST_CHECK_IN + " TEXT " + "," +
                DO_ENABLE_PN + " TEXT " + "," +
                DO_ENABLE_EMAIL + " TEXT" + ", " +
                TEMP_F + " TEXT )";




        /**
         * Single-column projection for queries that need only device IDs.
         */
        public static final String[] PROJECTION_DEVICE_ID = new String[]{DEVICE_ID};

        /**
         * Lists all 22 declared columns, so a query using it returns every stored field of a row.
         */
        public static final String[] PROJECTION_ALL = new String[]{
                PHONE_NUMBER,
                IS_BATTERY_OK,
                BATTERY_VOLTAGE,
                USER_NAME,
                IS_ACTIVE,
                IS_DETECT,
                DEVICE_ID,
                DO_REPORT_LOW_BATTERY,
                UNIQUE_ID,
                DO_REPORT_WATER_DETECT,
                NAME,
                IS_WATER_DETECT,
                IS_DETECT2,
                CARRIER_EMAIL,
                LAST_REPORT_DATE_TIME,
                IS_REPORT_LATE_TO_CHECK_IN,
                ROW_CREATED_DATE_TIME,
                CARRIER_NAME,
                LAST_CHECK_IN,
                DO_ENABLE_EMAIL,
                DO_ENABLE_PN,
                TEMP_F
        };


    }


}
