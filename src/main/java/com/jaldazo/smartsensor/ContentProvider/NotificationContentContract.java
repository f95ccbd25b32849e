/*
 * Constants naming the notification content provider's authority, URIs, MIME types, table, columns
 * and schema. The provider and the Notifications model share them so both agree on column names.
 * Row URIs are built by appending an id to Notes.CONTENT_URI, which matches ITEM_BASEPATH.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.net.Uri;
import android.provider.BaseColumns;

public class NotificationContentContract {
    public static final String AUTHORITY =
            "com.notifications.notes.provider";
    public static final Uri CONTENT_URI = Uri.parse(
            "content://" + AUTHORITY);

    public static final class Notes implements BaseColumns {
        public static final String DIR_BASEPATH = "Notifications";
        /**
         * The # wildcard matches a numeric row id, as in Notifications/1 built by
         * ContentUris.withAppendedId.
         */
        public static final String ITEM_BASEPATH = DIR_BASEPATH + "/#";

        /**
         * The authority URI followed by /Notifications; it addresses the whole table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                NotificationContentContract.CONTENT_URI, DIR_BASEPATH);
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.com.example.notes";
        public final static String CONTENT_DIR_TYPE =
                "vnd.android.cursor.dir/vnd.com.example.notes";

        public final static String TABLE_NAME = "Notifications";

        public final static String SENSOR_NAME = "sensorName";

        /**
         * Holds the same column name as DATE_HEADER, so SORT_ORDER_DEFAULT sorts on dateHeader.
         */
        public final static String CREATED = "dateHeader";

        public final static String MESSAGE = "message";

        public final static String DATE_HEADER = "dateHeader";

        public final static String TIME = "time";

        public final static String DEVICE_ID = "deviceId";


        /**
         * Lists all five text columns; the table below defines no _id column, so cursors built
         * with this projection carry no row id.
         */
        public static final String[] PROJECTION_ALL = new String[] {
                SENSOR_NAME,
                MESSAGE,
                TIME,
                DATE_HEADER,
                DEVICE_ID,
        };

        public static final String SORT_ORDER_DEFAULT = CREATED + " ASC";


        /**
         * Every column is TEXT with no key or constraint, so identical rows can be stored
         * repeatedly.
         */
        public final static String CREATE_SQLITE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                SENSOR_NAME + " TEXT " +
                "," + MESSAGE + " TEXT " +
                "," + TIME + " TEXT " +
                "," + DATE_HEADER + " TEXT" +
                "," + DEVICE_ID + " TEXT " +
                ")";

    }
}
