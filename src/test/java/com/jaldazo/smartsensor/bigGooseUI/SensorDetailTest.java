/*
 * Robolectric tests cover one sensor's detail screen, which each test reaches the same way: start
 * the server, fill the store, tap the sensors tile, then tap list row 0 (Basement, device id 2).
 * The tests press the screen's history, edit, switch and delete controls. They then check the
 * local store through GetDataIntoDB and the server copy through its devices URL. HomeScreenTest's
 * helpers are imported statically, so this class shares its list of open homes and must close them
 * in @After.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.URL;
import java.util.Scanner;

import stubs.server.ServerStandIn;

import static android.content.DialogInterface.*;
import static com.jaldazo.smartsensor.bigGooseUI.HomeScreenTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SensorDetailTest {
    final GetDataIntoDB db = new GetDataIntoDB(RuntimeEnvironment.getApplication());
    ServerStandIn server;
    NavigationDrawerActivity home;

    @Before
    public void openTheBasementsDetail() throws Exception {
        server = serve();
        fillStore();
        home = tapSensorsTile();
        // Row 0 is Basement, and the tests below read device id 2 on that basis.
        tap((RecyclerView) home.findViewById(R.id.recycler_view_list), 0);
    }

    @After
    public void stop() {
        closeHomes();
        server.stop();
    }

    @Test
    public void activityOpensTheHistoryOfThatSensorOnly() throws Exception {
        home.findViewById(R.id.btn_activity).performClick();
        idle(100);
        RecyclerView history = detail(home).getView().findViewById(R.id.recycler_view);
        // The history list fills in asynchronously, so the test waits for at least one row before
        // reading.
        await(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
        String rows = HistoryTest.rows(history).toString();
        assertTrue(rows, rows.contains("Basement") && !rows.contains("Kitchen"));
    }

    @Test
    public void editsAndSwitchesPostChangeDeviceWrongEntriesAreRefusedAndNeverPosted() throws Exception {
        assertEquals(home.getString(R.string.can_not_be_blank), save(R.id.ll_water_sensor, ""));
        assertEquals(home.getString(R.string.error_must_be_10), save(R.id.ll_primary_contact, "555-0199"));
        ((CompoundButton) home.findViewById(R.id.switchText1)).setChecked(false);
        // The flag is stored as text, so it is compared with the string "false".
        assertEquals("false", db.queryDataDeviceDeviceID("2").getDO_ENABLE_PN());
        String account = awaitServer("\"DoEnablePN\":false");
        // The server still has the original name and phone, which shows that neither refused edit
        // reached it.
        assertTrue(account, account.contains("\"Name\":\"Basement\"") && account.contains("\"PhoneNumber\":\"5550105678\""));

        assertEquals(NetworkUtil.PLEASE_WAIT, save(R.id.ll_water_sensor, "Basement Sump"));
        await(() -> "Basement Sump".equals(db.queryDataDeviceDeviceID("2").getNAME()));
        // "(555) 777-8888" is stored as the ten digits 5557778888 and shown later as 555-777-8888.
        assertEquals(NetworkUtil.PLEASE_WAIT, save(R.id.ll_primary_contact, "(555) 777-8888"));
        await(() -> "5557778888".equals(db.queryDataDeviceDeviceID("2").getPhoneNumber()));
        // Ten seconds of looper time give the screen its delay to finish itself after the saves.
        idle(10000);
        assertTrue(home.isFinishing());
        NavigationDrawerActivity again = tapSensorsTile();
        tap((RecyclerView) again.findViewById(R.id.recycler_view_list), 0);
        assertEquals("Basement Sump 555-777-8888", texts(detail(again).getView(), R.id.sensor_name_row, R.id.txt_phone_number));
    }

    @Test
    public void deleteAsksThenPostsAndHomeReturnsWithTheOtherSensorOnly() throws Exception {
        home.findViewById(R.id.btn_delete_sensor).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Sensor: Basement", texts(ask.getWindow().getDecorView(), R.id.alertTitle));
        // In this dialog the neutral button is the one that confirms deletion.
        ask.getButton(BUTTON_NEUTRAL).performClick();
        await(() -> db.returnSensorData().size() == 1);
        idle(10000);
        assertEquals(NavigationDrawerActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("Kitchen", texts(((SensorListFragment) detail(tapSensorsTile())).getView(), R.id.sensor_name_row));
    }

    /** Saves the entry in the row's edit box; returns the message of the refusal or progress box shown, if any. */
    private String save(int row, String entry) {
        // The row opens an edit box; the entry goes into the first child of its custom area, and
        // the negative button saves.
        home.findViewById(row).performClick();
        android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) edit.findViewById(android.R.id.custom)).getChildAt(0)).setText(entry);
        edit.getButton(BUTTON_NEGATIVE).performClick();
        idle(0);
        // The latest dialog shows the outcome. If no new dialog appeared it is still the edit box,
        // which gives null. It is dismissed either way so it doesn't stay up for the next step.
        Dialog refusal = ShadowDialog.getLatestDialog();
        refusal.dismiss();
        if (refusal instanceof ProgressDialog) return Shadows.shadowOf((ProgressDialog) refusal).getMessage().toString();
        return refusal == edit ? null : texts(refusal.getWindow().getDecorView(), android.R.id.message);
    }

    /** Waits for the account's devices on the server to show the change; returns them. */
    private static String awaitServer(String change) throws Exception {
        // Only the first line of the response is read, so the devices list has to arrive on one
        // line. The one-element array lets the lambda pass that line back out.
        URL url = new URL(NetworkUtil.getServerURL() + "api/devices/" + NetworkUtil.encodeEmail("user@example.com"));
        String[] devices = {""};
        await(() -> {
            try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
                return (devices[0] = in.nextLine()).contains(change);
            }
        });
        return devices[0];
    }
}
