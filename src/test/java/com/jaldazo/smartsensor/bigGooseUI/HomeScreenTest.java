/*
 * Robolectric tests drive the home screen (NavigationDrawerActivity) as a user would: they open
 * it, advance the paused main looper, tap the first grid tile, and then read back tile images,
 * list rows and the detail fragment. Before each test the server is started and an account email
 * is stored. Tests that need sensors first fill the content provider through GetDataIntoDB and
 * wait until ten notifications have arrived. Every opened home is kept in a static list, and
 * @After tears them all down before the server stops; SensorDetailTest and SignInTest reuse these
 * static helpers.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.jaldazo.smartsensor.ContentProvider.*;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ServerStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * This is static because openHome is static and is also called from other test classes.
     * closeHomes empties the list after each test, so controllers never carry over.
     */
    private static final List<ActivityController<NavigationDrawerActivity>> homes = new ArrayList<>();
    ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = serve();
    }

    @After
    public void stop() {
        // Homes are torn down first and the server stopped second, so nothing a home still has
        // queued runs after the server is gone.
        closeHomes();
        server.stop();
    }

    @Test
    public void anEmptyStoreShowsInactiveTilesAndTheTabsTheAccountAndHelp() {
        NavigationDrawerActivity home = tapSensorsTile();
        assertEquals(R.drawable.sensorsinactive + " " + R.drawable.get_started, tiles(home));
        assertTrue(detail(home) instanceof DetailFragment);
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        // The pager only builds the chosen page when the looper runs. That is why this idle is
        // needed before the tab's text is read from the whole window.
        idle(300);
        View shown = home.getWindow().getDecorView();
        assertEquals("Signed in as user@example.com", texts(shown, R.id.txt_account_email));
        assertTrue(texts(shown, R.id.txt_help).contains("support@sensors.example"));
    }

    @Test
    public void severalSensorsOpenTheListWhoseRowOpensThatSensorsDetailAndItsReport() throws Exception {
        fillStore();
        NavigationDrawerActivity home = tapSensorsTile();
        assertEquals(R.drawable.sensors_active + " " + R.drawable.tipswater, tiles(home));
        RecyclerView list = home.findViewById(R.id.recycler_view_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The date goes through the same NetworkUtil formatter the app uses, so the expected text
        // follows the default time zone instead of being a fixed string.
        assertEquals("Kitchen No leak detected Last Activity: " + NetworkUtil.getFormattedDateAndTime("2025-06-04T07:45:00"),
                texts(list.getChildAt(1), R.id.sensor_name_row, R.id.sensor_status_row, R.id.last_activity));
        tap(list, 1);
        // The expected string joins seven views, in argument order, with single spaces. This is
        // the report for row 1 (Kitchen), reached by the tap above.
        assertEquals("Kitchen 555-010-1234 No leak detected Version 2.1.4 Temperature: 71.6\u00B0F Excellent Good", texts(detail(home).getView(),
                R.id.sensor_name_row, R.id.txt_phone_number, R.id.sensor_status_row, R.id.txt_sensor_version, R.id.txt_sensor_temp,
                R.id.txt_wifi, R.id.txt_battery_level));
    }

    @Test
    public void aRecycledRowOrTileShowsItsOwnSensorOrTile() throws Exception {
        fillStore();
        Devices attic = new Devices();
        attic.setDEVICE_ID("3");
        attic.setNAME("Attic");
        attic.setROW_CREATED_DATE_TIME("2025-06-05T10:00:00");
        RuntimeEnvironment.getApplication().getContentResolver().insert(DeviceContentContract.Notes.CONTENT_URI, attic.toContentValues());
        NavigationDrawerActivity home = tapSensorsTile();
        RecyclerView list = home.findViewById(R.id.recycler_view_list);
        MultipleSensorListAdapter rows = (MultipleSensorListAdapter) list.getAdapter();
        MultipleSensorListAdapter.MyViewHolder row = rows.onCreateViewHolder(list, 0), fresh = rows.onCreateViewHolder(list, 0);
        int at = 0;
        while (!rows.sensorDataArrayList.get(at).getSensorName().equals("Attic")) at++;
        // The holder is bound first to a position other than Attic's: 1 when Attic is at 0,
        // otherwise 0.
        rows.onBindViewHolder(row, at == 0 ? 1 : 0);
        rows.onBindViewHolder(row, at);
        rows.onBindViewHolder(fresh, at);
        int[] shown = {R.id.sensor_name_row, R.id.sensor_status_row, R.id.last_activity, R.id.txt_sensor_version, R.id.txt_sensor_temp, R.id.txt_wifi, R.id.txt_battery_level};
        // trim() removes the six separating spaces that texts() adds after "Attic" for the six
        // blank views, which leaves only the name.
        assertEquals("Attic", texts(fresh.itemView, shown).trim());
        assertEquals(texts(fresh.itemView, shown), texts(row.itemView, shown));
        GridView grid = home.findViewById(R.id.gridView1);
        // Position 3 is rendered into the view that was made for position 0, so the recycled tile
        // has to take on its own label.
        assertEquals("Add Device", texts(grid.getAdapter().getView(3, grid.getAdapter().getView(0, null, grid), grid), R.id.grid_item_label));
    }

    @Test
    public void aRecreatedHomeHoldsOneMasterAndDetailAReattachedMasterShowsItsTilesAndEachReloadReplacesTheDetail() throws Exception {
        fillStore();
        NavigationDrawerActivity home = openHome().recreate().get();
        assertEquals("1 1", fragmentsIn(home, R.id.master_fragment_container) + " " + fragmentsIn(home, R.id.detail_fragment_container));
        Fragment master = home.getSupportFragmentManager().findFragmentById(R.id.master_fragment_container);
        home.getSupportFragmentManager().beginTransaction().detach(master).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(master).commitNow();
        // This is the same wait tapSensorsTile uses before it touches the grid.
        idle(3500);
        GridView grid = home.findViewById(R.id.gridView1);
        assertTrue(grid != null && grid.isShown());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(1000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(1000);
        assertEquals(1, fragmentsIn(home, R.id.detail_fragment_container));
        assertTrue(detail(home) instanceof MultipleSensorList);
    }

    /**
     * Counts the manager's fragments whose id equals the container id, since a fragment added to a
     * container takes that id. For example, two fragments stacked in one container give 2.
     */
    private static int fragmentsIn(NavigationDrawerActivity home, int container) {
        int n = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) n += f.getId() == container ? 1 : 0;
        return n;
    }

    /**
     * Starts the server and records the account email under CUR_EMAIL. The account tab later shows
     * this email, and the encoded devices URL is built from it.
     */
    static ServerStandIn serve() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.start();
        NetworkUtil.storeEmailPasswordSharedPref(RuntimeEnvironment.getApplication(), "user@example.com", NetworkUtil.CUR_EMAIL);
        return server;
    }

    /**
     * Runs the Retrofit fetch and then waits, for at most 15 s, until the store holds ten
     * notifications. If the served data has a different count, this times out.
     */
    static void fillStore() throws Exception {
        GetDataIntoDB db = new GetDataIntoDB(RuntimeEnvironment.getApplication());
        db.retrofitCall();
        await(() -> db.getAllNotifications().size() == 10);
    }

    /** Opens the home screen; closeHomes() closes it after the test, so that no timer of its grid fires in the next one. */
    public static ActivityController<NavigationDrawerActivity> openHome() {
        // setup() takes the activity through create, start, resume and becoming visible.
        ActivityController<NavigationDrawerActivity> home = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        homes.add(home);
        return home;
    }

    public static void closeHomes() {
        // Each home is paused, stopped and destroyed in lifecycle order, and then the list is
        // cleared for the next test.
        for (ActivityController<NavigationDrawerActivity> home : homes) home.pause().stop().destroy();
        homes.clear();
    }

    /**
     * Waits 3.5 s of looper time so the grid is built, taps tile 0, then waits 1 s for the detail
     * fragment to be replaced.
     */
    static NavigationDrawerActivity tapSensorsTile() {
        NavigationDrawerActivity home = openHome().get();
        idle(3500);
        GridView grid = home.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(1000);
        return home;
    }

    static Fragment detail(NavigationDrawerActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
    }

    /**
     * Sends a down event and an up event 50 ms later at the same point, 10 px right of and 10 px
     * below the row's top. The list treats this as a click inside that row, and the final idle
     * lets the resulting fragment change run.
     */
    static void tap(RecyclerView list, int row) {
        int y = list.getChildAt(row).getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle(1000);
    }

    /**
     * Joins each id's TextView text with single spaces, but no space is added while the result is
     * still empty. For example, texts "", "A", "B" give "A B". A missing id or a view that is not
     * a TextView throws.
     */
    static String texts(View root, int... ids) {
        String s = "";
        for (int id : ids) s += (s.isEmpty() ? "" : " ") + ((TextView) root.findViewById(id)).getText();
        return s;
    }

    /**
     * Moves the looper's clock forward by ms and runs everything that falls due; idle(0) runs only
     * what is due now.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper (Retrofit's callbacks run there) until the condition holds; 15 s at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each pass, so a condition that is already true returns
        // at once. The 20 ms sleep gives background threads real time to progress.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
        }
    }

    /**
     * Returns the resource ids that tile 0's image and the filler's image were created from,
     * separated by a space, so tests can compare them against R.drawable values.
     */
    private static String tiles(NavigationDrawerActivity home) {
        ImageView tile = ((GridView) home.findViewById(R.id.gridView1)).getChildAt(0).findViewById(R.id.grid_item_image);
        ImageView filler = home.findViewById(R.id.image_filler);
        return shadowOf(tile.getDrawable()).getCreatedFromResId() + " " + shadowOf(filler.getDrawable()).getCreatedFromResId();
    }
}
