/*
 * Shows the Wi-Fi network the phone is on, lets the user enter its password and a device name, and
 * stores the SSID, password, device name and security type in the JaldazoPrefsFile shared
 * preferences. During onCreate, ssidSecurityChecker matches the connected SSID against the latest
 * scan results and fills ssidToAdd and ssidToAddSecurityType as fields. getCurrentSsid supplies
 * the name only when no scan result matched. The OK handler validates the inputs and writes the
 * preferences. When the SSID contains big-goose1 or no connection was confirmed, that button is
 * disabled instead.
 */
package com.jaldazo.smartsensor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.SStringBuilder;
import com.jaldazo.smartsensor.utils.SecurityType;

import java.util.List;

/**
 * The network name, password and security type live in fields that ssidSecurityChecker and the
 * click handlers both read and overwrite.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WifiActivity extends AppCompatActivity {

    protected static final String TAG = "WifiActivity";
    private String deviceName;
    private String ssidToAddSecurityKey;
    /**
     * Set only by ssidSecurityChecker, so it stays null when no scan result matched, and that
     * value is what the OK button saves.
     */
    private SecurityType ssidToAddSecurityType;
    private EditText editTextWiFiPassword;
    private TextView textViewSSID;
    private TextView textViewBeSure;
    private EditText editTextDeviceName;
    private ImageButton imageButtonEye;
    /**
     * Filled first by ssidSecurityChecker, then by getCurrentSsid, and finally replaced by "no
     * connection" when still null; the OK handler treats that text and an empty name as having no
     * network.
     */
    private String ssidToAdd;
    public static final String PREFS_NAME = "JaldazoPrefsFile";
    /**
     * The code reads and writes the literal "keyWifiPassword" rather than this constant, so the
     * two must keep the same value.
     */
    public static final String KEY_WIFI_PASSWORD = "keyWifiPassword"; //key
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        Toolbar myToolbar = findViewById(R.id.toolbar_wifi);
        myToolbar.setTitle("WiFi Settings");
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        textViewSSID = findViewById(R.id.textViewSSID);
        textViewBeSure = findViewById(R.id.textViewBeSure);
        editTextWiFiPassword = findViewById(R.id.editTextWifiPassword);
        editTextDeviceName = findViewById(R.id.editTextDeviceName);
        imageButtonEye = findViewById(R.id.imageButtonEye);
        final Button buttonOK = findViewById(R.id.buttonFindDevice);

        // Runs after the saved password is read, so for an open network the empty key it sets
        // replaces that password.
        ssidToAddSecurityKey = settings.getString("keyWifiPassword", "");
        // Also sets ssidToAdd and ssidToAddSecurityType as side effects, so it must run before the
        // SSID fallback below.
        boolean connected = ssidSecurityChecker();

        deviceName = settings.getString("keyDeviceName", "");

        // Reached when no scan result matched; getCurrentSsid may return an empty string, which
        // passes the null test below and leaves the SSID blank with connected unchanged.
        if (TextUtils.isEmpty(ssidToAdd)) {
            ssidToAdd = getCurrentSsid(this);
        }
        if (ssidToAdd == null) {
            ssidToAdd = "no connection";
            connected = false;
        }

        textViewSSID.setText(ssidToAdd);
        editTextWiFiPassword.setText(ssidToAddSecurityKey);
        editTextDeviceName.setText(deviceName);


        imageButtonEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //monitor current input type of password field
                Log.d(TAG, String.valueOf(editTextWiFiPassword.getInputType()));
                // TYPE_TEXT_VARIATION_PASSWORD is bit 0x80; with the password type 0x81 the test
                // is nonzero, so the field switches to plain text 0x01 and the next tap takes the
                // else branch.
                if ((editTextWiFiPassword.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                    //if hidden, then set input type to normal text:
                    editTextWiFiPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    //if shown, then set input type back to password:
                    Log.d(TAG, "IS PASSWORD VISIBLE");
                    editTextWiFiPassword.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Places the cursor after the last character once the input type has changed.
                    editTextWiFiPassword.setSelection(editTextWiFiPassword.getText().length());
                    editTextWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceName = editTextDeviceName.getText().toString();
                ssidToAddSecurityKey = editTextWiFiPassword.getText().toString();

                // Each later check runs only while cancel is false, so only the first failing rule
                // shows an error.
                boolean cancel = false;
                View focusView = null;

                // The phone must be connected to a WiFi network.
                if (TextUtils.isEmpty(ssidToAdd) || ssidToAdd.equals("no connection")) {
                    textViewSSID.setError(SStringBuilder.Build("Be sure your phone is connected to your home WiFi network"));
                    cancel = true;
                }
                // Check for a valid device name.
                if (!cancel && TextUtils.isEmpty(deviceName)) {
                    editTextDeviceName.setError(SStringBuilder.Build(getString(R.string.error_field_required)));
                    focusView = editTextDeviceName;
                    cancel = true;
                }

                // A name such as Garage&Door is rejected here, since any '&' at index 0 or later
                // fails the test.
                if (!cancel && TextUtils.indexOf(deviceName, '&') >= 0) {
                    editTextDeviceName.setError(SStringBuilder.Build("This field may not contain an & character"));
                    focusView = editTextDeviceName;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // Saves all four values together; the security type is the int that
                    // SecurityType.getIntValue gives for the type found during onCreate, not one
                    // detected again on click.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("keyDeviceName", deviceName);
                    editor.putString("keySSID", ssidToAdd);
                    editor.putString("keyWifiPassword", ssidToAddSecurityKey);
                    editor.putInt("keySecurityType", SecurityType.getIntValue(ssidToAddSecurityType));
                    // commit writes synchronously and returns whether it succeeded; that result is
                    // ignored here.
                    editor.commit(); // Commit the edits!
                }
            }
        });

        final int sdk = android.os.Build.VERSION.SDK_INT;

        // Checked before the connection state, so an SSID containing big-goose1 shows the
        // wrong_wifi message even when connected is true.
        if (ssidToAdd.contains("big-goose1")) {
            textViewBeSure.setText(R.string.wrong_wifi);
            textViewBeSure.setTextColor(Color.RED);
            textViewBeSure.setBackgroundColor(Color.BLACK);
            textViewSSID.setError("Please connect to Home WiFi Network");
            buttonOK.setEnabled(false);
            // setBackground exists from API 16, which this guard checks before swapping in the
            // disabled drawable.
            if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
                buttonOK.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_disabled));
        } else if (!connected) {
            textViewBeSure.setText(R.string.no_wifi);
            textViewBeSure.setTextColor(Color.RED);
            textViewBeSure.setBackgroundColor(Color.BLACK);
            textViewSSID.setError("Please connect to Home WiFi Network");
            buttonOK.setEnabled(false);
            if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
                buttonOK.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_disabled));
        }
    }


    /**
     * Returns an empty string when there is no active network, null when the active network is not
     * connected or no WifiInfo is available, and otherwise the Wi-Fi SSID with its surrounding
     * quotes removed; the Wi-Fi info is read even when the active network is mobile data.
     */
    public static String getCurrentSsid(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "";
        }
        String ssid = null;
        if (networkInfo.isConnected()) {
            final android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final android.net.wifi.WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                ssid = connectionInfo.getSSID();
            }
        }
        return StripSsid(ssid);
    }

    /**
     * Drops the first and last characters when the name begins with a quote, so the string "Home"
     * with its quote characters becomes Home; null and names without a leading quote come back
     * unchanged.
     */
    public static String StripSsid(String ssid) {
        if (ssid != null && ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }


    /**
     * Returns true when Wi-Fi is connected and a scan result with the connected SSID, compared
     * case-insensitively, advertises WPA2, WPA, WEP or ESS, and records the name and security type
     * in fields; otherwise it returns false and leaves those fields as they were.
     */
    boolean ssidSecurityChecker() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = networkInfo.isConnected();
        if (!isWifiConn)
            return false;

        boolean connected = false;
        String connectedSSID = NetworkUtil.getConnectedSSID(this);
        List<ScanResult> access_points;
        android.net.wifi.WifiManager wifi_mgr = (android.net.wifi.WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        access_points = wifi_mgr.getScanResults();

        if (connectedSSID == null)
            return false;
        if (access_points == null)
            return false;
        // The loop does not stop at the first match, so when several access points share the SSID,
        // the last one with a recognised capability sets the fields.
        for (ScanResult result : access_points) {
            if (connectedSSID.equalsIgnoreCase(result.SSID)) {
                String sid = result.SSID;
                String capability = result.capabilities;
                NetworkUtil.debugStatement(sid + " capabilities : " + capability);
                // WPA2 must be tested before WPA because "WPA2" also contains "WPA"; a
                // capabilities string like [WPA2-PSK-CCMP][ESS] is therefore classed as WPA2.
                if (capability.contains("WPA2")) {
                    ssidToAddSecurityType = SecurityType.WPA2;
                    ssidToAdd = connectedSSID;
                    Log.v(TAG, "+++++++++++++++++++++++++");
                    Log.v(TAG, "++++++++++WPA2+++++++++++");
                    Log.v(TAG, "+++++++++++++++++++++++++");
                } else if (capability.contains("WPA")) {
                    ssidToAddSecurityType = SecurityType.WPA1;
                    ssidToAdd = connectedSSID;
                    Log.v(TAG, "+++++++++++++++++++++++++");
                    Log.v(TAG, "++++++++++WPA1+++++++++++");
                    Log.v(TAG, "+++++++++++++++++++++++++");
                } else if (capability.contains("WEP")) {
                    ssidToAddSecurityType = SecurityType.WEP;
                    ssidToAdd = connectedSSID;
                    Log.v(TAG, "+++++++++++++++++++++++++");
                    Log.v(TAG, "+++++++++++WEP+++++++++++");
                    Log.v(TAG, "+++++++++++++++++++++++++");
                } else if (capability.contains("ESS")) {
                    Log.v(TAG, "++++++++++++++++++++++++++");
                    Log.v(TAG, "+++++++++++OPEN+++++++++++");
                    Log.v(TAG, "++++++++++++++++++++++++++");
                    ssidToAdd = connectedSSID;
                    // Clears the password read from preferences so an open network is saved with
                    // an empty key.
                    ssidToAddSecurityKey = "";
                    ssidToAddSecurityType = SecurityType.OPEN;
                } else {
                    // Entries with no recognised marker are skipped and do not set connected.
                    continue;
                }
                connected = true;
            }
        }
        return connected;
    }
}
