/*
 * Activity that exercises the device and notification content providers and fetches sensor data
 * for the stored email from the server. On create it gets the ContentResolver, starts a
 * CursorLoader over all device rows and fires an asynchronous Retrofit request. It then
 * synchronously inserts, reads back and deletes row id 1 of each provider. The Retrofit callback
 * shares the connectivityError flag with the alert dialog: an error response raises the flag and
 * shows the dialog, and the dialog's OK button then opens Wi-Fi settings and clears the flag.
 * Loader and query results are only printed to standard output.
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
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.retrofit.BigGooseClient;
import com.jaldazo.smartsensor.retrofit.SensorServerData;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Captured by the anonymous Retrofit callback, where a plain this would refer to the callback
     * rather than the activity.
     */
    MainActivity context = this;
    /**
     * Loader id passed to initLoader; the LoaderManager keeps one loader per id, and
     * onCreateLoader ignores the id it receives.
     */
    private static final int NOTES_LOADER = 10;
    /**
     * Each insert or query method overwrites this, so after onCreate it holds the notification URI
     * for row 1.
     */
    private Uri itemUri;
    public static final String ARG_ITEM_ID = "item_id";
    private long itemId = -1;
    /**
     * Set in onCreate; the insert and query methods read it, so calling them before onCreate
     * throws NullPointerException.
     */
    ContentResolver cr;
    SharedPreferences settings;
    /**
     * Starts true, so even a dialog not raised by a connectivity error opens Wi-Fi settings on OK
     * until the flag is cleared; onResponse raises it again before each error dialog.
     */
    boolean connectivityError = true;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is given, so every device row is loaded with the PROJECTION_ALL columns,
        // oldest lastReportDateTime first.
        return new CursorLoader(this, DeviceContentContract.Notes.CONTENT_URI, DeviceContentContract.Notes.PROJECTION_ALL, null, null, "lastReportDateTime ASC");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the row count is used, and it is printed without a newline.
        long count = data.getCount();
        System.out.print(String.valueOf(count));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        System.out.print("sdaf");
    }



    /**
     * Builds a notification with fixed text and inserts it through toContentValues. onCreate calls
     * this seven times, so each call adds another row with identical values and overwrites itemUri
     * with the new row's URI.
     */
    public void doInsertNotifications() {
        final Notifications note = new Notifications();


        note.setSensorName("hellodje");
        note.setDateHeader("dateherader added");
        note.setMessage("some message");
        note.setTime("here is the time");
        note.setDeviceId("here is device ID");


        final ContentValues values = note.toContentValues();
        Uri uri = cr.insert(NotificationContentContract.Notes.CONTENT_URI, values);

        itemUri = uri;
    }

    public void queryDataNotifications(){

        // Always reads the row with id 1, whichever rows were inserted.
        itemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI,1);

        Cursor cursor = cr.query(itemUri, NotificationContentContract.Notes.PROJECTION_ALL, null, null, null);


        // moveToFirst returns false for an empty result, and then nothing is printed; the cursor
        // is closed either way.
        if(cursor != null && cursor.moveToFirst()){

            Notifications n = Notifications.fromCursor(cursor);
            System.out.println("na1: notification data: " + n.getSensorName());
            System.out.println("na1: notification data:" + n.getDateHeader());
            System.out.println("na1: notification data:" + n.getMessage());
            System.out.println("na1: notification data:" + n.getTime());
            System.out.println("na1: notification data:" + n.getDeviceId());
        }
        if(cursor != null) cursor.close();

    }

    public void deleteNotificationStuff(){
        ContentResolver resolver = getContentResolver();

        int count = 0;
        // Deletes only row id 1; count is the number of rows the provider reports as deleted.
        Uri uri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI,1);
        count = resolver.delete(uri, null, null);

        System.out.println(count);
    }


    /**
     * Fills every device field with the same placeholder text and inserts it, keeping the returned
     * row URI in itemUri.
     */
    public void doInsertDevice() {

        final Devices device = new Devices();

        device.setPhoneNumber("adsf");
        device.setIsBatteryOk("adsf");
        device.setCarrierName("adsf");
        device.setUSER_NAME("adsf");
        device.setTempF("adsf");
        device.setBATTERY_VOLTAGE("adsf");
        device.setIS_ACTIVE("adsf");
        device.setIS_DETECT("adsf");
        device.setDEVICE_ID("adsf");
        device.setLAST_CHECK_IN("adsf");
        device.setUNIQUE_ID("adsf");
        device.setDO_REPORT_LOW_BATTERY("adsf");
        device.setDO_REPORT_WATER_DETECT("adsf");
        device.setNAME("adsf");
        device.setIS_WATER_DETECT("adsf");
        device.setIS_DETECT2("adsf");
        device.setCARRIER_EMAIL("adsf");
        device.setLAST_REPORT_DATE_TIME("adsf");
        device.setIS_REPORT_LATE_TO_CHECK_IN("adsf");
        device.setROW_CREATED_DATE_TIME("adsf");


        final ContentValues values = device.toContentValues();
        Uri uri = cr.insert(DeviceContentContract.Notes.CONTENT_URI, values);

        itemUri = uri;
    }

    public void queryDataDevice(){

        // Reads row id 1 only, and prints four of the device fields.
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI,1);
        Cursor cursor = cr.query(itemUri, DeviceContentContract.Notes.PROJECTION_ALL, null, null, null);

        if(cursor != null && cursor.moveToFirst()){

            Devices d = Devices.fromCursor(cursor);
            System.out.println("na1: " + d.getCarrierName() );
            System.out.println("na1: " + d.getIsBatteryOk());
            System.out.println("na1: " + d.getPhoneNumber());
            System.out.println("na1: " + d.getTempF());
        }
        if(cursor != null) cursor.close();

    }

    public void deleteDeviceStuff(){
        ContentResolver resolver = getContentResolver();

        int count = 0;
        Uri uri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI,1);
        count = resolver.delete(uri, null, null);

        System.out.println("na1: deleted count: "+count);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test);
        // Must run before the insert and query calls below, which read cr.
        cr = getContentResolver();
        // Starts the device loader, or reattaches to it; its result arrives later in
        // onLoadFinished.
        getLoaderManager().initLoader(NOTES_LOADER, null, this);

        // Returns immediately, so the provider work below runs before the response arrives.
        retrofitCall();


        doInsertDevice();
        queryDataDevice();
        deleteDeviceStuff();


        doInsertNotifications();
        doInsertNotifications();
        doInsertNotifications();
        doInsertNotifications();
        doInsertNotifications();
        doInsertNotifications();
        doInsertNotifications();
        queryDataNotifications();
        deleteNotificationStuff();

    }



    private void retrofitCall() {


        // A missing cur_email yields an empty string, which is still encoded and sent.
        settings = getSharedPreferences("JaldazoPrefsFile", MODE_PRIVATE);
        String email = settings.getString("cur_email", "");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkUtil.getServerURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BigGooseClient bigGooseClient = retrofit.create(BigGooseClient.class);
        Call<List<SensorServerData>> call = bigGooseClient.getSensorServerDataByEmail(NetworkUtil.encodeEmail(email));
        call.enqueue(new Callback<List<SensorServerData>>() {
            @Override
            public void onResponse(Call<List<SensorServerData>> call, Response<List<SensorServerData>> response) {
                // Errors are detected from the response's string form, not from its body. The flag
                // is raised before the dialog is shown so that its OK button opens Wi-Fi settings.
                if(NetworkUtil.isResponseCodeError(response.toString())){
                    String title = context.getResources().getString(R.string.login_failed_title);
                    connectivityError = true;
                    launchAlertBox(title, NetworkUtil.getConectivityErrorMessage(context));
                } else {
                    List<SensorServerData> sensorResponseList = response.body();

                }
            }

            @Override
            public void onFailure(Call<List<SensorServerData>> call, Throwable t) {
                // Network failures are only logged; no dialog is shown and connectivityError is
                // left as it is.
                NetworkUtil.debugStatement("retrofit2 GET call failed.");
            }
        });



    }

    private void launchAlertBox(String title,  final String message){
        if (isFinishing()) return; // no window to show it on once the user has left

        AlertDialog.Builder builder;
        // The themed dialog has a single neutral OK button, whose handler is set below.
        builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);


        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(connectivityError == true){ //When we get this flag, hijack the click, and open wifi
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    connectivityError = false; //then set it off
                }
            }
        });

        builder.show();
    }

}
