package com.jaldazo.smartsensor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.ContentProvider.Notifications;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.WifiActivity;
import com.jaldazo.smartsensor.retrofit.BigGooseClient;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared state of the provisioning screens and helpers for the server, the sensor, Wi-Fi, dates
 * and the sensor's reports.
 * <p>
 * Server: base URL from the system property "smartsensor.server.url" (getServerURL). Its dates
 * are UTC in the form "yyyy-MM-dd'T'HH:mm:ss", e.g. "2024-03-04T15:30:00"; the date helpers show
 * them in local time. Account emails go into URL paths as URL-safe Base64 without line breaks
 * (encodeEmail).
 * <p>
 * Notification text: a sensor report as the server stores it in a notification's
 * NotificationText is "notification, " followed by comma-separated key:value pairs (keys in any
 * order, case ignored; a missing key reads as unknown):
 * <pre>notification, version:2.1.4, tempF:71.6, rssi:-58, battery:8.94, water:0, motion:0</pre>
 * version is the sensor firmware, tempF the temperature in degrees Fahrenheit, rssi the Wi-Fi
 * signal in dBm, battery the voltage of its 9 V battery, water 1 while a leak is detected (else
 * 0) and motion 1 when the sensor was moved (else 0). The battery reads GOOD from 8.0 V,
 * BATTERY_IS_BAD_REPLACE_IT below 7.0 V and REPLACE_BATTERY_SOON otherwise or when unknown; the
 * signal reads Excellent from -60 dBm, Good from -70, Fair from -80, Weak below.
 * <p>
 * Sensor pages (plain text, GET, at http://mysimplelink.net on the sensor's own network or at
 * http://HOST of the sensor found on the home network): "/param_product_version.txt" answers the
 * firmware line, "R1.0" or "R2.0" (DeviceVersion.getStringFor); "/param_cfg_result.txt" answers
 * the configuration result code of CFG_Result_Enum.
 */
public class NetworkUtil {
    private static final String TAG = "SmartSensor";
    private static final String PREFS_NAME = "JaldazoPrefsFile";
    private static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String SENSOR_NETWORK_PREFIX = "big-goose1";

    public static final String ALKALINE = "Alkaline", LITHIUM = "Lithium";
    public static String ALKALINE_OR_LITHIUM = ALKALINE;

    // State of one provisioning run (NewDeviceDetectActivity resets it in onCreate)
    public static boolean CANCEL_BUTTON_CLICKED, PROVISIONING_SUCCESS, PROVISIONING_ERROR,
            SOMETHING_FAILED_DURING_PROVISIONING, PASSWORD_ERROR, UNEXPECTED_ERROR, UdpBcastFound,
            TIChipReturnedSuccessCode, mDnsStopped, PN_RECEIVED, WATER_DETECTED_NOW;
    public static int PROVISIONING_TRIES, PING_REFUSED, myConnectivityReceiver_counter;
    public static String jaldazoNetworkName = "";
    /**
     * Set by ConnectBattery before provisioning; cleared as soon as a sensor network is seen
     * (isNetWorkJaldazo). Still set past JALDAZO_NETWORK_PERCENTAGE (about 30 s of progress), the
     * attempt counts as failed.
     */
    public static boolean JALDAZO_NETWORK_NOT_FOUND;
    public static final int JALDAZO_NETWORK_PERCENTAGE = 10;
    public static final String JALDAZO_NOT_FOUND = "jaldazoNotFound";
    /**
     * While true, debugStatement also keeps each line for sendToFireBase.
     */
    public static boolean SEND_TO_FIRE_BASE;
    public static final String NAME_OF_SENSOR = "wes";
    public static final String ERROR = "error";
    public static final int WIFI = ConnectivityManager.TYPE_WIFI, NOT_CONNECTED = -1;
    public static final int TRIM_VAL = 300;
    public static final String ENTERED_METHOD = "entered method: ", SENSOR_DEVICE_FOUND = "SENSOR DEVICE FOUND:";

    public static boolean ONLY_ONCE_REMINDER = true;
    public static String DEVICE_TYPE = Build.MANUFACTURER;
    public static int SCREEN_SIZE = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static final String CANT_FIND_BIGGOOSE = "CANT_FIND_BIGGOOSE";
    // The contact the alert texts come from
    public static final String FIRST_NAME = "Water Sensor", FAMILY_NAME = "Alerts", TEXTING_PHONE = "2025550143";
    public static final String FIRE_BASE_REG_ID_KEY = "fireBaseRegId";
    public static String PUSH_NOTIFICATIONS_REG_ID = "";

    // Entries of the notification history besides the sensor's own words
    public static final String GOOD = "Good", REPLACE_BATTERY_SOON = "Replace battery soon",
            BATTERY_IS_BAD_REPLACE_IT = "Battery is bad, replace it", LATE_CHECK_IN = "Late check in",
            WATER_CLEARED = "Water cleared";
    public static final int IMAGE_SIZE = 64;
    // Positions handed to gridItemClicked, apart from the grid's own 0 to 3
    public static final int REMOVE_SENSOR_DETAIL_FRAGMENT = 100, SHOW_SENSOR_DETAIL_FRAGMENT = 101;
    public static final String SAVING_CHANGES = "Saving changes", PLEASE_WAIT = "Please wait...",
            CHANGE_PHONE_NMBR_TITLE = "Change phone number", ENTER_NEW_PHONE = "Enter the new 10 digit phone number",
            CHANGE_WATER_SENSOR_NAME = "Change sensor name", ENTER_NEW_WATER_SENSOR_NAME = "Enter the new sensor name";
    // Preference keys
    public static final String CUR_EMAIL = "cur_email", CUR_PSWD = "cur_pswd",
            TERMS_AND_CONDITIONS = "terms_and_conditions", TERMS_AND_CONDITIONS_ACCEPTED = "accepted";

    private static final List<String> fireBaseArray = Collections.synchronizedList(new ArrayList<String>());

    // ---------------------------------------------------------------- server and account

    /**
     * The server's base URL, always ending with "/".
     */
    public static String getServerURL() {
        String url = System.getProperty("smartsensor.server.url", "https://sensors.example/");
        return url.endsWith("/") ? url : url + "/";
    }

    public static String removeLastCharacter(String text) {
        return text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }

    public static BigGooseClient getRetrofitClient() {
        return new Retrofit.Builder().baseUrl(getServerURL())
                .addConverterFactory(GsonConverterFactory.create()).build().create(BigGooseClient.class);
    }

    public static String encodeEmail(String email) {
        return Base64.encodeToString(email.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Reads the status code out of a Retrofit response's toString(); anything but 2xx, or no code
     * at all, is an error.
     */
    public static boolean isResponseCodeError(String response) {
        Matcher m = Pattern.compile("code=(\\d+)").matcher(response);
        return !m.find() || !m.group(1).startsWith("2");
    }

    /**
     * Why the server could not be reached, as far as the phone's connection tells.
     */
    public static String getConectivityErrorMessage(Context ctx) {
        String ssid = getConnectedSSID(ctx);
        if (isNetWorkJaldazo(ssid)) return onSensorNetwork(ssid);
        return getConnectionStatus(ctx) == NOT_CONNECTED
                ? "Your phone has no network connection. Please connect it to the internet and try again."
                : "The server could not be reached. Please try again later.";
    }

    private static String onSensorNetwork(String ssid) {
        return "Your phone is connected to the sensor's network " + ssid + ". Please connect it to your home Wi-Fi network.";
    }

    /**
     * Parameters of a ChangeDevice post: the device id (key), the account and the changed item.
     */
    public static HashMap<String, String> getHashMapForPost(Context ctx, String key, String title, String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tblDeviceId", key);
        map.put("accountEmail", getEmail(ctx));
        map.put(title, message);
        return map;
    }

    public static String getEmail(Context ctx) {
        return prefs(ctx).getString(CUR_EMAIL, "");
    }

    /**
     * True once an email is kept and the terms were accepted.
     */
    public static boolean alreadyCheckedIn(Context ctx) {
        return !getEmail(ctx).isEmpty() && TERMS_AND_CONDITIONS_ACCEPTED.equals(prefs(ctx).getString(TERMS_AND_CONDITIONS, ""));
    }

    public static void storeEmailPasswordSharedPref(Context ctx, String value, String key) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static void setStringSharedPreference(Context ctx, String key, String value) {
        storeEmailPasswordSharedPref(ctx, value, key);
    }

    /**
     * The push token kept by the token service, or the current one if none was kept yet.
     */
    public static String getFireBaseRegId(Context ctx) {
        String id = prefs(ctx).getString(FIRE_BASE_REG_ID_KEY, "");
        return id.isEmpty() ? FirebaseInstanceId.getInstance().getToken() : id;
    }

    public static void deleteFireBaseArray() {
        fireBaseArray.clear();
    }

    /**
     * Hands the log kept since the provisioning screen started over once. The app has no log
     * service behind it, so it goes to the device log in one piece.
     */
    public static void sendToFireBase() {
        if (!SEND_TO_FIRE_BASE) return;
        SEND_TO_FIRE_BASE = false;
        synchronized (fireBaseArray) {
            if (!fireBaseArray.isEmpty()) Log.i(TAG, "provisioning log:\n" + TextUtils.join("\n", fireBaseArray));
        }
        deleteFireBaseArray();
    }

    /**
     * Whether ConfirmationCodeActivity confirmed this phone number.
     */
    public static boolean getBooleanSharedPreferences(Context ctx, String phone) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(phone, false);
    }

    /**
     * A stored switch ("true"/"false" or "1"/"0") as the byte the server takes.
     */
    public static byte getByteValue(String value) {
        return (byte) ("true".equalsIgnoreCase(value) || "1".equals(value) ? 1 : 0);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- notification text

    private static String value(String text, String key) {
        if (text != null) {
            for (String part : text.split(",")) {
                int colon = part.indexOf(':');
                if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    return part.substring(colon + 1).trim();
                }
            }
        }
        return null;
    }

    private static double number(String text, String key) {
        try {
            return Double.parseDouble(value(text, key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    public static String getVersionNumber(String text) {
        String version = value(text, "version");
        return version == null ? "" : "Version " + version;
    }

    public static String getTemperature(String text) {
        String temp = value(text, "tempF");
        return temp == null ? "--" : temp + "\u00B0F";
    }

    public static String getWifiStrengthText(String text) {
        double rssi = number(text, "rssi");
        return rssi >= -60 ? "Excellent" : rssi >= -70 ? "Good" : rssi >= -80 ? "Fair" : rssi < -80 ? "Weak" : "Unknown";
    }

    public static int getWifiStrengthImage(String text) {
        return number(text, "rssi") >= -70 ? R.drawable.circle_checkmark : R.drawable.nowifi;
    }

    public static String getBatteryStrengthText(String text) {
        return isBatteryBad(text);
    }

    public static int getBatteryStrengthImage(String text) {
        String status = isBatteryBad(text);
        return status.equals(GOOD) ? R.drawable.circle_batt_100
                : status.equals(BATTERY_IS_BAD_REPLACE_IT) ? R.drawable.circle_batt_critical : R.drawable.circle_batt_50;
    }

    /**
     * GOOD, REPLACE_BATTERY_SOON or BATTERY_IS_BAD_REPLACE_IT by the reported voltage.
     */
    public static String isBatteryBad(String text) {
        double volts = number(text, "battery");
        return volts >= 8.0 ? GOOD : volts < 7.0 ? BATTERY_IS_BAD_REPLACE_IT : REPLACE_BATTERY_SOON;
    }

    public static boolean isWaterDetect(String text) {
        return "1".equals(value(text, "water"));
    }

    public static boolean isMotion(String text) {
        return "1".equals(value(text, "motion"));
    }

    /**
     * Leak status of a sensor from its notifications, newest first.
     */
    public static String getWaterLeakStatus(ArrayList<Notifications> notifications) {
        for (int i = 0; i < notifications.size(); i++) {
            if (isWaterDetect(notifications.get(i).getMessage())) {
                WATER_DETECTED_NOW = i == 0;
                return i == 0 ? "Water detected!"
                        : WATER_CLEARED + ", last leak " + getFormattedDateAndTime(notifications.get(i).getDateHeader());
            }
        }
        return "No leak detected";
    }

    /**
     * Time of the sensor's newest notification in the local store, "" when it has none.
     */
    public static String returnLatestHeaderDate(String deviceId, Context ctx) {
        ArrayList<Notifications> notifications = new GetDataIntoDB(ctx).getNotificationsByDeviceID(deviceId);
        return notifications.isEmpty() ? "" : getFormattedDateAndTime(notifications.get(0).getDateHeader());
    }

    // ---------------------------------------------------------------- dates

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static Date serverDate(String date) {
        return date == null ? null : serverFormat().parse(date, new ParsePosition(0));
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * A server date in local time by the pattern; unreadable text is returned as it is.
     */
    private static String localDate(String date, String pattern) {
        Date d = serverDate(date);
        return d != null ? format(d, pattern) : date == null ? "" : date;
    }

    /**
     * A server date as local date and time, e.g. "Mar 4, 2024 10:30 AM".
     */
    public static String getFormattedDateAndTime(String date) {
        return localDate(date, "MMM d, yyyy h:mm a");
    }

    /**
     * The local day of a server date, "yyyy-MM-dd".
     */
    public static String getDateRemoveTimeStamp(String date) {
        return localDate(date, "yyyy-MM-dd");
    }

    /**
     * A day from getDateRemoveTimeStamp as a header, e.g. "Monday, March 4, 2024".
     */
    public static String FormatDateString(String day) {
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day, new ParsePosition(0));
        return d == null ? day : format(d, "EEEE, MMMM d, yyyy");
    }

    /**
     * The local time of a server date, e.g. "3:45 PM".
     */
    public static String convertFromMilitaryTime(String date) {
        return localDate(date, "h:mm a");
    }

    /**
     * Now, in the server's form.
     */
    public static String getStringDate() {
        return serverFormat().format(new Date());
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // ---------------------------------------------------------------- Wi-Fi

    private static WifiManager wifi(Context ctx) {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, without quotes; "" when on none.
     */
    public static String getConnectedSSID(Context ctx) {
        WifiInfo info = wifi(ctx).getConnectionInfo();
        String ssid = info == null ? null : WifiActivity.StripSsid(info.getSSID());
        return ssid == null || ssid.equals("<unknown ssid>") ? "" : ssid;
    }

    /**
     * The type of the connected network (WIFI is ConnectivityManager.TYPE_WIFI), or NOT_CONNECTED.
     */
    public static int getConnectionStatus(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : NOT_CONNECTED;
    }

    /**
     * The last scan's results, the strongest first when asked.
     */
    public static List<ScanResult> getWifiScanResults(boolean strongestFirst, Context ctx) {
        List<ScanResult> results = new ArrayList<>(wifi(ctx).getScanResults());
        if (strongestFirst) {
            Collections.sort(results, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult a, ScanResult b) {
                    return b.level - a.level;
                }
            });
        }
        return results;
    }

    public static void startScan(Context ctx) {
        wifi(ctx).startScan();
    }

    /**
     * Whether the SSID is a sensor's own network ("big-goose1-..."). Seeing one clears
     * JALDAZO_NETWORK_NOT_FOUND.
     */
    public static boolean isNetWorkJaldazo(String ssid) {
        boolean sensor = ssid != null && ssid.contains(SENSOR_NETWORK_PREFIX);
        if (sensor) JALDAZO_NETWORK_NOT_FOUND = false;
        return sensor;
    }

    public static boolean isJaldazoNetworkAvailable(Context ctx) {
        for (ScanResult result : getWifiScanResults(false, ctx)) {
            if (isNetWorkJaldazo(result.SSID)) return true;
        }
        return false;
    }

    /**
     * A sensor can be added only from the home Wi-Fi network: true, after telling the user why,
     * when the phone is on no Wi-Fi network or on a sensor's own.
     */
    public static boolean isConnectedToWrongNetwork(Context ctx) {
        String ssid = getConnectedSSID(ctx);
        String why = isNetWorkJaldazo(ssid) ? onSensorNetwork(ssid)
                : ssid.isEmpty() ? "Your phone is not connected to Wi-Fi. Please connect it to your home Wi-Fi network." : null;
        if (why != null) simpleAlertBox(ctx, why, "Wrong Wi-Fi network", android.R.drawable.ic_dialog_alert);
        return why != null;
    }

    /**
     * The sensor works on 2.4 GHz only: whether the phone's Wi-Fi network is a 5 GHz one.
     */
    public static boolean is5GHz(Context ctx) {
        WifiInfo info = wifi(ctx).getConnectionInfo();
        return info != null && info.getFrequency() > 4900;
    }

    public static boolean LolipopOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean checkIfMobileDataEnabled(Context ctx) {
        return Settings.Global.getInt(ctx.getContentResolver(), "mobile_data", 0) == 1;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    public static void launchSettings(Context ctx) {
        ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * False for an empty password, which the screens let the user confirm.
     */
    public static boolean passwordValidation(Context ctx, String password) {
        return password != null && !password.trim().isEmpty();
    }

    /**
     * Security of a network from the last scan; one not in it is taken for WPA2, the common case.
     */
    public static SecurityType ssidSecurityChecker(Context ctx, String ssid) {
        for (ScanResult result : getWifiScanResults(false, ctx)) {
            if (ssid.equals(result.SSID)) return getScanResultSecurity(result);
        }
        return SecurityType.WPA2;
    }

    /**
     * Keeps the home network profile that provisioning sends to the sensor. The name shown to the
     * user is the SSID itself and is not kept apart.
     */
    public static void setSharedPrefs(Context ctx, String ssid, String shownName, String password, int securityType) {
        prefs(ctx).edit().putString("keySSID", ssid).putString("keyWifiPassword", password)
                .putInt("keySecurityType", securityType).apply();
    }

    public static void setSharedPrefJaldazoNotFound(Context ctx, boolean notFound) {
        prefs(ctx).edit().putBoolean(JALDAZO_NOT_FOUND, notFound).apply();
    }

    public static SecurityType getScanResultSecurity(ScanResult result) {
        String cap = result.capabilities == null ? "" : result.capabilities;
        return cap.contains("WPA2") || cap.contains("RSN") ? SecurityType.WPA2 : cap.contains("WPA") ? SecurityType.WPA1
                : cap.contains("WEP") ? SecurityType.WEP : SecurityType.OPEN;
    }

    public static WifiConfiguration getWifiConfigurationWithInfo(Context ctx, String ssid, SecurityType security, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + WifiActivity.StripSsid(ssid) + "\"";
        if (security == SecurityType.WPA1 || security == SecurityType.WPA2) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if (security == SecurityType.WEP) {
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            }
        }
        return config;
    }

    /**
     * Rejoins a network the phone already knows, by SSID; nothing happens for an unknown one.
     */
    public static void connectToKnownWifi(Context ctx, String ssid) {
        WifiManager wifiManager = wifi(ctx);
        List<WifiConfiguration> known = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : known == null ? new ArrayList<WifiConfiguration>() : known) {
            if (ssid.equals(WifiActivity.StripSsid(config.SSID))) {
                wifiManager.enableNetwork(config.networkId, true);
                wifiManager.reconnect();
                return;
            }
        }
    }

    /**
     * Blocks up to 15 s until the phone is on the given network.
     */
    public static void loopTillWiFiIsNotNull(Context ctx, String ssid) {
        for (int i = 0; i < 30 && !getConnectedSSID(ctx).equals(ssid); i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- sensor pages

    private static String httpGet(String url) throws IOException {
        return AddProfileAsyncTask.http(url, null, 5000);
    }

    /**
     * The sensor's firmware line from its version page; UNKNOWN for an answer it does not know.
     */
    public static DeviceVersion getSLVersion(String baseUrl) throws IOException {
        String answer = httpGet(baseUrl + "/param_product_version.txt");
        for (DeviceVersion version : DeviceVersion.values()) {
            if (version != DeviceVersion.UNKNOWN && DeviceVersion.getStringFor(version).equals(answer)) return version;
        }
        return DeviceVersion.UNKNOWN;
    }

    /**
     * The raw configuration result code of the sensor; "" when it does not answer, or when its
     * version was never read (not known to be a sensor).
     */
    public static String getCGFResultFromDevice(String baseUrl, DeviceVersion version) {
        if (version == DeviceVersion.UNKNOWN) return "";
        try {
            return httpGet(baseUrl + "/param_cfg_result.txt");
        } catch (IOException e) {
            debugStatement("getCGFResultFromDevice: " + e.getMessage());
            return "";
        }
    }

    public static CFG_Result_Enum cfgEnumForResponse(String code) {
        for (CFG_Result_Enum result : CFG_Result_Enum.values()) {
            if (result.codes.contains(code)) return result;
        }
        return CFG_Result_Enum.Not_Started;
    }

    /**
     * The message for a result; null while there is no answer yet.
     */
    public static String getErrorMsgForCFGResult(CFG_Result_Enum result) {
        return result.message;
    }

    /**
     * The result a message of getErrorMsgForCFGResult stands for.
     */
    public static CFG_Result_Enum getResultTypeCFGString(String message) {
        for (CFG_Result_Enum result : CFG_Result_Enum.values()) {
            if (result.message != null && result.message.equals(message)) return result;
        }
        return CFG_Result_Enum.Not_Started;
    }

    // ---------------------------------------------------------------- UI and text

    public static void simpleAlertBox(Context ctx, String message, String title, int icon) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setIcon(icon)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Ten digits as "123-456-7890", as the phone fields type them; anything else unchanged.
     */
    public static String formatPhoneNumber(String phone) {
        String d = onlyDigits(phone);
        return d.length() == 10 ? d.substring(0, 3) + "-" + d.substring(3, 6) + "-" + d.substring(6) : phone == null ? "" : phone;
    }

    public static String onlyDigits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    public static void debugStatement(String message) {
        Log.d(TAG, message);
        if (SEND_TO_FIRE_BASE) fireBaseArray.add(message);
    }

    public static void trimDebug(String message, int max) {
        debugStatement(message.length() > max ? message.substring(0, max) : message);
    }
}
