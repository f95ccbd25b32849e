/*
 * Shows the signed-in account's sensor devices in a list and keeps that list refreshed from the
 * server. onCreate reads the stored email from SharedPreferences, starts one GetServerInfoTask and
 * hands the same serverDeviceList object to DeviceShowAdapter, so the task and the adapter share
 * it. Later refreshes come from three sources: a static Timer that starts a new task every 3
 * seconds, a UIUpdater whose runnable sends a local refresh broadcast every 10 minutes to a
 * receiver registered in onResume, and the renew and refresh menu items. onPause stops the timer
 * and the updater and unregisters the receiver, and onResume starts all three again. Before any
 * Wi-Fi setup screen opens, the app's support contact is written to the phone's contacts if no
 * phone row matches its number, and log-off clears the stored credentials through the
 * ContinueFragment callback.
 */
package com.jaldazo.smartsensor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.ServerDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the ContinueFragment listener so the log-off confirmation dialog can call back into
 * onDialogPositiveClick and onDialogNegativeClick.
 */
public class DeviceShowActivity extends AppCompatActivity implements ContinueFragment.NoticeDialogListener {

    private static final String TAG = "DEVICE_SHOW";
    /**
     * Private preference file that holds cur_email and cur_pswd; a read from a file with any other
     * name would not see these keys and would fall back to the empty default.
     */
    private static final String PREFS_NAME = "JaldazoPrefsFile";

    /**
     * Final self-reference so anonymous listeners and the timer task can pass the activity, where
     * a plain this inside them would be the listener object itself.
     */
    private final DeviceShowActivity devShowActivity = this;
    /**
     * Created once in onCreate and passed by reference to the adapter, so it must be changed in
     * place; assigning a new list object here would leave the adapter showing the old one.
     */
    public ArrayList<ServerDevice> serverDeviceList;
    public RecyclerView.Adapter mAdapter;
    public TextView tvDevicesHeader;
    public TextView tvUpdateTime;
    public TextView tvAccountEmail;
    public RecyclerView mDevicesView;
    public DeviceShowActivity myActivity;
    private RecyclerView.LayoutManager mLayoutManager;
    private SharedPreferences settings;
    /**
     * Static, so it is shared by every instance of this activity; launchCheckUpdatesTimer creates
     * one only while it is null and cancelTimer sets it back to null, which keeps at most one
     * polling timer running.
     */
    private static Timer timer;
    private UIUpdater mUIUpdater;

    private Context context;
    ProgressDialog progressDialog;

    /**
     * Set when a row in the Wi-Fi list dialog is tapped; it holds the ScanResult text stored in
     * networkMap for that SSID, not the SSID itself.
     */
    String selectedSSID;
    private BroadcastReceiver myLocalBroadcastReceiver;

    /**
     * Writes the contact only when WRITE_CONTACTS is already granted; otherwise it does nothing
     * and does not ask for the permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void createContact() {
        if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            addContact();
    }

    /**
     * Builds one batch of inserts: a raw contact with null account type and name, then name,
     * phone, email and photo data rows that each point back to it. Any failure from applyBatch is
     * only printed, so the caller gets no result either way.
     */
    private void addContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Must stay first in ops, because every later row uses withValueBackReference with index 0
        // to take the id this insert produces.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        0)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, NetworkUtil.FIRST_NAME)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, NetworkUtil.FAMILY_NAME)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, NetworkUtil.TEXTING_PHONE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA1, getResources().getString(R.string.support_email))
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

