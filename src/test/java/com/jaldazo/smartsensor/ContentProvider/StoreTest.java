/*
 * Tests the local sensor store: the GetDataIntoDB helper, the device and notification content
 * providers, the refresh from the server and the screens that start one. Before each test a
 * ServerStandIn is started and an account email is saved in shared preferences. Refreshes finish
 * in the background, so tests poll with HomeScreenTest.await. The error tests point the app at
 * another server through the smartsensor.server.url system property: an HTTP 500 must bring up a
 * Connection failed dialog whose neutral button opens Wi-Fi settings, while a refused connection
 * must only log and leave the store unchanged.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.bigGooseUI.SensorData;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ServerStandIn;

import static com.jaldazo.smartsensor.bigGooseUI.HomeScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context; the error tests create their own GetDataIntoDB on an
     * Activity, which is where they look for the dialog.
     */
    private final GetDataIntoDB db = new GetDataIntoDB(app);
    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn();
        server.start();
        // Tests start signed in as this account; anAccountWithoutDevicesEmptiesTheStore switches
        // to another one.
        NetworkUtil.storeEmailPasswordSharedPref(app, "user@example.com", NetworkUtil.CUR_EMAIL);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void providerServesEveryCallersForm() {
        // insertDevice also writes one notification per device, so notifications exist only after
        // the inserts.
        assertFalse(db.areNotficationsAvailable());
        insertDevice("7", "2025-06-02T00:00:00");
        insertDevice("8", "2025-06-01T00:00:00");
        assertTrue(db.areNotficationsAvailable());
        assertEquals(2, db.returnSensorDataFromDB().size());
        // Queried straight through the resolver, sorted by lastReportDateTime ascending: device 8
        // reported earlier than device 7, so it comes first.
        Cursor loader = app.getContentResolver().query(DeviceContentContract.Notes.CONTENT_URI,
                DeviceContentContract.Notes.PROJECTION_ALL, null, null, "lastReportDateTime ASC");
        assertTrue(loader.moveToFirst());
        assertEquals("8", Devices.fromCursor(loader).getDEVICE_ID());
        ContentValues name = new ContentValues();
        name.put(DeviceContentContract.Notes.NAME, "Loft");
        // update returns the number of rows changed: exactly one device row has deviceID 7.
        assertEquals(1, app.getContentResolver().update(DeviceContentContract.Notes.CONTENT_URI, name, "deviceID=?", new String[]{"7"}));
        assertEquals("Loft", db.queryDataDeviceDeviceID("7").getNAME());
        assertEquals("2025-06-01T00:00:00", db.getNotificationsByDeviceID("8").get(0).getTime());
        db.deleteAllData();
        assertFalse(db.areSensorsAvailable());
        assertFalse(db.areNotficationsAvailable());
        // Their results are not checked; these calls only have to run without throwing on an empty
        // store.
        db.queryDataDevice();
        db.queryDataNotifications();
    }

    @Test
    public void refreshReplacesTheStoreWithTheAccountsData() throws Exception {
        insertDevice("99", "2025-01-01T00:00:00");
        // retrofitCall fetches in the background; the wait ends once all ten notifications the
        // server gives this account are stored.
        db.retrofitCall();
        await(() -> db.getAllNotifications().size() == 10);
        ArrayList<String> names = new ArrayList<>();
        for (SensorData sensor : db.returnSensorData()) names.add(sensor.getSensorName());
        // Device 99 from before the refresh is gone: the store is replaced, not merged, so only
        // the server's two sensors remain.
        assertEquals(new HashSet<>(Arrays.asList("Kitchen", "Basement")), new HashSet<>(names));
        assertEquals(2, names.size());
        ArrayList<Notifications> kitchen = db.getNotificationsByDeviceID("1");
        assertEquals(4, kitchen.size());
        // The first of Kitchen's four notifications carries the server's creation time as its date
        // header.
        assertEquals("2025-06-04T07:45:00", kitchen.get(0).getDateHeader());
        // Device rows are stamped with the email saved in shared preferences.
        assertEquals("user@example.com", db.queryDataDeviceDeviceID("1").getUSER_NAME());
    }

    @Test
    public void anAccountWithoutDevicesEmptiesTheStore() throws Exception {
        // This account has no devices on the server, so the refresh has to clear the inserted
        // device and its notification.
        NetworkUtil.storeEmailPasswordSharedPref(app, "nobody@example.com", NetworkUtil.CUR_EMAIL);
        insertDevice("99", "2025-01-01T00:00:00");
        db.retrofitCall();
        await(() -> !db.areSensorsAvailable());
        assertFalse(db.areNotficationsAvailable());
        // GetDataActivity's own queries must also run on the emptied store.
        GetDataActivity screen = Robolectric.buildActivity(GetDataActivity.class).setup().get();
        screen.queryDataDevice();
        screen.queryDataNotifications();
    }

    @Test
    public void getDataActivityRefreshesOnStartKeepingEveryDevicesNotifications() throws Exception {
        insertDevice("99", "2025-01-01T00:00:00");
        GetDataActivity screen = Robolectric.buildActivity(GetDataActivity.class).setup().get();
        // The screen has registered a loader under id 10 by the end of setup.
        assertNotNull(screen.getLoaderManager().getLoader(10));
        // The refresh the screen starts must store both devices and all their notifications: 4 for
        // device 1 plus 6 for device 2 make the 10.
        await(() -> db.returnSensorData().size() == 2 && db.getAllNotifications().size() == 10);
        assertEquals(4, db.getNotificationsByDeviceID("1").size());
        assertEquals(6, db.getNotificationsByDeviceID("2").size());
    }

    @Test
    public void mainActivityTestsTheStoreOnStart() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(screen.getLoaderManager().getLoader(10));
        // Nothing was inserted in this test, so right after setup both tables are still empty.
        assertFalse(db.areSensorsAvailable());
        assertFalse(db.areNotficationsAvailable());
        screen.queryDataDevice();
        screen.queryDataNotifications();
    }

    @Test
    public void anErrorReplyShowsTheLoginFailedDialogWhoseOkOpensWifiSettings() throws Exception {
        // Port 0 binds any free loopback port; every request waits on the latch in hold, then gets
        // HTTP 500 with no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A latch of count 0 lets replies go out at once; the last part swaps in a latch of 1 to
        // hold one back.
        AtomicReference<CountDownLatch> hold = new AtomicReference<>(new CountDownLatch(0));
        failing.createContext("/", exchange -> {
            try { hold.get().await(); } catch (InterruptedException e) { throw new IOException(e); }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Sends the app's requests to this failing server instead of ServerStandIn.
        System.setProperty("smartsensor.server.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new GetDataIntoDB(host).retrofitCall();
            okOpensWifiSettings(host);
            // GetDataActivity and MainActivity must show the same dialog for the refresh they
            // start themselves.
            okOpensWifiSettings(Robolectric.buildActivity(GetDataActivity.class).setup().get());
            okOpensWifiSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
            // The user leaves before the reply: the finished screen shows nothing, a later one does.
            int shown = ShadowDialog.getShownDialogs().size();
            CountDownLatch reply = new CountDownLatch(1);
            hold.set(reply);
            // This screen's refresh is held on the latch, so its error arrives after the screen
            // has finished.
            Robolectric.buildActivity(GetDataActivity.class).setup().get().finish();
            reply.countDown();
            // The refresh on the live host is the one that adds the single expected dialog.
            new GetDataIntoDB(host).retrofitCall();
            okOpensWifiSettings(host);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void aTransportFailureOnlyLogs() throws Exception {
        // Binding a socket and then closing it gives a loopback port with nothing listening, so
        // the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("smartsensor.server.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        insertDevice("99", "2025-01-01T00:00:00");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new GetDataIntoDB(host).retrofitCall();
        // A refused connection is only logged under SmartSensor: no dialog is shown, and device 99
        // stays in the store.
        await(() -> ShadowLog.getLogsForTag("SmartSensor").stream().anyMatch(l -> l.msg.contains("GET call failed")));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(db.areSensorsAvailable());
    }

    private void okOpensWifiSettings(Activity activity) throws Exception {
        // Polls until the dialog posted from the reply is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connection failed", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The neutral button has to both dismiss the dialog and start Wi-Fi settings from the
        // given activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Inserts one device with this id and report time, plus one notification for it that uses the
     * time as both its date header and its time.
     */
    private void insertDevice(String id, String reported) {
        Devices device = new Devices();
        device.setDEVICE_ID(id);
        device.setLAST_REPORT_DATE_TIME(reported);
        ContentResolver cr = app.getContentResolver();
        cr.insert(DeviceContentContract.Notes.CONTENT_URI, device.toContentValues());
        Notifications note = new Notifications();
        note.setDeviceId(id);
        note.setDateHeader(reported);
        note.setTime(reported);
        cr.insert(NotificationContentContract.Notes.CONTENT_URI, note.toContentValues());
    }
}
