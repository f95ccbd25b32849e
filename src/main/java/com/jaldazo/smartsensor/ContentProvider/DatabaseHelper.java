/*
 * Opens the app's private SQLite database at version 1 and, when it is first created, builds two
 * tables: a notifications table defined inline and the device table whose statement comes from
 * DeviceContentContract.Notes.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

    // Initializing Variables Here
    private final static String DBNAME = "localDB.db";
    private final static int DBVERSION = 1;

    // Constructor for our DatabaseHelper
    public DatabaseHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT and no key or constraint is declared, so duplicate rows are
        // accepted.
        db.execSQL("CREATE TABLE Notifications(sensorName TEXT ," +
                "message TEXT ," +
                "time TEXT ," + "dateHeader TEXT" +
                ",deviceId TEXT )");

        db.execSQL(DeviceContentContract.Notes.CREATE_SQLITE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
