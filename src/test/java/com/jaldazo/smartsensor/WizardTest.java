/*
 * Walks the setup wizard screen by screen under Robolectric with WifiStandIn on a home network
 * plus one sensor network, starting each next screen from the intent the previous one fired. It
 * checks the values kept in the preferences file provisioning reads. It also covers the branches
 * around the main path: 5 GHz networks, choosing another network, phone-number validation, and the
 * dialogs shown after a failed attempt. The helpers click and then idle the main looper so posted
 * work has run before any assertion, and reset puts the shared NetworkUtil statics back.
 */
package com.jaldazo.smartsensor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.ConnectBattery;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.wifi.WifiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiStandIn.class)
public class WizardTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void atHome() {
        // Every test begins connected at home with one sensor network in range.
        WifiStandIn.start("HomeNet", "home-secret", "big-goose1-AB12");
    }

    @After
    public void reset() {
        // These statics outlive each test, and two tests here change them.
        NetworkUtil.ALKALINE_OR_LITHIUM = NetworkUtil.ALKALINE;
        NetworkUtil.PROVISIONING_TRIES = 0;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return buildActivity(screen).setup().get();
    }

    /** The screen the given one opened, started as the app starts it. */
    private static Activity next(Activity screen) throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Builds the opened class with the same intent, so any extras it carries reach the next
        // screen.
        return buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String opened(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Returns the name relative to the package, such as .NewDeviceDetectActivity, or null when
        // nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs work the click posted to the main thread before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static TextView field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return field(screen, id).getText().toString();
    }

    private static String answerYes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.button1 is the positive button; the message is read from the same dialog
        // after it is answered.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The values kept where provisioning reads them. */
    private String kept(String... keys) {
        String values = "";
        // A missing key appends "null"; trim drops the leading space, so kept("a", "b") gives "x
        // y" for stored values x and y.
        for (String key : keys) values += " " + app.getSharedPreferences("JaldazoPrefsFile", 0).getAll().get(key);
        return values.trim();
    }

    @Test
    public void wizardKeepsItsValuesOnTheWayToProvisioning() throws Exception {
        // With the password still empty, the first press asks for confirmation instead of moving
        // on.
        Activity select = click(start(SelectWifiFragment.class), R.id.btnCorrectWifi);
        // A null key listener means the network name cannot be typed over.
        assertNull(field(select, R.id.txtStep1WiFiName1).getKeyListener());
        assertEquals("You did not enter a password, is this correct?", answerYes());
        assertEquals(".bigGooseUI.NewPassword", opened(select));
        field(select, R.id.textWifiPassword).setText("home-secret");
        Activity check = next(click(select, R.id.btnCorrectWifi));
        assertEquals("WiFi: HomeNet home-secret", text(check, R.id.txt_wifi_check) + " " + text(check, R.id.text_verify_password));
        Activity info = next(click(check, R.id.btnNext));
        field(info, R.id.editTextPhoneNumber10).setText("2025550123");
        ((Spinner) info.findViewById(R.id.spinnerCarrier)).setSelection(2);
        Activity confirm = next(click(info, R.id.buttonGoWifiInfo));
        // Pulls the four digits that follow the formatted number and colon out of the sent-code
        // text; (?s) lets the pattern span line breaks.
        field(confirm, R.id.editTextCode).setText(text(confirm, R.id.txt_code_sent).replaceAll("(?s).*202-555-0123: (\\d{4}).*", "$1"));
        Activity name = next(click(confirm, R.id.btnConfirmCode));
        // A blank name opens no screen and raises an alert instead.
        assertNull(opened(click(name, R.id.btnNext_sensor_name)));
        assertEquals("Sensor name can not be blank", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        field(name, R.id.editTextDeviceName).setText("Kitchen");
        // The name screen leads to the battery choice, and the lithium button leads on to the
        // connect screen.
        Activity connect = next(click(next(click(name, R.id.btnNext_sensor_name)), R.id.btn_lithium_battery));
        click(connect, R.id.btnNextToProvisioning);
        assertEquals(app.getString(R.string.sensor_lights), answerYes());
        assertEquals(".NewDeviceDetectActivity", opened(connect));
        // The phone number is kept as ten plain digits even though the field shows it with dashes.
        assertEquals("HomeNet home-secret 3 2025550123 Verizon Kitchen Lithium", kept("keySSID", "keyWifiPassword",
                "keySecurityType", "keyPhoneNumber", "keyCarrierName", "keyDeviceName") + " " + NetworkUtil.ALKALINE_OR_LITHIUM);
    }

    @Test
    public void fiveGHzOffersWifiSettingsAndClearsThePassword() {
        // 5180 MHz is a 5 GHz channel, which the select screen answers with the 5 GHz dialog.
        shadowOf(wifi.getConnectionInfo()).setFrequency(5180);
        ActivityController<SelectWifiFragment> select = buildActivity(SelectWifiFragment.class).setup();
        field(select.get(), R.id.textWifiPassword).setText("home-secret");
        assertEquals(app.getString(R.string.ghz5_message), answerYes());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(select.get()).getNextStartedActivity().getAction());
        // Returning from the Wi-Fi settings runs pause and resume, which must empty the typed
        // password.
        select.pause().resume();
        assertEquals("", text(select.get(), R.id.textWifiPassword));
    }

    @Test
    public void otherNetworkIsPickedFromTheTwoFourGHzOnes() throws Exception {
        List<ScanResult> air = wifi.getScanResults();
        // Adds one 5 GHz and one 2.4 GHz network; the list holds two entries, so Office5G is left
        // out and position 1 is Cafe, as the kept SSID shows.
        air.add(ShadowScanResult.newInstance("Office5G", "b3", "[WPA2-PSK-CCMP][ESS]", -45, 5180));
        air.add(ShadowScanResult.newInstance("Cafe", "b4", "[WPA-PSK-TKIP][ESS]", -70, 2462));
        shadowOf(wifi).setScanResults(air);
        Activity other = next(click(start(SelectWifiFragment.class), R.id.btnChooseDiffernetWifi));
        // Continuing with nothing picked only shows the choose-network toast.
        click(other, R.id.btnContinueAddNewSensor);
        assertEquals(app.getString(R.string.choose_network), ShadowToast.getTextOfLatestToast());
        ListView list = other.findViewById(R.id.ssid_listView);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        field(other, R.id.textWifiPasswordAddNewSensor).setText("cafe-key");
        assertEquals(".TextInfoActivity", opened(click(other, R.id.btnContinueAddNewSensor)));
        // The WPA-PSK-TKIP capability is kept as security type 2.
        assertEquals("Cafe cafe-key 2", kept("keySSID", "keyWifiPassword", "keySecurityType"));
    }

    @Test
    public void phoneNeedsTenDigitsAConfirmedOneSkipsTheCodeAndTheSavedCarrierStays() {
        app.getSharedPreferences("JaldazoPrefsFile", 0).edit().putString("keyCarrierName", "Verizon").commit();
        Activity info = click(start(TextInfoActivity.class), R.id.buttonGoWifiInfo);
        TextView phone = field(info, R.id.editTextPhoneNumber10);
        assertEquals(app.getString(R.string.error_field_required), phone.getError().toString());
        phone.setText("202555012");
        // The field inserts dashes as digits are typed, so nine digits read as 202-555-012.
        assertEquals("202-555-012", phone.getText().toString());
        click(info, R.id.buttonGoWifiInfo);
        assertEquals(app.getString(R.string.error_must_be_10), phone.getError().toString());
        // Marks the number as confirmed in the default preferences, keyed by its ten digits, so
        // the code step is skipped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("2025550123", true).commit();
        phone.setText("2025550123");
        assertEquals(".GiveViscoSensorAName", opened(click(info, R.id.buttonGoWifiInfo)));
        assertEquals("Verizon", kept("keyCarrierName"));
    }

    @Test
    public void failedAttemptShowsResetStepsAndNotFoundOnce() {
        // One failed try and the not-found flag, as ConnectBattery finds them after an
        // unsuccessful run.
        NetworkUtil.PROVISIONING_TRIES = 1;
        NetworkUtil.setSharedPrefJaldazoNotFound(app, true);
        Activity connect = buildActivity(ConnectBattery.class).setup().pause().resume().get();
        assertEquals(app.getString(R.string.reset_message), text(connect, R.id.select_wifi_step));
        List<Dialog> shown = ShadowDialog.getShownDialogs(); // not found, reset, reset
        // The not-found dialog comes first, then a reset dialog on create and another on resume.
        assertEquals(3, shown.size());
        assertEquals(app.getString(R.string.no_jaldazo_network_message), ((TextView) shown.get(0).findViewById(android.R.id.message)).getText().toString());
    }
}
