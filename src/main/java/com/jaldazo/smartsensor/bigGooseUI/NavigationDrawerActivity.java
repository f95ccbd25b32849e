/*
 * Hosts a navigation drawer holding the master fragment, and swaps the detail fragment when its
 * child fragments call back. On first creation it adds the detail and master fragments, opens the
 * drawer and installs a toggle that changes the title and home icon as the drawer opens and
 * closes. gridItemClicked either reloads the sensor records from the database and shows a
 * single-sensor or multi-sensor list, or, for the show-detail code, shows the record at
 * MultipleSensorList.pos. On resume it checks static NetworkUtil error flags from provisioning and
 * shows alert dialogs for any that are set.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.ServerDevice;
import com.jaldazo.smartsensor.utils.ServerNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NavigationDrawerActivity extends AppCompatActivity implements
        GridViewFragment.GridViewCallbacks, SensorListFragment.SensorFragmentInterface {
    public static String HEADER = "header";
    public static String GOOD = "Good";
    public static String REPLACE_BATTERY_SOON = "replace battery soon";
    public static String BATTERY_IS_BAD_REPLACE_IT = "battery is bad, replace it";
    public static String LATE_CHECK_IN = "late_checkin";
    public DrawerLayout drawerLayout;
    /**
     * Each detail fragment is added or replaced under TAG_DETAIL_FRAGMENT, so looking up that tag
     * gives whichever detail fragment is current.
     */
    private static final String TAG_MASTER_FRAGMENT = "TAG_MASTER_FRAGMENT";
    private static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";
    View view;
    SharedPreferences settings;
    private ActionBarDrawerToggle mDrawerToggle;
    ArrayList<ServerDevice> serverDeviceList;
    SensorData sensorData;
    /**
     * getData fills this list, and the show-detail path indexes into it. getData must therefore
     * have run in this instance first, or the list is empty and get throws
     * IndexOutOfBoundsException.
     */
    ArrayList<SensorData> sensorDataArrayList = new ArrayList<>();
    Set<String> set = new HashSet<>();
    private List<ServerNotification> movieList = new ArrayList<>();
    private MoviesAdapter mAdapter;
    private RecyclerView recyclerView;
    ArrayList<ServerNotification> notificationsList = new ArrayList<>();
    HashMap<String, String> hmap = new HashMap<>();
    ActionBar actionBar = null;
    boolean connectivityError = true;
    /**
     * A reference to this activity, used as the Context for dialogs, resources and the database
     * helper.
     */
    NavigationDrawerActivity navigationDrawerActivity = this;

    /**
     * Shows a dialog that can't be cancelled by touching outside it. Its OK button only dismisses
     * it.
     */
    private void launchAlertBox(String title, String message) {
        new AlertDialog.Builder(navigationDrawerActivity)
            .setTitle(title).setCancelable(false)
            .setMessage(message).setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        ).setIcon(android.R.drawable.ic_delete).show();
    }

    private void checkIfProvisioningError() {
        if (NetworkUtil.PROVISIONING_ERROR) {
            String message = this.navigationDrawerActivity.getResources().getString(R.string.provisioning_error);
            launchAlertBox("Error:", message);
        }
    }

    /**
     * PASSWORD_ERROR is left set, so its dialog shows again on every resume while the flag holds.
     * The connection flag is cleared before its dialog, so that dialog shows once per failure.
     */
    private void checkIfProvisioningFailed() {
        if (NetworkUtil.PASSWORD_ERROR) {
            String message = this.navigationDrawerActivity.getResources().getString(R.string.wrong_password_message);
            String title = this.navigationDrawerActivity.getResources().getString(R.string.wrong_password);
            launchAlertBox(title, message);
        }
        if (NetworkUtil.SOMETHING_FAILED_DURING_PROVISIONING) {
            String title = this.navigationDrawerActivity.getResources().getString(R.string.server_connection_issue);
            String message = this.navigationDrawerActivity.getResources().getString(R.string.server_connection_issue_message);
            NetworkUtil.SOMETHING_FAILED_DURING_PROVISIONING = false;
            launchAlertBox(title, message);
        }
    }

    /**
     * The password and connection checks run before the provisioning check. Each flag that is set
     * opens its own dialog, so several can stack.
     */
    private void checkErrorsFromProv() {
        checkIfProvisioningFailed();
        checkIfProvisioningError();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkErrorsFromProv();
    }

    @Override
    public void sensorItemClicked(int position) {
        System.out.println("asdf");
        // Position 0 puts the tree view in the detail container. Any other position relaunches
        // this activity.
        if (position == 0) {
            TreeViewFragment treeViewFragment = TreeViewFragment.newInstance();
            // The fragment replaces the earlier detail fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, treeViewFragment, TAG_DETAIL_FRAGMENT).commit();
            drawerLayout.closeDrawers();
        } else {
            // finish followed by startActivity with the same intent starts a fresh instance, with
            // empty fields and a new round of checks in onCreate and onResume.
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_drawr_main);
        // Reset on every creation of the activity.
        NetworkUtil.PN_RECEIVED = false;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.master_fragment_container);
            // Selecting a navigation item only returns true, which marks it as handled; it takes
            // no other action.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    return true;
                }
            });
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The menu icon shows at first, and the drawer toggle switches between it and the
                // back arrow.
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
                actionBar.setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }


        // Detail and master are added in separate transactions, detail first. A recreated activity
        // gets them back from its saved state instead.
        if (savedInstanceState == null) {
            DetailFragment detailFragment = DetailFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            // Detail and master are added in separate transactions, detail first.
            fm.beginTransaction().add(R.id.detail_fragment_container, detailFragment, TAG_DETAIL_FRAGMENT).commit();
            MasterFragment masterFragment = MasterFragment.newInstance();
            fm.beginTransaction().add(R.id.master_fragment_container, masterFragment, TAG_MASTER_FRAGMENT).commit();
        }
        // The drawer opens on every creation, recreation included, so the master list is visible
        // at start.
        drawerLayout.openDrawer(GravityCompat.START);
        setupDrawer();
    }

    private void setupDrawer() {
        // Both callbacks use the actionBar field, which is set only when the drawer layout and
        // action bar are present.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                getSupportActionBar().setTitle("");
                // invalidateOptionsMenu rebuilds the options menu after each change of drawer
                // state.
                invalidateOptionsMenu();
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            }


            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle("Sensors");
                invalidateOptionsMenu();
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // UNEXPECTED_ERROR is not cleared here, so this dialog shows again on each resume while
        // the flag is set. It runs after the provisioning dialogs from onResume.
        if (NetworkUtil.UNEXPECTED_ERROR) {
            String unexpectedError = getResources().getString(R.string.unexpected_error);
            String unexpectedErrorMessage = getResources().getString(R.string.unexpected_error_message);
            // String.format puts the support email string into the message's format specifier.
            unexpectedErrorMessage = String.format(unexpectedErrorMessage, getResources().getString(R.string.support_email));
            new AlertDialog.Builder(this)
                    .setTitle(unexpectedError).setCancelable(false)
                    .setMessage(unexpectedErrorMessage).setPositiveButton(
                    android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            ).setIcon(android.R.drawable.ic_delete).show();
        }
    }

    @Override
    public void gridItemClicked(int position) {
        // The remove code and any unknown code both reload through getData. Only the show-detail
        // code uses the list already loaded.
        if (position == NetworkUtil.REMOVE_SENSOR_DETAIL_FRAGMENT) {
            getData();
        }
        else if (position == NetworkUtil.SHOW_SENSOR_DETAIL_FRAGMENT) {
            SensorListFragment sensorListFragment = SensorListFragment.newInstance();
            // The tapped record is wrapped in a one-element list, the same shape getData hands to
            // SensorListFragment when the database holds a single sensor.
            SensorData sensorData = sensorDataArrayList.get(MultipleSensorList.pos);
            ArrayList<SensorData> arrayList = new ArrayList<SensorData>();
            arrayList.add(sensorData);
            sensorListFragment.sensorDataArrayList = arrayList;
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, sensorListFragment, TAG_DETAIL_FRAGMENT).commit();
            drawerLayout.closeDrawers();
        } else {
            getData();
        }
    }

    /**
     * Reads the records fresh on each call. Exactly one record shows SensorListFragment, and any
     * other count shows MultipleSensorList. For example, 3 records give the multi-sensor list, and
     * so do 0 records, which give an empty list.
     */
    private void getData() {
        GetDataIntoDB getDataIntoDB = new GetDataIntoDB(navigationDrawerActivity);
        // The field now points to the new list, which the fragment shown next shares by reference.
        sensorDataArrayList = getDataIntoDB.returnSensorData();
        if (sensorDataArrayList.size() == 1) {
            SensorListFragment sensorListFragment = SensorListFragment.newInstance();
            sensorListFragment.sensorDataArrayList = sensorDataArrayList;
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, sensorListFragment, TAG_DETAIL_FRAGMENT).commit();
            drawerLayout.closeDrawers();
        } else {
            MultipleSensorList multipleSensorList = MultipleSensorList.newInstance();
            multipleSensorList.sensorDataArrayList = sensorDataArrayList;
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, multipleSensorList, TAG_DETAIL_FRAGMENT).commit();
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button always opens the drawer and is consumed here before the toggle sees it.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }
}
