/*
 * Downloads the signed-in user's sensor devices and their notifications from the server and stores
 * them through the app's content providers. onCreate starts a loader over the device table and an
 * asynchronous request keyed by the email saved in preferences. A successful reply clears the
 * local device and notification rows, inserts one device row for each server entry and collects
 * the distinct device IDs. It then sends one notification request for each ID, and each reply's
 * items go into the notification table. An error response shows a dialog whose OK button can open
 * Wi-Fi settings, controlled by the shared connectivityError flag.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.retrofit.BigGooseClient;
import com.jaldazo.smartsensor.retrofit.SensorServerData;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as its own loader callback for the device table and as the caller of the network
 * requests.
 */
public class GetDataActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set in onCreate and used by the insert and query helpers, so those helpers work only after
     * onCreate has run.
     */
    ContentResolver contentResolver;

    /**
     * Lets the anonymous Retrofit callbacks reach this activity's resources.
     */
    GetDataActivity context = this;


    public static final String ARG_ITEM_ID = "item_id";
    /**
     * The ID under which onCreate registers this activity's loader with initLoader.
     */
    private static final int NOTES_LOADER = 10;
    private long itemId = -1;

    SharedPreferences settings;
    /**
     * Overwritten by every insert and query URI, so it holds only the most recent one.
     */
    private Uri itemUri;

    /**
     * Shared by all pending notification requests. Each new request overwrites it, and each
     * response clears it to "".
     */
    public String DeviceID;


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Loads every column of every device row with no selection, ordered by lastReportDateTime
        // with the oldest report first.
        return new CursorLoader(this, DeviceContentContract.Notes.CONTENT_URI, DeviceContentContract.Notes.PROJECTION_ALL, null, null, "lastReportDateTime ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loaded cursor is used only to print its row count.
        long i = data.getCount();
        System.out.print(String.valueOf(i));

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        System.out.print("sdaf");
    }

    /**
     * Runs once for each device response. The list must be non-null, because a for-each over null
     * throws.
     */
    public void doInsertNotifications(List<ServerNotificationData> notes, String deviceID)
    {
        // Builds one notification row per server item. The device ID comes from each item's
        // getTblDeviceID, and the sensor name and time are set to empty strings.
        for(ServerNotificationData note : notes)
        {

            Notifications notifications = new Notifications();

            notifications.setDeviceId(note.getTblDeviceID());
            notifications.setDateHeader(note.getRowCreatedDateTime());
            notifications.setSensorName("");
            notifications.setTime("");
            notifications.setMessage(note.getNotificationText());

            ContentValues values = notifications.toContentValues();
            // Each item is a separate provider insert, so a failure partway leaves the earlier
            // rows in place.
            itemUri = contentResolver.insert(NotificationContentContract.Notes.CONTENT_URI, values);
        }
    }

    public void queryDataNotifications()
    {
        // Reads the first row of the table that the provider serves for ID 1; an empty table
        // prints nothing.
        itemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);
        Cursor mCursor = contentResolver.query(itemUri, NotificationContentContract.Notes.PROJECTION_ALL, null, null, null);

        if(mCursor != null && mCursor.moveToFirst()){
            Notifications n = Notifications.fromCursor(mCursor);
            System.out.println("na1: notification data: " + n.getSensorName());
            System.out.println("na1: notification data:" + n.getDateHeader());
            System.out.println("na1: notification data:" + n.getMessage());
            System.out.println("na1: notification data:" + n.getTime());
            System.out.println("na1: notification data:" + n.getDeviceId());
        }
        if(mCursor != null) mCursor.close();
    }

    public void deleteNotificationStuff()
    {
        // Sends the delete to the notification table's URI for ID 1 and prints the number of rows
        // the provider reports removed.
        Uri READ_ONE_URI = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);
        int count = getContentResolver().delete(READ_ONE_URI, null, null);
        System.out.println(count);
    }

    /**
     * Order matters here. The local device and notification rows are deleted first, then every
     * server row is inserted, and only after all inserts do the notification requests start. The
     * list must be non-null.
     */
    public void doInsertDevice(List<SensorServerData> notes)
    {
        // The set removes duplicate device IDs, so each device gets only one notification request.
        // For example, three entries with IDs A, A and B lead to two requests.
        Set<String> deviceIDSet = new HashSet<String>();
        deleteDeviceStuff();
        deleteNotificationStuff();
        for(SensorServerData note : notes)
        {
            // Copies the server entry field by field into a Devices. IS_DETECT and IS_WATER_DETECT
            // both take the water-detect value, and IS_DETECT2 is left blank.
            Devices devices = new Devices();
            devices.setPhoneNumber(note.getPhoneNumber());
            devices.setIsBatteryOk(note.getIsBatteryOk());
            devices.setCarrierName(note.getCarrierName());
            devices.setUSER_NAME(note.getUserName());
            devices.setTempF(note.getTempF());
            devices.setBATTERY_VOLTAGE(note.getBatteryVoltage());
            devices.setIS_ACTIVE(note.getIsActive());
            devices.setIS_DETECT(note.getIsWaterDetect());
            devices.setDEVICE_ID(note.getDeviceID());
            devices.setLAST_CHECK_IN(note.getLastCheckIn());
            devices.setUNIQUE_ID(note.getUniqueId());
            devices.setDO_REPORT_LOW_BATTERY(note.getDoReportLowBattery());
            devices.setDO_REPORT_WATER_DETECT(note.getDoReportWaterDetect());
            devices.setNAME(note.getName());
            devices.setIS_WATER_DETECT(note.getIsWaterDetect());
            devices.setIS_DETECT2("");
            devices.setCARRIER_EMAIL(note.getCarrierEmail());
            devices.setLAST_REPORT_DATE_TIME(note.getLastReportDateTime());
            devices.setIS_REPORT_LATE_TO_CHECK_IN(note.getIsReportedLateToCheckin());
            devices.setROW_CREATED_DATE_TIME(note.getRowCreatedDateTime());
            devices.setDO_ENABLE_PN(note.getDoEnablePN());
            devices.setDO_ENABLE_EMAIL(note.getDoEnableEmail());
            deviceIDSet.add(note.getDeviceID());

            ContentValues values = devices.toContentValues();
            itemUri = contentResolver.insert(DeviceContentContract.Notes.CONTENT_URI, values);

        }

        // Called once, after the loop, so the set holds every distinct ID before any request
        // starts.
        getNotificationDataFromServer(deviceIDSet);

    }

    private void getNotificationDataFromServer(Set<String> set) {
        // HashSet iteration has no defined order. The requests are queued in that order, but their
        // replies can arrive in any order.
        for (String deviceID : set) {
            retrofitNotificationDataCall(deviceID);
        }

    }

    private void retrofitNotificationDataCall(String deviceID) {
        settings = getSharedPreferences("JaldazoPrefsFile", MODE_PRIVATE);

        // Because the loop calls this method once per ID before any reply can arrive, DeviceID
        // ends up holding the last ID.
        DeviceID = deviceID;
        // Builds a new Retrofit client for each request, with the base URL from NetworkUtil and a
        // Gson converter for the JSON list.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkUtil.getServerURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        /* create an instance of client */
        BigGooseClient bigGooseClient = retrofit.create(BigGooseClient.class);

        /* call client objects' methods to get desired results */
        Call<List<ServerNotificationData>> call = bigGooseClient.getNotificationDataByDeviceID(deviceID);


        /* enqueue the call for asynchronous processing */
        call.enqueue(new Callback<List<ServerNotificationData>>() {
            @Override
            public void onResponse(Call<List<ServerNotificationData>> call, Response<List<ServerNotificationData>> response) {
                // The error test is run on the response's string form, not on a status code read
                // directly.
                boolean isResponseError = NetworkUtil.isResponseCodeError(response.toString());
                if(isResponseError){
                    String error = context.getResources().getString(R.string.login_failed_title);
                    // Arms the flag so the dialog's OK button opens Wi-Fi settings.
                    connectivityError = true;
                    launchAlertBox(error, NetworkUtil.getConectivityErrorMessage(context));
                }
                else {
                    List<ServerNotificationData> dataList = response.body();
                    doInsertNotifications(dataList, DeviceID);
                    DeviceID = "";

                }
            }

            @Override
            public void onFailure(Call<List<ServerNotificationData>> call, Throwable t) {
                /* retrofit call failed. */
                NetworkUtil.debugStatement("retrofit2 GET call failed.");
            }
        });
    }

    public void queryDataDevice()
    {
        // Like the notification query, this reads only the first row and skips an empty table.
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);
        Cursor mCursor = contentResolver.query(itemUri, DeviceContentContract.Notes.PROJECTION_ALL, null, null, null);
        if(mCursor != null && mCursor.moveToFirst()){
            System.out.println("na1: getCount: " + mCursor.getCount());
            Devices d = Devices.fromCursor(mCursor);
            System.out.println("na1: " + d.getCarrierName());
            System.out.println("na1: " + d.getIsBatteryOk());
            System.out.println("na1: " + d.getPhoneNumber());

            System.out.println("na1: " + d.getROW_CREATED_DATE_TIME());


        }
        if(mCursor != null) mCursor.close();
    }

    public void deleteDeviceStuff()
    {
        // Sends the delete to the device table's URI for ID 1. doInsertDevice runs it before any
        // new inserts.
        Uri READ_ONE_URI = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);
        int count = getContentResolver().delete(READ_ONE_URI, null, null);
        System.out.println("na1: deleted count: " + count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        // Must be set before retrofitCall, because the success path inserts through
        // contentResolver.
        contentResolver = getContentResolver();
        // Starts or reuses loader NOTES_LOADER, and onCreateLoader builds it on first use.
        getLoaderManager().initLoader(NOTES_LOADER, null, this);


        retrofitCall();

    }

    private void retrofitCall() {
        settings = getSharedPreferences("JaldazoPrefsFile", MODE_PRIVATE);
        // Reads the email saved under "cur_email", or "" when none is stored, and sends it to the
        // server in encoded form.
        String email = settings.getString("cur_email", "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkUtil.getServerURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        /* create an instance of client */
        BigGooseClient bigGooseClient = retrofit.create(BigGooseClient.class);

        /* call client objects' methods to get desired results */
        Call<List<SensorServerData>> call = bigGooseClient.getSensorServerDataByEmail(NetworkUtil.encodeEmail(email));


        /* enqueue the call for asynchronous processing */
        call.enqueue(new Callback<List<SensorServerData>>() {
            @Override
            public void onResponse(Call<List<SensorServerData>> call, Response<List<SensorServerData>> response) {
                boolean isResponseError = NetworkUtil.isResponseCodeError(response.toString());
                if(isResponseError){
                    String error = context.getResources().getString(R.string.login_failed_title);
                    connectivityError = true;
                    launchAlertBox(error, NetworkUtil.getConectivityErrorMessage(context));
                }
                else {
                    List<SensorServerData> dataList = response.body();
                    // Only a response that passes the error check reaches this point.
                    // doInsertDevice then replaces the local device and notification data.
                    doInsertDevice(dataList);

                }
            }

            @Override
            public void onFailure(Call<List<SensorServerData>> call, Throwable t) {
                /* retrofit call failed. */
                NetworkUtil.debugStatement("retrofit2 GET call failed.");
            }
        });
    }

    /**
     * Starts true and is set true again before each error dialog. It becomes false only after OK
     * has opened Wi-Fi settings once.
     */
    boolean connectivityError = true;
    private void launchAlertBox(String error, String connectErrorMessage) {
        if (isFinishing()) return; // no window to show it on once the user has left

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
        dialogBuilder.setTitle(error);
        dialogBuilder.setMessage(connectErrorMessage);
        dialogBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A second press, or a dialog shown after the flag was cleared and not re-armed,
                // closes the dialog without opening settings.
                if (connectivityError) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    connectivityError = false;
                }
            }
        });
        dialogBuilder.show();

    }

}
