/*
 * Runs the older screens end to end under Robolectric, against ServerStandIn with WifiStandIn as
 * the Wi-Fi shadow: login, the device list and its cards, notifications, menus, contacts, and
 * test1's permission request. Helpers sign in, open screens and bind RecyclerView rows by hand so
 * their views can be read. Background results are awaited with waitFor, which idles the main
 * looper until a condition holds or ten seconds pass. stop pauses the device list to end its
 * polling before stopping the server, and restores the default time zone that the notifications
 * test changes.
 */
package com.jaldazo.smartsensor;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.jaldazo.smartsensor.bigGooseUI.test1;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.Callable;

import stubs.server.ServerStandIn;
import stubs.wifi.WifiStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiStandIn.class)
public class OlderScreensTest {
    private static final String ACCOUNT = "user@example.com";
    /**
     * Saved so stop can undo the time zone that the notifications test sets.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ServerStandIn server;
    private String url;
    /**
     * Set by devices so stop can pause that screen; stays null when a test opens no device list.
     */
    private ActivityController<DeviceShowActivity> shown;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn();
        // start returns the server's base URL; the help menu must open that URL with
        // home/instructions appended.
        url = server.start();
        WifiStandIn.start("HomeNet", "home-secret");
    }

    @After
    public void stop() {
        if (shown != null) shown.pause(); // ends the list's polling
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void loginRefusesAMalformedEmailThenKeepsTheAccount() {
        // An email without a domain gets an error on the field and starts nothing; a valid one
        // opens DeviceShowActivity and saves the email and password.
        LoginActivity login = login("user@");
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(DeviceShowActivity.class.getName(), started(login(ACCOUNT)));
        assertEquals(ACCOUNT + " secret", account());
    }

    @Test
    public void deviceListShowsTheServersSensorsOrNone() throws Exception {
        DeviceShowActivity d = devices(ACCOUNT);
        assertTrue(d.tvUpdateTime.getText().toString().startsWith("Last Updated: "));
        // card joins the seven texts with bars and appends the name's background color in hex; the
        // two sensors differ in water detection and in that color.
        assertEquals("Kitchen|Verizon|5550101234|no|8.94V|72 °F|no|ff4999d4", card(d, 0));
        assertEquals("Basement|AT&T|5550105678|YES|7.62V|58 °F|no|ffff4444", card(d, 1));
        // 60 bytes, past Base64.DEFAULT's line length
        d = devices("a-rather-long-account-name-for-this-test@sensors.example.com");
        // The long account has no sensors and logs nothing under GETSERVERINFO; its header is the
        // add-device prompt, and tapping it opens TextInfoActivity.
        assertTrue(ShadowLog.getLogsForTag("GETSERVERINFO").isEmpty());
        d.tvDevicesHeader.performClick();
        assertEquals(TextInfoActivity.class.getName(), started(d));
    }

    @Test
    public void cardSwitchNotificationsAndDelete() throws Exception {
        DeviceShowActivity d = devices(ACCOUNT);
        // A card bound fresh for row 0, Kitchen; its buttons act on that sensor.
        View kitchen = bind(d.mAdapter, d.mDevicesView, 0);
        kitchen.findViewById(R.id.btnSuppressWater).performClick();
        // back from the server through the polling
        waitFor(() -> !((Switch) bind(d.mAdapter, d.mDevicesView, 0).findViewById(R.id.btnSuppressWater)).isChecked());
        // a card that held Kitchen, reused for Basement, posts Basement's toggle and nothing for Kitchen
        DeviceShowAdapter cards = (DeviceShowAdapter) d.mAdapter;
        DeviceShowAdapter.ViewHolder reused = cards.onCreateViewHolder(d.mDevicesView, 0);
        cards.onBindViewHolder(reused, 0);
        cards.onBindViewHolder(reused, 1);
        reused.btnSuppressWater.performClick();
        waitFor(() -> !((Switch) bind(d.mAdapter, d.mDevicesView, 1).findViewById(R.id.btnSuppressWater)).isChecked());
        // Kitchen's switch is still unchecked, so the reused card sent nothing for it.
        assertFalse(((Switch) bind(d.mAdapter, d.mDevicesView, 0).findViewById(R.id.btnSuppressWater)).isChecked());
        kitchen.findViewById(R.id.btnNotifications).performClick();
        Intent n = shadowOf(d).getNextStartedActivity();
        // The notifications button passes the sensor's id and name as extras.
        assertEquals("1 Kitchen", n.getStringExtra("deviceId") + " " + n.getStringExtra("deviceName"));
        kitchen.findViewById(R.id.btnDeleteDevice).performClick();
        // Confirms the delete dialog.
        clickYes();
        // the JSON string "ok" is not DeleteDeviceTask's bare ok: the polling brings the new list
        waitFor(() -> d.mAdapter.getItemCount() == 1);
        assertTrue(card(d, 0).startsWith("Basement|"));
    }

    @Test
    public void anUnreachableServerIsShownNotAnEmptyList() throws Exception {
        DeviceShowActivity d = devices(ACCOUNT);
        NotificationsActivity n = notifications("1");
        server.stop();
        String failed = d.getString(R.string.server_connection_issue_message);
        shadowOf(d).clickMenuItem(R.id.action_refresh);
        shadowOf(n).clickMenuItem(R.id.action_refresh_n);
        // Once the refresh against the stopped server fails, both screens put the connection-issue
        // message in their header.
        waitFor(() -> d.tvDevicesHeader.getText().toString().equals(failed) && n.tvNotificationsHeader.getText().toString().equals(failed));
        assertEquals(2, d.mAdapter.getItemCount());
        // The failed refresh keeps the two cards and four notifications that were already shown.
        assertEquals(4, n.mRVAdapter.getItemCount());
    }

    @Test
    public void addWritesTheSupportContactOnceAndOnlyWithContactsAccess() throws Exception {
        // Registers Contacts under the contacts authority so the screen's contact reads and writes
        // go to it.
        Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
        DeviceShowActivity d = devices(ACCOUNT);
        d.findViewById(R.id.fab).performClick(); // no contacts access yet: nothing read or written
        assertEquals(SelectWifiFragment.class.getName(), started(d));
        // With both permissions the fab's tap writes the support number, and the add menu item
        // after it must not write it a second time: exactly one entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        d.findViewById(R.id.fab).performClick();
        shadowOf(d).clickMenuItem(R.id.action_add);
        assertEquals(Collections.singletonList(NetworkUtil.TEXTING_PHONE), contacts.phones);
    }

    @Test
    public void notificationsInLocalTimeRefreshNoneAndLogOff() throws Exception {
        // Chicago in June is CDT, UTC minus five hours, so a server time of 07:44 UTC shows as
        // 2:44 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        login(ACCOUNT);
        NotificationsActivity n = notifications("1");
        assertTrue(n.tvNotificationsHeader.getText().toString().startsWith("for Kitchen ("));
        View first = bind(n.mRVAdapter, n.mNotificationsView, 0);
        assertEquals("Sun, Jun 1, 2025 2:44:00 AM CDT", text(first, R.id.notification_date));
        assertTrue(text(first, R.id.notification_text).startsWith("version:2.1.4, tempF:70.9, rssi:-58"));
        // A refresh builds a new adapter, so the wait looks for a different object that again
        // holds four notifications.
        Object before = n.mRVAdapter;
        shadowOf(n).clickMenuItem(R.id.action_refresh_n);
        waitFor(() -> n.mRVAdapter != before && n.mRVAdapter.getItemCount() == 4);
        // A device with no notifications shows the empty message in the header.
        assertEquals("No notifications found.", notifications("99").tvNotificationsHeader.getText().toString());
        logOff(n, R.id.action_logoff_n);
    }

    @Test
    public void menusHelpAboutAddAndLogOff() throws Exception {
        DeviceShowActivity d = devices(ACCOUNT);
        shadowOf(d).clickMenuItem(R.id.action_help);
        // Help starts a view intent; started returns its data string, the server URL with
        // home/instructions.
        assertEquals(url + "home/instructions", started(d));
        shadowOf(d).clickMenuItem(R.id.action_about);
        // Built from the intent the menu started; the version text is versionName followed by
        // versionCode in brackets.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals("1.0 (1)", ((TextView) about.findViewById(R.id.version_about)).getText().toString());
        about.findViewById(R.id.tos).performClick();
        assertEquals("https://sensor-portal.example/home/tos", started(about));
        // An empty phone cursor: no contacts to check, and add goes on to SelectWifiFragment.
        shadowOf(d.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new RoboCursor()); // no contacts
        shadowOf(d).clickMenuItem(R.id.action_add);
        assertEquals(SelectWifiFragment.class.getName(), started(d));
        logOff(d, R.id.action_logoff);
    }

    @Test
    public void test1AsksForTheContactsPermissions() {
        // test1 asks for both contacts permissions in one request when it starts.
        test1 screen = Robolectric.buildActivity(test1.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    private static LoginActivity login(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** Signs in and waits for the list that onCreate's fetch and the first poll settle on. */
    private DeviceShowActivity devices(String email) throws Exception {
        // Built from the intent login started, so the list gets whatever login passed to it.
        shown = Robolectric.buildActivity(DeviceShowActivity.class, shadowOf(login(email)).getNextStartedActivity()).setup();
        DeviceShowActivity d = shown.get();
        // Only ACCOUNT has sensors on the server, two of them; any other email expects none and
        // the add-device header.
        int count = email.equals(ACCOUNT) ? 2 : 0;
        String header = count > 0 ? "2 alerts detected" : d.getString(R.string.no_devices_click_to_add);
        waitFor(() -> d.mAdapter.getItemCount() == count && d.tvDevicesHeader.getText().toString().equals(header));
        return d;
    }

    private static NotificationsActivity notifications(String deviceId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class)
                .putExtra("deviceId", deviceId).putExtra("deviceName", "Kitchen");
        NotificationsActivity n = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        // A non-empty header means loading has ended, whether it succeeded or failed.
        waitFor(() -> n.tvNotificationsHeader.getText().length() > 0);
        return n;
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView.Adapter adapter, RecyclerView list, int position) {
        // Creates and binds a holder directly without layout, so each call gives a fresh view for
        // that position.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String card(DeviceShowActivity d, int position) {
        View card = bind(d.mAdapter, d.mDevicesView, position);
        String texts = "";
        for (int id : new int[]{R.id.tvDeviceName, R.id.tvCarrierName, R.id.tvPhoneNumber, R.id.tvWaterDetected,
                R.id.tvBatteryVoltage, R.id.tvTemperature, R.id.tvLateCheckin}) {
            texts += text(card, id) + "|";
        }
        // ColorDrawable colors are ARGB, so a leading ff means fully opaque.
        return texts + Integer.toHexString(((ColorDrawable) card.findViewById(R.id.tvDeviceName).getBackground()).getColor());
    }

    private static void logOff(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        clickYes();
        // account() joins email and password with a space, so " " means log off stored empty
        // strings; removed keys would read "null null".
        assertEquals(" ", account());
        assertEquals(LoginActivity.class.getName(), started(screen));
    }

    private static void clickYes() {
        // The first idle shows the dialog; the second runs the positive button's work.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Explicit intents give their class name; others give their data URI.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    private static String account() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("JaldazoPrefsFile", 0);
        return prefs.getString("cur_email", null) + " " + prefs.getString("cur_pswd", null);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper each time so results posted to
        // it are delivered; at the deadline the assertion fails the test.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The phone's contacts as the add button meets them: reading them takes READ_CONTACTS. */
    public static class Contacts extends ContentProvider {
        /**
         * Numbers inserted as phone rows, in insertion order; the contacts test expects exactly
         * one.
         */
        final List<String> phones = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Without READ_CONTACTS a query throws SecurityException, so the fab's first tap must
            // not read contacts at all.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("READ_CONTACTS not granted");
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String phone : phones) rows.addRow(new Object[]{phone});
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only rows of the phone MIME type are recorded; any other inserted row is accepted
            // and dropped.
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE)))
                phones.add(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Every insert gets id 1 appended to its URI.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
