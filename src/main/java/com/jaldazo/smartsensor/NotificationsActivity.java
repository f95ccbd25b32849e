/*
 * Shows the server notifications for one device in a list and reloads them on request. onCreate
 * takes deviceId and deviceName from the launching Intent, wraps notificationsList in a
 * NotificationsShowAdapter, and starts a GetServerNotificationsTask that is given this activity.
 * Its public fields expose the list, the header view and the adapter. The same task is started
 * again from the refresh and renew menu items, and whenever a local broadcast with the
 * REFRESH_NOTIFICATIONS action arrives. Broadcasts are only handled between onResume, which
 * registers the receiver, and onPause, which unregisters it.
 */
package com.jaldazo.smartsensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.ServerNotification;

import java.util.ArrayList;

public class NotificationsActivity extends AppCompatActivity {
    /**
     * Action string a LocalBroadcastManager sender must use to make a resumed instance reload its
     * notifications.
     */
    public final static String REFRESH_NOTIFICATIONS = "RefreshNotifications";
    public ArrayList<ServerNotification> notificationsList;
    public TextView tvNotificationsHeader;
    private static final String TAG = "NOTIFICATIONS";
    private static final String PREFS_NAME = "JaldazoPrefsFile";
    /**
     * Lets anonymous listeners and receivers pass the activity itself, where a bare this would
     * refer to the inner class.
     */
    private final NotificationsActivity myActivity = this;
    public RecyclerView mNotificationsView;
    public RecyclerView.Adapter mRVAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SharedPreferences settings;
    private String mDeviceId;
    private String mDeviceName;
    private BroadcastReceiver myLocalBroadcastReceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarNotifications);
        myToolbar.setTitle("Notifications");
        setSupportActionBar(myToolbar);
        // The list has to exist before the adapter is built, because the adapter keeps this exact
        // reference.
        notificationsList = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        tvNotificationsHeader = (TextView) findViewById(R.id.notifications_header);

        mNotificationsView = (RecyclerView) findViewById(R.id.my_notifications_view);
        mNotificationsView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mNotificationsView.setLayoutManager(mLayoutManager);
        // The adapter reads notificationsList itself rather than a copy. Filling or clearing this
        // list object changes what is shown, but assigning a new list to the field would leave the
        // adapter on the old one.
        mRVAdapter = new NotificationsShowAdapter(notificationsList);
        mNotificationsView.setAdapter(mRVAdapter);
        // Both extras stay null if the caller did not supply them, and they are passed to every
        // reload unchanged.
        mDeviceId = getIntent().getStringExtra("deviceId");

        mDeviceName = getIntent().getStringExtra("deviceName");

        // The (Void) null cast makes execute receive one null parameter instead of a null array.
        new GetServerNotificationsTask(mDeviceId, mDeviceName, this).execute((Void) null);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_notifications, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent menuIntent;

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_add: menuIntent = new Intent(this, TextInfoActivity.class);
                startActivity(menuIntent);
                return true;
            case R.id.action_about_n:
                menuIntent = new Intent(this, AboutActivity.class);
                startActivity(menuIntent);
                return true;
            case R.id.action_logoff_n:

                new ContinueFragment().show(getSupportFragmentManager(), "ContinueFragment");
                return true;
            case R.id.action_help_n:
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                // The help page is built from the saved base URL, or the default when none has
                // been stored, with /home/instructions appended, and is opened with ACTION_VIEW.
                String jaldazoWeb = settings.getString("keyJaldazoBaseUrl", "https://sensorapp.example");
                String url = jaldazoWeb + "/home/instructions";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            case R.id.action_refresh_n:
            // Refresh and renew fall through to the same reload with the ids captured in onCreate.
            case R.id.action_renew_n:
                new GetServerNotificationsTask(mDeviceId, mDeviceName, myActivity).execute((Void) null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onResume() {
        super.onResume();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter(REFRESH_NOTIFICATIONS);

        // A new receiver is made on every resume. The field always names the one registered last,
        // which is the one onPause removes.
        myLocalBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String email = settings.getString("cur_email", "");
                new GetServerNotificationsTask(mDeviceId, mDeviceName, myActivity).execute((Void) null);
            }
        };

        manager.registerReceiver(myLocalBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so a broadcast sent while
        // the activity is paused starts no reload.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myLocalBroadcastReceiver);
    }
}
