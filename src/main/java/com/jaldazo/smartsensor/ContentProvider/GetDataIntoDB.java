/*
 * Mirrors a user's sensor devices and their notifications from a REST server into two content
 * providers and reads them back as lists. retrofitCall fetches devices by the stored email.
 * doInsertDevice wipes both tables, inserts the devices and then fetches notifications for each
 * distinct device id through retrofitNotificationDataCall, which stores them with
 * doInsertNotifications. The read methods query the provider URIs with id 1 appended, turn rows
 * into Devices or Notifications through fromCursor, and some sort the result. The fields itemUri,
 * DeviceID, settings and connectivityError are instance state reassigned by these methods and by
 * the asynchronous Retrofit callbacks.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.bigGooseUI.SensorData;
import com.jaldazo.smartsensor.bigGooseUI.ServerPojo;
import com.jaldazo.smartsensor.retrofit.ChangeDevice;
import com.jaldazo.smartsensor.retrofit.DeleteDevice;
import com.jaldazo.smartsensor.retrofit.NewRegId;
import com.jaldazo.smartsensor.retrofit.SensorServerData;
import com.jaldazo.smartsensor.retrofit.ServerReponse;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetDataIntoDB{

    Context context;

    /**
     * Reassigned by nearly every method, to the query URI or to the URI returned by the latest
     * insert, so its value only reflects the most recent call.
     */
    private Uri itemUri;
    private long itemId = -1;
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Set by retrofitNotificationDataCall before each request and read, then cleared to an empty
     * string, by that request's response handler.
     */
    public String DeviceID;

    SharedPreferences settings;

    /**
     * The resolver is captured once here for queryDataDevice and queryDataNotifications; the other
     * methods call context.getContentResolver() again.
     */
    public GetDataIntoDB(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }


    /**
     * Asks the provider for a single count(*) column, so the cursor has one row and column 0 holds
     * the notification count; for example, a count of 3 returns true and 0 returns false.
     */
    public boolean areNotficationsAvailable() {

        itemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);
        Cursor cursor = context.getContentResolver().query(itemUri, new String[]{"count(*) AS count"}, null, null, null);
        cursor.moveToFirst();
        System.out.println("na1: getCount: " + cursor.getInt(0));
        if (cursor.getInt(0) > 0) {
            cursor.close();
            return true;
        }
        cursor.close();

        return false;

    }


    /**
     * Returns true when the device query yields at least one row; the cursor is closed on both
     * paths.
     */
    public boolean areSensorsAvailable() {

        ContentResolver myContentResolver = context.getContentResolver();
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);

        Cursor myCursor = myContentResolver.query(
                itemUri,
                DeviceContentContract.Notes.PROJECTION_ALL,
                null,
                null,
                null);
        if(myCursor.moveToNext()){
            myCursor.close();
            return true;
        }
        myCursor.close();

        return false;


    }
    ContentResolver contentResolver;

    /**
     * Logs only the first device row: moveToFirst plus the break make the loop body run at most
     * once.
     */
    public void queryDataDevice() {
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);
        Cursor c = contentResolver.query(itemUri, DeviceContentContract.Notes.PROJECTION_ALL, null, null, null);
        System.out.println("na1: getCount: " + c.getCount());
        while (c != null && c.moveToFirst()) {
            Devices note = Devices.fromCursor(c);
            System.out.println("na1: " + note.getCarrierName());
            System.out.println("na1: " +note.getIsBatteryOk());
            System.out.println("na1: " +note.getPhoneNumber());
            System.out.println("na1: " +note.getROW_CREATED_DATE_TIME());

            break;
        }
        if (c != null) c.close();
    }

    /**
     * A failure that is not an IOException is, in Retrofit, an unexpected or conversion error; in
     * that case the whole device list is fetched again through retrofitCall.
     */
    public void retrofitPOSTDeleteDevice(DeleteDevice device){
        NetworkUtil.getRetrofitClient().deleteDevice(device).enqueue(new Callback<ServerReponse>() {
            @Override
            public void onResponse(retrofit2.Call<ServerReponse> call, Response<ServerReponse> response) {
                System.out.println("this is an actual network success");
            }

            @Override
            public void onFailure(retrofit2.Call<ServerReponse> call, Throwable t) {

                System.out.println("this is an actual network failure");
                if (t instanceof IOException) {
                    System.out.println("asdf");
                } else {
                    System.out.println("conversion issue! big problems");
                    retrofitCall();
                }
            }
        });
    }

    /**
     * Same callback shape as retrofitPOSTDeleteDevice, but a failure only logs and triggers no
     * refresh.
     */
    public void retrofitPOSTChangeDevice(ChangeDevice device){
        NetworkUtil.getRetrofitClient().postChangeDevice1(device).enqueue(new Callback<ServerReponse>() {
            @Override
            public void onResponse(retrofit2.Call<ServerReponse> call, Response<ServerReponse> response) {
                System.out.println("asdf");
            }

            @Override
            public void onFailure(retrofit2.Call<ServerReponse> call, Throwable t) {

                System.out.println("this is an actual network failure");
                if (t instanceof IOException) {
                    System.out.println("asdf");
                } else {
                    System.out.println("conversion issue! big problems");
                }
            }
        });
    }

    /**
     * Deletes with no selection on the device URI with id 1 appended; the returned row count is
     * only logged.
     */
    public void deleteDeviceStuff() {
        Uri updateItemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);
        int deleted = context.getContentResolver().delete(updateItemUri, null, null);
        System.out.println("na1: deleted count: " + deleted);
    }

    public void deleteNotificationStuff() {
        Uri updateItemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);
        int deleted = context.getContentResolver().delete(updateItemUri, null, null);
        System.out.println(deleted);
    }

    /**
     * Issues one notification request per id. HashSet iteration order is unspecified, so requests
     * go out in no fixed device order.
     */
    private void getNotificationDataFromServer(Set<String> hashset) {
        Iterator<String> iterator = hashset.iterator();
        while (iterator.hasNext()){
            String id = iterator.next();
            retrofitNotificationDataCall(id);
        }
    }

    /**
     * Like queryDataDevice, logs only the first notification row.
     */
    public void queryDataNotifications() {
        itemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);
        Cursor c = contentResolver.query(itemUri, NotificationContentContract.Notes.PROJECTION_ALL, null, null, null);
        while (c != null && c.moveToFirst()) {
            Notifications note = Notifications.fromCursor(c);
            System.out.println("na1: notification data: " + note.getSensorName());
            System.out.println("na1: notification data:" + note.getDateHeader());
            System.out.println("na1: notification data:" + note.getMessage());
            System.out.println("na1: notification data:" + note.getTime());
            System.out.println("na1: notification data:" + note.getDeviceId());
            break;
        }
        if (c != null) c.close();
    }

    /**
     * Returns every device row in cursor order, unsorted; an empty table gives an empty list.
     */
    public ArrayList<Devices> returnSensorDataFromDB() {
        ContentResolver myContentResolver = context.getContentResolver();
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);

        Cursor myCursor = myContentResolver.query(
                itemUri,
                DeviceContentContract.Notes.PROJECTION_ALL,
                null,
                null,
                null);
        ArrayList<Devices> devices = new ArrayList<>();
        while (myCursor.moveToNext()) {
            Devices devicesEntry = Devices.fromCursor(myCursor);
            devices.add(devicesEntry);
        }
        myCursor.close();
        return devices;

    }

    /**
     * Maps each device row to a SensorData. Both the primary and the external sensor status take
     * IS_WATER_DETECT, and the tilt field is always empty.
     */
    public ArrayList<SensorData> returnSensorData() {
        ContentResolver myContentResolver = context.getContentResolver();
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);
        Cursor myCursor = myContentResolver.query(
                itemUri,
                DeviceContentContract.Notes.PROJECTION_ALL,
                null,
                null,
                null);
        ArrayList<SensorData> devicesList = new ArrayList<>();
        while (myCursor.moveToNext()) {
            SensorData sensorData = new SensorData();
            Devices devicesEntry = Devices.fromCursor(myCursor);
            sensorData.setSensorName(devicesEntry.getNAME());
            sensorData.setBatteryStatus(devicesEntry.getBATTERY_VOLTAGE());
            sensorData.setSensorTemp(devicesEntry.getTempF());
            sensorData.setPrimaryContactPhone(devicesEntry.getPhoneNumber());
            sensorData.setPrimarySensorStatus(devicesEntry.getIS_WATER_DETECT());
            sensorData.setExternalSensorStatus(devicesEntry.getIS_WATER_DETECT());
            sensorData.setTiltSensor("");
            sensorData.setRowCreatedDateTime(devicesEntry.getROW_CREATED_DATE_TIME());
            sensorData.setDeviceID(devicesEntry.getDEVICE_ID());
            devicesList.add(sensorData);
        }
        myCursor.close();
        // Sorts ascending by creation time; every row needs a non-null creation time or compareTo
        // throws a NullPointerException.
        Collections.sort(devicesList, new Comparator<SensorData>() {
            @Override
            public int compare(SensorData lhs, SensorData rhs) {
                return lhs.getRowCreatedDateTime().compareTo(rhs.getRowCreatedDateTime());
            }
        });
        // This second sort uses SensorData's own natural ordering, reversed, so that ordering
        // decides the final order; because Collections.sort is stable, items it ranks equal keep
        // the ascending date order from the first sort.
        Collections.sort(devicesList, Collections.reverseOrder());

        return devicesList;
    }


    public void printNotificationData(){
        System.out.println("\n\nna1: sdtarting to print notification data:");
        ContentResolver myContentResolver = context.getContentResolver();
        itemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);

        Cursor myCursor = myContentResolver.query(
                itemUri,
                NotificationContentContract.Notes.PROJECTION_ALL,
                null,
                null,
                null);

        while (myCursor.moveToNext()) {
            Notifications myNotificationEntry = Notifications.fromCursor(myCursor);

            System.out.println("na1: notification data: " + myNotificationEntry.getDeviceId()+"  "+ myNotificationEntry.getSensorName()+"  "+myNotificationEntry.getDateHeader());
        }
        myCursor.close();
    }

    /**
     * Debug dump of every column of interest for each device row, one line per device.
     */
    public void printSensorData() {
        ContentResolver myContentResolver = context.getContentResolver();
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);

        Cursor myCursor = myContentResolver.query(
                itemUri,
                DeviceContentContract.Notes.PROJECTION_ALL,
                null,
                null,
                null);
        while (myCursor.moveToNext()) {
            Devices devicesEntry = Devices.fromCursor(myCursor);
            System.out.println("na1: " +devicesEntry.getDEVICE_ID()+"   "+devicesEntry.getNAME()+"   "+devicesEntry.getPhoneNumber()+" ENABLE_PN:  "+devicesEntry.getDO_ENABLE_PN()+"   "+devicesEntry.getIsBatteryOk()+"   "+
                    devicesEntry.getCarrierName()+"   "+devicesEntry.getUSER_NAME()+"   "+devicesEntry.getTempF()+"   "+devicesEntry.getBATTERY_VOLTAGE()+"   "
                    +devicesEntry.getIS_ACTIVE()+"   "+devicesEntry.getIS_DETECT()+"   "+devicesEntry.getDEVICE_ID()+"   "+devicesEntry.getIS_REPORT_LATE_TO_CHECK_IN()
                    +"   "+devicesEntry.getLAST_CHECK_IN()+"   "+devicesEntry.getUNIQUE_ID()+"   "+devicesEntry.getCarrierName()+"   "+devicesEntry.getIS_DETECT2()+"   "
                    +devicesEntry.getDO_ENABLE_EMAIL()+"   "+devicesEntry.getROW_CREATED_DATE_TIME());
        }
        myCursor.close();
    }

    /**
     * Filters with a bound argument rather than string concatenation, so the id is passed to the
     * query as a value, not as SQL text.
     */
    public ArrayList<Notifications> getNotificationsByDeviceID(String deviceId) {
        ContentResolver myContentResolver = context.getContentResolver();
        itemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);
        String selection = "deviceId = ?";
        Cursor myCursor = myContentResolver.query(
                itemUri,
                NotificationContentContract.Notes.PROJECTION_ALL,
                selection,
                new String[]{deviceId},
                null);
        ArrayList<Notifications> notifications = new ArrayList<>();
        while (myCursor.moveToNext()) {
            Notifications notificationEntry = Notifications.fromCursor(myCursor);
            notifications.add(notificationEntry);

        }
        myCursor.close();
        // Same two-pass sort as returnSensorData: by date header first, then by the reversed
        // natural ordering of Notifications, with ties keeping date order.
        Collections.sort(notifications, new Comparator<Notifications>() {
            @Override
            public int compare(Notifications lhs, Notifications rhs) {
                return lhs.getDateHeader().compareTo(rhs.getDateHeader());
            }
        });
        Collections.sort(notifications, Collections.reverseOrder());

        return notifications;
    }

    /**
     * Same as getNotificationsByDeviceID without the deviceId filter.
     */
    public ArrayList<Notifications> getAllNotifications() {

        //Content resolver
        ContentResolver myContentResolver = context.getContentResolver();

        itemUri = ContentUris.withAppendedId(NotificationContentContract.Notes.CONTENT_URI, 1);
        Cursor myCursor = myContentResolver.query(
                itemUri,
                NotificationContentContract.Notes.PROJECTION_ALL,
                null,
                null,
                null);

        ArrayList<Notifications> notifications = new ArrayList<>();

        while (myCursor.moveToNext()) {
            Notifications notificationEntry = Notifications.fromCursor(myCursor);
            notifications.add(notificationEntry);

        }
        myCursor.close();
        Collections.sort(notifications, new Comparator<Notifications>() {
            @Override
            public int compare(Notifications lhs, Notifications rhs) {
                return lhs.getDateHeader().compareTo(rhs.getDateHeader());
            }
        });
        Collections.sort(notifications, Collections.reverseOrder());

        return notifications;
    }

    /**
     * Scans every device row in order. Returns the first row whose id matches, or null when none
     * matches.
     */
    public Devices queryDataDeviceDeviceID(String deviceID) {

        ContentResolver myContentResolver = context.getContentResolver();
        itemUri = ContentUris.withAppendedId(DeviceContentContract.Notes.CONTENT_URI, 1);

        Cursor myCursor = myContentResolver.query(
                itemUri,
                DeviceContentContract.Notes.PROJECTION_ALL,
                null,
                null,
                null);
        Devices utilDevice = null;

        while (myCursor.moveToNext()) {
            utilDevice = Devices.fromCursor(myCursor);
            if (utilDevice.getDEVICE_ID().equals(deviceID)) {
                break;
            }
            // Resetting here means that when the loop runs out without a match, the last
            // non-matching row is not returned. A row whose device id is null makes equals throw
            // before this line.
            utilDevice = null;
        }
        myCursor.close();

        return utilDevice;
    }

    /**
     * Entry point of the full sync: the email stored under "cur_email" (empty if unset) is encoded
     * and sent, and a successful answer replaces all local data.
     */
    public void retrofitCall() {
        settings = context.getSharedPreferences("JaldazoPrefsFile", Context.MODE_PRIVATE);
        String userEmail = "";

        userEmail = settings.getString("cur_email", "");


        retrofit2.Call<List<SensorServerData>> call = NetworkUtil.getRetrofitClient().getSensorServerDataByEmail(NetworkUtil.encodeEmail(userEmail));
        call.enqueue(new Callback<List<SensorServerData>>() {
            @Override
            public void onResponse(retrofit2.Call<List<SensorServerData>> call, Response<List<SensorServerData>> response) {

                // The error check works on the response's string form. On error the flag is raised
                // first, so the dialog's OK button opens Wi-Fi settings.
                if (NetworkUtil.isResponseCodeError(response.toString())) {
                    String loginFailedTitle = context.getResources().getString(R.string.login_failed_title);
                    connectivityError = true;
                    launchAlertBox(loginFailedTitle, NetworkUtil.getConectivityErrorMessage(context));
                } else {
                    doInsertDevice(response.body());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<SensorServerData>> call, Throwable t) {
                // A transport failure only logs; the local tables are left as they were.
                NetworkUtil.debugStatement("retrofit2 GET call failed.");
            }
        });
    }

    /**
     * The body must not be null. Both tables are cleared before any insert, so an empty list
     * leaves no devices and no notifications, and no notification request is made.
     */
    public void doInsertDevice(List<SensorServerData> myArray) {

        Set<String> deviceHasSet = new HashSet<>();
        deleteAllData();

        for (SensorServerData device : myArray) {
            Devices details = new Devices();
            details.setPhoneNumber(device.getPhoneNumber());
            details.setIsBatteryOk(device.getIsBatteryOk());
            details.setCarrierName(device.getCarrierName());
            details.setUSER_NAME(device.getUserName());
            details.setTempF(device.getTempF());
            details.setBATTERY_VOLTAGE(device.getBatteryVoltage());
            details.setIS_ACTIVE(device.getIsActive());
            details.setIS_DETECT(device.getIsWaterDetect());
            details.setDEVICE_ID(device.getDeviceID());
            details.setLAST_CHECK_IN(device.getLastCheckIn());
            details.setUNIQUE_ID(device.getUniqueId());
            details.setDO_REPORT_LOW_BATTERY(device.getDoReportLowBattery());
            details.setDO_REPORT_WATER_DETECT(device.getDoReportWaterDetect());
            details.setNAME(device.getName());
            details.setIS_WATER_DETECT(device.getIsWaterDetect());
            // The second detect field is always stored empty, as is the tilt field later in
            // returnSensorData.
            details.setIS_DETECT2("");
            details.setCARRIER_EMAIL(device.getCarrierEmail());
            details.setLAST_REPORT_DATE_TIME(device.getLastReportDateTime());
            details.setIS_REPORT_LATE_TO_CHECK_IN(device.getIsReportedLateToCheckin());
            details.setROW_CREATED_DATE_TIME(device.getRowCreatedDateTime());
            details.setDO_ENABLE_PN(device.getDoEnablePN());
            details.setDO_ENABLE_EMAIL(device.getDoEnableEmail());

            // Collecting ids in a set means a device id that appears twice in the response is
            // fetched only once; for example, ids A, B, A yield two notification requests.
            deviceHasSet.add(device.getDeviceID());
            ContentValues values = details.toContentValues();
            //Insert calls
            itemUri = context.getContentResolver().insert(DeviceContentContract.Notes.CONTENT_URI, values);
        }
        // Runs only after every device row has been inserted.
        getNotificationDataFromServer(deviceHasSet);

    }

    /**
     * Starts true and is set true again before each alert, and the OK handler clears it after
     * opening Wi-Fi settings.
     */
    boolean connectivityError = true;

    private void launchAlertBox(String title, String message) {
        // Showing a dialog for an Activity that is finishing would fail, so the alert is dropped
        // in that case.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.StackedAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (connectivityError) {
                    // Send the user to the Wi-Fi settings screen
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    connectivityError = false;
                }

            }
        });
        builder.show();
    }

    /**
     * Devices are deleted before notifications; doInsertDevice relies on both being empty before
     * it reinserts.
     */
    public void deleteAllData() {
        deleteDeviceStuff();
        deleteNotificationStuff();
    }


    /**
     * Posts a map built by NetworkUtil from the given key, title and message. A successful
     * response is ignored, while a non-IO failure refreshes all data through retrofitCall.
     */
    public void retrofitPOST(String key, String title, String message){
        NetworkUtil.getRetrofitClient().postChangeDevice(NetworkUtil.getHashMapForPost(context, key, title, message)).enqueue(new Callback<ServerReponse>() {
            @Override
            public void onResponse(retrofit2.Call<ServerReponse> call, Response<ServerReponse> response) {

            }

            @Override
            public void onFailure(retrofit2.Call<ServerReponse> call, Throwable t) {

                System.out.println("this is an actual network failure");
                if (t instanceof IOException) {
                    System.out.println("asdf");
                } else {
                    System.out.println("conversion issue! big problems");
                    retrofitCall();
                }
            }
        });
    }

    /**
     * Sends the stored account email together with the current Firebase registration id.
     */
    public void retrofitPOSTChangeFirebaseRegId(){
        NewRegId newRegId = new NewRegId();
        newRegId.setAccountEmail(NetworkUtil.getEmail(context));
        newRegId.setRegId(NetworkUtil.getFireBaseRegId(context));
        NetworkUtil.getRetrofitClient().postnewRegID(newRegId).enqueue(new Callback<ServerReponse>() {
            @Override
            public void onResponse(retrofit2.Call<ServerReponse> call, Response<ServerReponse> response) {
                // Only the HTTP status code is logged; the body is not read.
                NetworkUtil.debugStatement("SetRegIdAll: " + response.code());
            }

            // The server answers the JSON string "ok", which does not convert to ServerReponse:
            // only an IOException means the token was not sent.
            @Override
            public void onFailure(retrofit2.Call<ServerReponse> call, Throwable t) {
                NetworkUtil.debugStatement("SetRegIdAll: " + (t instanceof IOException ? "not sent, " : "sent, ") + t);
            }
        });
    }


    private void retrofitNotificationDataCall(final String deviceId) {

        // The preferences are loaded here but not read later in this method.
        settings = context.getSharedPreferences("JaldazoPrefsFile", Context.MODE_PRIVATE);
        DeviceID = deviceId;
        // Blocks the calling thread for two seconds before each request, so the delays add up
        // across the loop in getNotificationDataFromServer: three device ids wait about six
        // seconds in total. An interrupt only prints the stack trace, and the request is still
        // sent.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        retrofit2.Call<List<ServerPojo>> call = NetworkUtil.getRetrofitClient().getNotificationPojosByDeviceID(deviceId);
        call.enqueue(new Callback<List<ServerPojo>>() {
            @Override
            public void onResponse(retrofit2.Call<List<ServerPojo>> call, Response<List<ServerPojo>> response) {

                // Same error handling as retrofitCall: raise the flag, then show the connectivity
                // alert.
                if (NetworkUtil.isResponseCodeError(response.toString())) {
                    String loginFailedTitle = context.getResources().getString(R.string.login_failed_title);
                    connectivityError = true;
                    launchAlertBox(loginFailedTitle, NetworkUtil.getConectivityErrorMessage(context));
                } else {
                    System.out.println("na1: these ones passed"+DeviceID);
                    // The handler passes the DeviceID field as it stands when the response
                    // arrives, not the deviceId argument, and then empties the field.
                    doInsertNotifications(response.body(), DeviceID);
                    DeviceID = "";
                }

            }

            @Override
            public void onFailure(retrofit2.Call<List<ServerPojo>> call, Throwable t) {
                NetworkUtil.debugStatement("retrofit2 GET call failed.");
            }
        });
    }


    /**
     * Each inserted row takes its device id from the server item itself, through String.valueOf.
     * The date header holds the server's creation time and the message holds the notification
     * text, while sensor name and time are stored empty.
     */
    public void doInsertNotifications(List<ServerPojo> myArray, String deviceId) {

        for (ServerPojo noti : myArray) {
            Notifications noteDetails = new Notifications();
            System.out.println("na1: insert Notificaiton: "+noti.getDeviceId());
            noteDetails.setDeviceId(String.valueOf(noti.getDeviceId()));
            noteDetails.setDateHeader(noti.getRowCreatedDateTime());
            noteDetails.setSensorName("");
            noteDetails.setTime("");
            noteDetails.setMessage(noti.getNotificationText());

            ContentValues values = noteDetails.toContentValues();

            // Inserts go to the base CONTENT_URI, while the queries use that URI with id 1
            // appended.
            itemUri = context.getContentResolver().insert(NotificationContentContract.Notes.CONTENT_URI, values);

        }
    }

}