        //add a photo itself
        Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.app_icon);
        // The app icon is compressed to JPEG at quality 80 and the resulting bytes become the
        // contact photo row.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteArray = stream.toByteArray();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray)
                .build());

        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_show);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Water Sensors");
        setSupportActionBar(toolbar);
        serverDeviceList = new ArrayList<>();
        context = this;

        // Asks before any contact is read or written; the answer arrives later in
        // onRequestPermissionsResult, so contact calls made before the user answers still find no
        // permission.
        mayRequestContactsPermission();


        // Restore preferences
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Empty string when no user is stored; that value is still passed to the first fetch and
        // the adapter and shown as the account email.
        String email = settings.getString("cur_email", "");

        //***this serverDeviceList also is used in the adapter! When you update it here it will update directly in the Adapter too.
        new GetServerInfoTask(email, this).execute((Void) null);

        tvDevicesHeader = (TextView)findViewById(R.id.devices_header);
        tvDevicesHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                // Show the info screen when the header asks the user to click +.
                String tag = tv.getText().toString();
                if (tag.contains("click +")) {
                    Intent intent = new Intent(devShowActivity, TextInfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvUpdateTime = (TextView) findViewById(R.id.update_time);
        tvAccountEmail = (TextView) findViewById(R.id.account_email);
        tvAccountEmail.setText(email);

        mDevicesView = (RecyclerView) findViewById(R.id.my_devices_view);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip measuring itself again on each update.
        mDevicesView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mDevicesView.setLayoutManager(mLayoutManager);

        mAdapter = new DeviceShowAdapter(serverDeviceList, email, this);
        mDevicesView.setAdapter(mAdapter);

        //Side Buttons
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Polling stops before the Wi-Fi flow starts; onResume starts it again when this
                // activity comes back to the front.
                cancelTimer();
                showWifiNetworkAndAllowToSwitch();
            }
        });

        myActivity = this;
        // The runnable only sends a local broadcast and the fetch itself runs in the receiver from
        // onResume, so the action string here must match that IntentFilter exactly or the
        // broadcast reaches no receiver. Interval: 10*60*1000 = 600000 ms.
        mUIUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {
                Intent localIntent = new Intent();
                localIntent.setAction("com.jaldazo.smartsensor.REFRESH_DEVIVES");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(myActivity.getApplicationContext());
                NetworkUtil.debugStatement("run sendBroadcast");
                localBroadcastManager.sendBroadcast(localIntent);
            }
        },10*60*1000); // Every 10 minutes.

        // Both are started again in onResume, which also runs right after onCreate; for the timer,
        // the null check in launchCheckUpdatesTimer stops a second one from being created.
        mUIUpdater.startUpdates();
        launchCheckUpdatesTimer();

    }

    // *************************************
    // Check for updates every X seconds:
    //**************************************
    private void cancelTimer(){
        // cancel stops future runs and purge drops cancelled tasks from the queue. Setting the
        // field to null lets launchCheckUpdatesTimer build a new Timer, since a cancelled Timer
        // cannot schedule tasks again.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void launchCheckUpdatesTimer() {
        if (timer == null) {
            TimerTask runCheckForLatestUpdates = new CheckForLatestUpdatesTimer();
            // Daemon thread, so the timer does not keep the process alive. The first run is
            // immediate (delay 0) and then one runs every 3000 ms at a fixed rate, so runs that
            // start late are followed by catch-up runs.
            timer = new Timer(true);
            timer.scheduleAtFixedRate(runCheckForLatestUpdates, 0, 3000);
        }
    }

    /**
     * Runs on the Timer's own thread. Each run reads cur_email fresh from settings, so a log-off
     * that clears it is seen on the next 3-second tick.
     */
    public class CheckForLatestUpdatesTimer extends TimerTask {
        @Override
        public void run(){
            new GetServerInfoTask(settings.getString("cur_email", ""), devShowActivity).execute((Void) null);
        }
    }

    /**
     * Walks every phone row and compares the stored number by exact string equality, so a number
     * formatted differently does not match. It returns on the first match and closes the cursor on
     * both paths. Without READ_CONTACTS it reads nothing and returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean searchContacts(String contact) {
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return false;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            // number in contact
            int numberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String phone = cursor.getString(numberIdx);
            NetworkUtil.debugStatement("na3" + phone);
            if (phone.equals(contact)) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Ignores requestCode and the result arrays and checks READ_CONTACTS directly, so the outcome
     * for WRITE_CONTACTS does not decide which branch runs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            NetworkUtil.debugStatement("contacts permission granted");
        } else{
            NetworkUtil.debugStatement("contacts permission NOT granted");
            alertUseraboutContactPermission();
        }
    }

    /**
     * The dialog offers only OK, which opens the app's settings page; if the user leaves it there,
     * the permission is requested again only when onCreate runs again.
     */
    private void alertUseraboutContactPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.allow_contacts_permission_denied_title));
        builder.setMessage(getResources().getString(R.string.allow_contacts_permission_denied));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This opens this app's own detail page, where the permission can be granted.
                Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(settingsIntent);
            }
        });
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void mayRequestContactsPermission() {
        // Checks only WRITE_CONTACTS but asks for both permissions; request code 1 is not read by
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
        }
    }

    /**
     * The contact is written, unless the phone already has it, before any Wi-Fi screen opens.
     * SelectWifiFragment starts only when isConnectedToWrongNetwork returns false.
     */
    private void showWifiNetworkAndAllowToSwitch() {
        if (!searchContacts(NetworkUtil.TEXTING_PHONE))
            createContact();
        if (!NetworkUtil.isConnectedToWrongNetwork(devShowActivity)) {
            startActivity(new Intent(devShowActivity, SelectWifiFragment.class));
        }
    }

    /**
     * Called from the Wi-Fi scan receiver with the SSID list and a map from SSID to ScanResult
     * text. It dismisses progressDialog and then shows the list in a dialog; tapping a row only
     * records selectedSSID, Continue opens TextInfoActivity and CANCEL just closes the dialog.
     */
    public void launchAddNewSensor(List<String> listSSIDs, final Map<String, String> networkMap) {
        if (!searchContacts(NetworkUtil.TEXTING_PHONE))
            createContact();
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        // Back presses and outside taps do not close the dialog, so only its two buttons do.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("List of available Wifi Networks:");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = inflater.inflate(R.layout.listview_layout, null);
        ListView lv = (ListView) convertView.findViewById(android.R.id.list);
        alertDialog.setView(convertView);

        progressDialog.dismiss();

        alertDialog
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(devShowActivity, TextInfoActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listSSIDs);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                TextView tv = (TextView) view;
                String key = tv.getText().toString();
                // Duplicate SSIDs share one map key, so every row with the same name yields the
                // same stored value.
                selectedSSID = networkMap.get(key);
            }
        });

        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_device_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                return true;
            // Renew and refresh do the same thing: each starts one more fetch for the stored
            // email.
            case R.id.action_renew:
                new GetServerInfoTask(settings.getString("cur_email", ""), devShowActivity).execute((Void) null);
                return true;
            case R.id.action_refresh:
                new GetServerInfoTask(settings.getString("cur_email", ""), devShowActivity).execute((Void) null);
                return true;
            case R.id.action_help:
                // The help URL is the string from getServerURL with home/instructions appended,
                // opened by whatever app handles ACTION_VIEW for it.
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String instructions = "home/instructions";
                instructions = NetworkUtil.getServerURL() + instructions;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instructions));
                startActivity(browserIntent);
                return true;
            case R.id.action_add:
                //User can enroll new device for email address
                showWifiNetworkAndAllowToSwitch();
                return true;
            case R.id.action_logoff:
                // Show Continue Dialog.
                DialogFragment dialog = new ContinueFragment();
                dialog.show(getSupportFragmentManager(), "ContinueFragment");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the stored email and password to empty strings, which later fetches then read as no
     * user, and opens LoginActivity; finish is not called, so this activity stays on the back
     * stack.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cur_email", "");
        editor.putString("cur_pswd", "");
        editor.apply(); // After Android 2.3, you should use apply for safely saving.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    /**
     * A new receiver is created and registered on each resume, and onPause unregisters that same
     * instance, so each registration is paired with one unregistration.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the polling that onPause or the Wi-Fi button stopped; if the timer is still
        // running, the null check makes this call do nothing.
        launchCheckUpdatesTimer();

        //setup broadcast receiver (refreshes the device list on each refresh broadcast)
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter("com.jaldazo.smartsensor.REFRESH_DEVIVES");

        myLocalBroadcastReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String email = settings.getString("cur_email", "");
                new GetServerInfoTask(email, devShowActivity).execute((Void) null);
            }
        };
        localBroadcastManager.registerReceiver(myLocalBroadcastReceiver, intentFilter);
        mUIUpdater.startUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
        mUIUpdater.stopUpdates();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(myLocalBroadcastReceiver);
    }

    /**
     * Unregisters itself first so one scan result shows the dialog only once; the catch absorbs
     * the exception that unregisterReceiver throws when the receiver is not registered.
     */
    private BroadcastReceiver receiverWifiScanComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            //get the ssid we get then put into activity...
            try {
                c.unregisterReceiver(receiverWifiScanComplete);
            } catch (Exception e) {
                //non-important
            }
            List<ScanResult> listSSIDs = NetworkUtil.getWifiScanResults(true, c );
            int numFound = listSSIDs.size();
            ArrayList<String> listOnly = new ArrayList<>();
            Map<String, String> networkMap = new HashMap<>();
            // Each SSID goes into the list as shown text and into the map as the key for its
            // ScanResult text; a repeated SSID appears twice in the list but the map keeps only
            // the last ScanResult put for it.
            for ( ScanResult sr : listSSIDs)
            {
                listOnly.add(sr.SSID);
                networkMap.put(sr.SSID, sr.toString());
            }
            launchAddNewSensor(listOnly, networkMap);
        }
    };
}
