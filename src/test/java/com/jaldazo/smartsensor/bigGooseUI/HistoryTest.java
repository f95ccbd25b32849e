/*
 * Checks the history list on the home screen and the dialogs raised by the NetworkUtil error
 * flags. storeCellar inserts one device and its notifications through the content resolver. rows
 * reads each list position by creating and binding a view holder directly, producing a header text
 * or a sensor, message and icon name. The shared home-screen helpers come from HomeScreenTest, and
 * restore closes those screens and clears the time zone and the four flags.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.jaldazo.smartsensor.ContentProvider.*;
import com.jaldazo.smartsensor.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import static com.jaldazo.smartsensor.bigGooseUI.HomeScreenTest.*;
import static com.jaldazo.smartsensor.utils.NetworkUtil.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Captured when the test object is created, so restore can undo the UTC zone set by the first
     * test.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        HomeScreenTest.closeHomes();
        // Static flags read by the home screen; left true, every later home screen would show the
        // error dialogs.
        PASSWORD_ERROR = SOMETHING_FAILED_DURING_PROVISIONING = PROVISIONING_ERROR = UNEXPECTED_ERROR = false;
    }

    @Test
    public void entriesNewestFirstUnderDateHeaders() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Three reports on two days, the second day's two reports out of time order.
        storeCellar("01T08 battery:8.5, water:1", "02T14 battery:6.9, water:1", "02T09 battery:7.5, motion:1");
        RecyclerView history = Robolectric.setupActivity(NavigationDrawerActivity.class).findViewById(R.id.recycler_view);
        // Ten rows: two date headers, five entries for the later day and three for the earlier
        // one.
        await(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 10);
        assertEquals("[Monday, June 2, 2025, Cellar Water Detected circle_water_detect, Cellar Battery is bad, replace it "
                + "circle_batt_critical, Cellar Sensor lost communication to WiFi circle_checkin_late, Cellar Replace "
                + "battery soon circle_batt_50, Cellar Motion Detected - Sensor moved circle_motion_detect, Sunday, June 1, "
                + "2025, Cellar Water cleared circle_checkmark, Cellar Water Detected circle_water_detect, Cellar Battery "
                + "is good circle_batt_100]", rows(history).toString());
    }

    @Test
    public void aReloadShowsTheSameEntriesAndLeavesTheShownOnesAlone() throws Exception {
        storeCellar("01T08 battery:8.5, water:1, motion:1");
        NavigationDrawerActivity home = HomeScreenTest.openHome().get();
        RecyclerView history = home.findViewById(R.id.recycler_view);
        await(() -> history.getAdapter() != null);
        RecyclerView.Adapter<?> first = history.getAdapter();
        List<String> shown = rows(history);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // Switching the pager page reloads the history with a new adapter.
        await(() -> history.getAdapter() != first);
        assertEquals(5, shown.size());
        assertEquals(shown, rows(history));
        // The first adapter must keep its item count after the reload.
        assertEquals(shown.size(), first.getItemCount());
    }

    @Test
    public void failedProvisioningDialogsTheConnectionOneOnce() {
        // All four flags set; the expected titles show the dialogs raised on create and again on
        // resume, the server connection one only on create.
        PASSWORD_ERROR = SOMETHING_FAILED_DURING_PROVISIONING = PROVISIONING_ERROR = UNEXPECTED_ERROR = true;
        HomeScreenTest.openHome().pause().resume();
        String shown = "";
        for (Dialog d : ShadowDialog.getShownDialogs()) shown += texts(d.getWindow().getDecorView(), R.id.alertTitle) + ", ";
        assertEquals("Wrong Wi-Fi password, Server connection issue, Error:, Unexpected error, Wrong Wi-Fi password, Error:, "
                + "Unexpected error, ", shown);
    }

    /** The rows as the adapter shows them: a date header, or sensor, entry and icon. */
    static List<String> rows(RecyclerView list) {
        MoviesAdapter adapter = (MoviesAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder for each position directly, so every row is read however
            // many would fit on screen.
            MoviesAdapter.MyViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            // The icon's name comes from the drawable resource its bitmap was decoded from.
            rows.add(row.txtHeader != null ? row.txtHeader.getText().toString() : texts(row.itemView, R.id.sensor_name, R.id.notification_message)
                    + " " + list.getResources().getResourceEntryName(shadowOf(((BitmapDrawable) row.imageView.getDrawable()).getBitmap()).getCreatedFromResId()));
        }
        return rows;
    }

    /** Stores the sensor Cellar, late to check in, with the given reports ("ddThh" and the text). */
    private static void storeCellar(String... reports) {
        ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
        Devices cellar = new Devices();
        cellar.setDEVICE_ID("5");
        cellar.setNAME("Cellar");
        cellar.setIS_REPORT_LATE_TO_CHECK_IN("true");
        store.insert(DeviceContentContract.Notes.CONTENT_URI, cellar.toContentValues());
        for (String report : reports) {
            Notifications n = new Notifications();
            n.setDeviceId("5");
            // A report such as "01T08 battery:8.5" gives the day and hour 01T08 for the date and
            // the text after the space for the message.
            n.setDateHeader("2025-06-" + report.substring(0, 5) + ":00:00");
            n.setMessage("notification, " + report.substring(6));
            store.insert(NotificationContentContract.Notes.CONTENT_URI, n.toContentValues());
        }
    }
}
