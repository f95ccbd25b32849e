/*
 * Tests cover NetworkUtil's reading and formatting of notification text. Reports are key:value
 * lists, read regardless of key order or case. The tests also check signal and battery bands, the
 * leak status derived from a list of reports, and UTC server times shown in local time. The
 * default zone is switched to New York before each test and restored afterwards, so the expected
 * local times are fixed.
 */
package com.jaldazo.smartsensor.utils;

import com.jaldazo.smartsensor.ContentProvider.Notifications;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static com.jaldazo.smartsensor.R.drawable.*;
import static com.jaldazo.smartsensor.utils.NetworkUtil.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationTextTest {
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void eastCoast() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void keysInAnyOrderAndCaseMissingOnesUnknown() {
        String r = "notification, WATER:1, Motion:0, tempf:-3.5, Version:2.2.0", none = "notification, water_level:1";
        // The second report has none of the keys, giving an empty version (hence the double
        // space), "--" for temperature and false for water. A null report also reads as false.
        assertEquals("Version 2.2.0 -3.5\u00B0F true false  -- false false", getVersionNumber(r) + " " + getTemperature(r) + " "
                + isWaterDetect(r) + " " + isMotion(r) + " " + getVersionNumber(none) + " " + getTemperature(none) + " " + isWaterDetect(none) + " " + isMotion(null));
    }

    @Test
    public void signalAndBatteryBands() {
        String shown = "";
        // rssi bands: -60 is Excellent, -61 to -70 Good, -71 to -80 Fair, -81 Weak, and a
        // non-number Unknown. Only Excellent and Good get the checkmark image.
        for (String v : "-60 -61 -70 -71 -80 -81 x".split(" ")) {
            shown += getWifiStrengthText("rssi:" + v) + (getWifiStrengthImage("rssi:" + v) == circle_checkmark ? "+ " : "- ");
        }
        // The digits after each text encode the image: 3 is full, 2 half, 1 critical and 0 none.
        // Volts of 8.0 give Good and full, 7.0 to 7.99 give a soon-replace warning and half, 6.99
        // gives bad and critical, and a non-number falls into the soon-replace band.
        for (String v : "8.0 7.99 7.0 6.99 x".split(" ")) {
            int image = getBatteryStrengthImage("battery:" + v);
            shown += isBatteryBad("battery:" + v) + (image == circle_batt_100 ? 3 : image == circle_batt_50 ? 2 : image == circle_batt_critical ? 1 : 0);
        }
        assertEquals("Excellent+ Good+ Good+ Fair- Fair- Weak- Unknown- Good3Replace battery soon2Replace battery soon2"
                + "Battery is bad, replace it1Replace battery soon2", shown);
    }

    @Test
    public void leakStatusGoesByTheNewestReport() {
        ArrayList<Notifications> reports = new ArrayList<>();
        for (String r : "water:0 motion:1 water:1".split(" ")) {
            reports.add(new Notifications());
            // Each report's hour is 4 minus the list size, so 03:00, 02:00, 01:00, and index 0 is
            // the newest.
            reports.get(reports.size() - 1).setDateHeader("2025-06-04T0" + (4 - reports.size()) + ":00:00");
            reports.get(reports.size() - 1).setMessage("notification, " + r);
        }
        // A clear newest report with an older leak gives the cleared text plus that leak's time:
        // 01:00 UTC becomes 9:00 PM the previous evening at UTC-4. The leak alone gives detected,
        // and the clear report alone gives no leak.
        assertEquals("Water cleared, last leak Jun 3, 2025 9:00 PM|Water detected!|No leak detected", getWaterLeakStatus(reports) + "|"
                + getWaterLeakStatus(new ArrayList<>(reports.subList(2, 3))) + "|" + getWaterLeakStatus(new ArrayList<>(reports.subList(0, 1))));
    }

    @Test
    public void serverTimesAreUtcShownInLocalTime() {
        String night = "2025-06-04T02:30:00";
        // 02:30 UTC becomes 10:30 PM the previous day at summer UTC-4, and January noon becomes
        // 7:00 AM at UTC-5. The date without its time also shifts to June 3. Unparsable text comes
        // back unchanged, and null gives an empty string.
        assertEquals("Jun 3, 2025 10:30 PM|Jan 15, 2025 7:00 AM|Tuesday, June 3, 2025|10:30 PM|soon|someday", getFormattedDateAndTime(night) + "|"
                + getFormattedDateAndTime("2025-01-15T12:00:00") + "|" + FormatDateString(getDateRemoveTimeStamp(night)) + "|"
                + convertFromMilitaryTime(night) + "|" + getFormattedDateAndTime("soon") + getDateRemoveTimeStamp(null) + "|" + FormatDateString("someday"));
    }
}
