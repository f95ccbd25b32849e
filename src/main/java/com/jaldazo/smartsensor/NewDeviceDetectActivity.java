/*
 * Provisions a sensor that appears as an open Wi-Fi access point. It scans for device SSIDs and
 * joins the chosen one, hands the saved network (keySSID) to it through AddProfileAsyncTask, then
 * watches the saved network for the device by ping, UDP broadcast and mDNS before registering it
 * with the sensor and the server. A background progress thread ticks the bar, fires a one-time
 * move back to the saved network, and polls checkForSuccess, which starts SetDeviceConfiguration
 * once the sensor name appears in devicesArray. Ping, UDP and mDNS results all merge into
 * devicesArray and are rebroadcast as DEVICE_FOUND intents, which deviceFoundReceiver matches
 * against the expected device name. State is shared through many fields, SharedPreferences flags
 * and static NetworkUtil flags, and onCreate resets those statics before initializeViews starts
 * the flow. Runs end in GoCongrats, GoMainMenu or a return to SelectWifiFragment.
 */
package com.jaldazo.smartsensor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartsensor.bigGooseUI.NavigationDrawerActivity;
import com.jaldazo.smartsensor.bigGooseUI.ProvisioningError;
import com.jaldazo.smartsensor.utils.AddProfileAsyncTask;
import com.jaldazo.smartsensor.utils.CFG_Result_Enum;
import com.jaldazo.smartsensor.utils.ConnectBattery;
import com.jaldazo.smartsensor.utils.Device;
import com.jaldazo.smartsensor.utils.DeviceVersion;
import com.jaldazo.smartsensor.utils.MDnsCallbackInterface;
import com.jaldazo.smartsensor.utils.NetInfo;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.Ping;
import com.jaldazo.smartsensor.utils.SecurityType;
import com.jaldazo.smartsensor.utils.UdpBcastServer;
import com.jaldazo.smartsensor.utils.WifiNetworkUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.androidannotations.api.BackgroundExecutor;

public class NewDeviceDetectActivity extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Name of the private SharedPreferences file that holds both the scanning flags written by
     * this class and the user settings read by SetDeviceConfiguration and goToSuccess.
     */
    private static final String PREFS_NAME = "JaldazoPrefsFile";
    /**
     * The shown code takes only readLock, each time around a write of a scanning flag to
     * preferences; a read lock can be held by several threads at once, and writeLock is not taken
     * anywhere here.
     */
    public ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public Lock readLock = readWriteLock.readLock();
    public Lock writeLock = readWriteLock.writeLock();
    /**
     * When this preference is true, the mDNS callback drops results (unless SmartConfig is
     * active), and scanForDevices1 and stopScanning1 skip their discovery work; a missing key
     * reads as false.
     */
    public boolean getScanningDisable() {
        return settings.getBoolean("scanningDisable", false);
    }
    public void scanningDisable(boolean enable) {
        editor.putBoolean("scanningDisable",enable).apply();
    }

    /**
     * Marks that an mDNS discovery pass of scanForDevices1 is running; apply updates the in-memory
     * preferences at once and writes to disk later, so the next read already sees the new value.
     */
    public void isScanning(boolean enable) {
        editor.putBoolean("isScanning",enable).apply();
    }
    public boolean getIsScanning() {
        return  settings.getBoolean("isScanning",false);
    }
    /**
     * Stores the text "[]" under the devicesArray preference, emptying the persisted list each
     * time it is called; the in-memory devicesArray field is kept separately and is not touched
     * here.
     */
    public void devicesArray(String value){

        editor.putString("devicesArray","[]").apply();

    }

    /**
     * Empties the persisted recentDevicesArray list the same way; startScan calls it at the start
     * of every scan.
     */
    public void recentDevicesArray(){NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" recentDevicesArray  "+"");
        editor.putString("recentDevicesArray", "[]").apply();
    }
    /**
     * While this flag is true, scanForDevices1 skips mDNS discovery, stopScanning1 does not stop
     * it, and the mDNS callback keeps results even when scanning is disabled.
     */
    public  boolean isSmartConfigActive(){NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" isSmartConfigActive  "+"");
        return settings.getBoolean("isSmartConfigActive",false);
    }

    /**
     * Set to this in onCreate so inner classes, callbacks and background code can reach the
     * activity.
     */
    NewDeviceDetectActivity mActivity;
    private Ping mPing;
    ProgressBar progressBarDetecting;
    LinearLayout resultBox;
    Spinner spinnerSSID;
    Button buttonStart;
    /**
     * Set true in onPause and false in onResume and afterViews1; scanForDevices1 skips all mDNS
     * work while it is true, and runnableDelayRestartWifiScan reads it to tell that the screen is
     * paused.
     */
    public boolean killMDNSBackgroundScan;

    Button buttonCancel;
    Button buttonMain;
    TextView textViewInstructions;
    protected static final String TAG = "[DEVICE DETECT]";

    TextView TextViewProgressPercent;
    TextView textViewDetectStatus;
    TextView textViewDebug;
    /**
     * Results of the last Wi-Fi scan; addProfileCompleted searches it for the saved network, and
     * finish and finish1 clear it.
     */
    public List<ScanResult> wifiList;
    /**
     * SSID of the device network picked in deviceSSIDWasChosen; checkParams1 and checkParams
     * rejoin it as an open network, and onFirstAttempFailureResult compares the current SSID
     * against it.
     */
    private String chosenWifiSSID;
    private String mDeviceName;
    /**
     * Name and host of the discovered sensor, set by deviceFoundReceiver; SetDeviceConfiguration
     * sends its sensor requests to this host and GetCFGResult uses it when asked to go over Wi-Fi.
     */
    private Device mDevice;
    /**
     * Server base URL after NetworkUtil.removeLastCharacter in onCreate; the AddDevice path is
     * then appended with a leading slash.
     */
    private String JaldazoBaseUrl;
    /**
     * SSID the phone was on when startScan ran; null there sends startScan into its SDK-dependent
     * fallback.
     */
    protected String mStartingWifiNetwork;
    public PowerManager.WakeLock wakeLock;
    /**
     * Set by GetDeviceVersion.doInBackground, UNKNOWN on failure, and passed to
     * getCGFResultFromDevice when the configuration result is read.
     */
    private DeviceVersion deviceVersion;
    public Vibrator v;
    /**
     * SSID the phone was on when GetDeviceVersion got a known version back.
     */
    public String savedSSID;

    private SharedPreferences settings;
    SharedPreferences.Editor editor;

    /**
     * Created while the activity is constructed on the main thread, so the 25 s timer in
     * scanFinishedReceiver runs there.
     */
    private Handler mHander = new Handler();
    /**
     * True while the phone waits on the saved network for the sensor; deviceFoundReceiver and the
     * scan-finished timer clear it before calling confirmResult, so only the first of them
     * confirms.
     */
    boolean isSearching = false;
    /**
     * True from the start of a Wi-Fi scan until receiverWifiScanComplete handles its results;
     * results that arrive while it is false are ignored.
     */
    private Boolean scanningWifi = false;
    public boolean isWifiAlertEnabled = true;
    /**
     * Set by StopWifiScan when the progress run ends during a scan; runnableDelayRestartWifiScan
     * then starts no more rescans.
     */
    private Boolean abortedWifi = false;
    /**
     * deviceFoundReceiver ignores every DEVICE_FOUND broadcast while this is false;
     * scanForDevices1 sets it once mDNS discovery has started.
     */
    private Boolean scanningMDNS = false;
    /**
     * Starts false; scanFinishedReceiver posts its 25 s timer only while this is false and
     * deviceFound is false, then sets it true. startProvisioning also sets it true, and nothing
     * shown sets it back, so after that no timer is posted.
     */
    private Boolean scanFinishTimer = false;
    /**
     * Starts true and is cleared by startProvisioning; checkParams1 and checkParams rejoin the
     * device network only while it is false, and goToSuccess sets it true again.
     */
    private Boolean deviceFound = true;
    /**
     * Picks startDiscoveryExecute for the first mDNS pass and restartDiscoveryExecute afterwards;
     * stopScanning1 sets it back to true so the next pass starts discovery fresh.
     */
    private boolean firsttime = true;
    /**
     * Limits the connection toast in afterViews1 to its first call.
     */
    private boolean firstRun = true;
    /**
     * In-memory list of discovered devices as JSON objects carrying at least a host; ping, UDP and
     * mDNS handlers replace it with merged copies, scanForDevices1 ages it, isDiscoveredHost
     * searches it and checkForSuccess searches its text.
     */
    JSONArray devicesArray;
    MDnsCallbackInterface mDnsCallback;
    NewMDnsHelper mDnsHelper;
    protected NetInfo net;
    /**
     * UDP listener started by restartUdp; it reports devices through mPingCallback, the same
     * callback ping uses.
     */
    public UdpBcastServer udpBcastServer;
    public Thread udpBcastServerThread;
    public WifiNetworkUtils mNetworkUtils;

    // Progress bar variables
    private boolean progressPause = false;
    /**
     * progressCancel ends the progress loop at its next check; resetDeviceToConfigureView1 and
     * getErrorCodeFromTIChip set it and autoStart clears it. progressPause, by contrast, only
     * stops the percent from rising.
     */
    private boolean progressCancel = false;
    private boolean progressActive = false;
    /**
     * True from initiateWifiScan until scan results arrive; onResume starts a new scan while it is
     * still true, which covers a scan cut off by a pause.
     */
    private boolean inInitiateWifiScan;
    /**
     * Percent shown on the bar; the loop leaves once it passes 98, and SetDeviceConfiguration sets
     * it to 99 to end the loop.
     */
    private int progressStatus = 0;
    /**
     * Built on the main thread, so the progress thread posts its view updates through it.
     */
    private Handler progressHandler = new Handler();

    /**
     * User-Agent header sent by both sendPost and sendGet.
     */
    private final String USER_AGENT = "Mozilla/5.0";

    /**
     * Tick count of the progress thread; autoStart does not reset it, so a restarted run keeps
     * counting from where the last one stopped.
     */
    private int counter = 0;
    /**
     * Text of the last failure set by SetDeviceConfiguration; onCreate clears it.
     */
    String errorMessage = "";
    private String CLASS_NAME = "NewDeviceDetectActivity";
    /**
     * Construction time of the activity, the base for getSeconds.
     */
    private final long createdMillis = System.currentTimeMillis();


    /**
     * Registers the found sensor from a pool thread in three steps: read its MAC over HTTP, post
     * user details to the sensor twice, then post the device record to the server. The argument
     * list comes from goToSuccess, with index 0 the carrier email holding the phone number and
     * index 1 the user email. The result is true only when the server reply contains "ok".
     */
    class SetDeviceConfiguration extends AsyncTask<ArrayList<Object>, Void, Boolean> {

        /**
         * Runs on the main thread. On true it opens the congratulations screen, freezes the bar
         * and clears state through finishExecute. On false it sets
         * SOMETHING_FAILED_DURING_PROVISIONING, so GoMainMenu skips the ProvisioningError branch
         * and opens ConnectBattery unless cancel was pressed.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" SetDeviceConfiguration onPostExecute "+"");
            NetworkUtil.debugStatement("SetDeviceConfigurationAsyncTsak.onPostExecute: " + result.toString());

            if (result) {
                GoCongrats();
                progressPause = true;
                progressStatus = 99;
                progressActive = false;
                finishExecute();
            } else {
                NetworkUtil.SOMETHING_FAILED_DURING_PROVISIONING = true;
                resetDeviceToConfigureViewExecute();
                GoMainMenu();
            }
            // Setting 99 in both branches ends the progress loop at its next check, since the loop
            // leaves once the value passes 98.
            progressStatus = 99;
            // Clears the preference that the progress loop sets to true when
            // NetworkUtil.JALDAZO_NETWORK_NOT_FOUND fired.
            NetworkUtil.setSharedPrefJaldazoNotFound(mActivity, false);
        }

        /**
         * Reads the user settings from preferences, and each missing key falls back to the fixed
         * default written beside it.
         */
        @Override
        protected Boolean doInBackground(ArrayList<Object>... arg0) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" SetDeviceConfiguration doInBackground  "+"");
            NetworkUtil.debugStatement("SetDeviceConfiguration asynctask post device information to server1");

            String deviceName = settings.getString("keyDeviceName", "Your Device");
            final String carrierName = settings.getString("keyCarrierName", "Not Set");
            final String carrierEmail = settings.getString("keyCarrierEmail", "##########@nomail.net");
            final String userPhoneNumber = settings.getString("keyPhoneNumber", "Not Set");
            final String userEmail = settings.getString("cur_email", "");
            final ArrayList<Object> arrayData = arg0[0];
            String bodyText;
            NetworkUtil.debugStatement("SetDeviceConfiguration asynctask Set Device Configuration doInBackground");
            NetworkUtil.debugStatement("SetDeviceConfiguration ssid: " + NetworkUtil.getConnectedSSID(mActivity));
            // When deviceFoundReceiver has not set mDevice, the first entry of devicesArray
            // supplies name and host; a JSONException there is printed and leaves mDevice null.
            if (mDevice == null) {
                NetworkUtil.debugStatement("ohNo3 , mDevice.host is null");
                try {
                    JSONObject d = devicesArray.getJSONObject(0);
                    mDevice = new Device(d.getString("name"), d.getString("host"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request the MAC address of the sensor
            String macUrl = "http://" + mDevice.host + "/www/macaddr.txt";
            NetworkUtil.debugStatement("should be WESMacaddress: " + macUrl);
            int counter = 0;
            boolean underTryLimit = true;
            String MacAddr;
            // Retries while sendGet returns NetworkUtil.ERROR, pausing 500 ms after each error. The
            // count first passes 5 on the sixth attempt, which sets the PROVISIONING_ERROR flag and
            // fires buttonCancel; if that attempt fails too, the task ends with false.
            while (true) {
                counter++;
                try {
                    NetworkUtil.debugStatement("121213here is the GET MAC ADDRESS count: " + counter);
                    MacAddr = sendGet(macUrl);
                    NetworkUtil.debugStatement("121213 checkResponse: " + MacAddr);
                    if (MacAddr.equals(NetworkUtil.ERROR)) {
                        NetworkUtil.debugStatement("121213TRIED TO GET MAC ADDRESS BUT JUST TAVE AAN ERROR!!!!!!!!!!!!");
                        Thread.sleep(500);
                    }
                    if ((counter > 5) && (underTryLimit)) {
                        NetworkUtil.PROVISIONING_ERROR = true;
                        buttonCancel();
                        underTryLimit = false;
                    }
                    if (MacAddr.equals(NetworkUtil.ERROR)) {
                        if (!underTryLimit) {
                            return false;
                        }
                        continue;
                    }
                    NetworkUtil.debugStatement(String.format("SetDeviceConfiguration asynctask MAC address is %s.", MacAddr));
                } catch (Exception e) {
                    NetworkUtil.debugStatement("SetDeviceConfiguration asynctask MAC address not available:" + e.getMessage());
                    // On an exception the MAC falls back to a fixed string, and the task goes on
                    // to the sensor posts instead of retrying.
                    MacAddr = "00:00:00:00:00:00";
                    logError(e);
                }
                break;
            }
            // Set user station
            String baseUrl;

            // Both sensor posts go to this same form path. The first body carries arrayData index
            // 0, index 1 and the device name from preferences, each URL-encoded with Uri.encode.
            baseUrl = "http://" + mDevice.host + "/dummy_post_action";
            bodyText = String.format("__SL_P_UTA=%s&__SL_P_UAE=%s&__SL_P_UNM=%s", Uri.encode(String.valueOf(arrayData.get(0))), Uri.encode(String.valueOf(arrayData.get(1))), Uri.encode(deviceName));
            NetworkUtil.debugStatement("what is the na33eeeeMe:  " + arrayData.get(0) + " " + deviceName);
            NetworkUtil.debugStatement("SetDeviceConfiguration asynctask to give CEP Parameters = " + bodyText);

            // First Post
            int num_tries = 10;
            try {
                String result = null;
                result = "error";
                // Compares by reference: the failure paths of sendPost return the literal "error",
                // so the loop repeats only for those returns. With num_tries at 10 the
                // pre-decrement allows at most 9 posts, each after a 1 s pause, and a reply that
                // merely contains "error" still fails the task below.
                while ( --num_tries > 0 && result == "error" ) {
                    Thread.sleep(1000);
                    result = sendPost(baseUrl, bodyText);
                }
                NetworkUtil.debugStatement("SetDeviceConfiguration asynctask Http Post Response 1: " + result.toString());
                if (result.contains("error")) {
                    errorMessage = getString(R.string.app_not_able_to_comm_with_sensor);
                    return false;
                }

            } catch (Exception e) {
                // An exception here, such as an interrupted sleep, is logged and the task still
                // goes on to the second post.
                NetworkUtil.debugStatement("excptionerror retry: " + e.getMessage());
                logError(e);
            }

            // The second post sends one flag parameter to the same path after a 1 s pause; a reply
            // containing "error" fails the task with the same message as the first post.
            String urlParameters = "__SL_P_URY=1";
            // Second Post
            try {

                Thread.sleep(1000);

                NetworkUtil.debugStatement("what are urlParameters3: " + urlParameters);
                bodyText = sendPost(baseUrl, urlParameters);
                NetworkUtil.debugStatement("SetDeviceConfiguration asynctask Http Post Response 2: " + bodyText.toString());
                if (bodyText.contains("error")) {
                    errorMessage = getString(R.string.app_not_able_to_comm_with_sensor);
                    NetworkUtil.debugStatement("SetDeviceConfiguration POST to sensor over WiFi FAILED!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    NetworkUtil.debugStatement("SetDeviceConfiguration POST to sensor over WiFi FAILED!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    NetworkUtil.debugStatement("SetDeviceConfiguration POST to sensor over WiFi FAILED!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                    return false;
                }
            } catch (InterruptedException e1) {
                // An interrupted sleep is logged and the task moves on to the server step, while
                // any other exception fails the task.
                e1.printStackTrace();
                NetworkUtil.debugStatement("sendPost1 : " + urlParameters + "  " + baseUrl + "  " + e1.getMessage());
                logError(e1);
            }

            catch (Exception e1) {
                NetworkUtil.debugStatement("SetDeviceConfiguration asynctask Exception: " + e1.getMessage());
                logError(e1);
                return false;
            }

            NetworkUtil.debugStatement("Inform the server of the new device");
            // Add the sensor on the server
            String url = JaldazoBaseUrl+"/wesapi/AddDevice";
            urlParameters = String.format("mac=%s&deviceName=%s&accountEmail=%s&DeviceEmail=%s&carrierName=%s&carrierEmail=%s&phoneNumber=%s&fcmToken=%s&BatteryType=%s", Uri.encode(MacAddr),Uri.encode(deviceName),Uri.encode(userEmail),Uri.encode(userEmail),Uri.encode(carrierName),Uri.encode(carrierEmail),Uri.encode(userPhoneNumber), Uri.encode(NetworkUtil.getFireBaseRegId(mActivity)),Uri.encode(NetworkUtil.ALKALINE_OR_LITHIUM));
            NetworkUtil.debugStatement(urlParameters);
            // Posts up to 4 times: tries runs 0, 1, 2, 3 and the loop stops when ++tries reaches
            // 4, with a 1 s pause after each reply that lacks "ok".
            int tries = 0;
            do {
                bodyText = sendPost(url, urlParameters);
                NetworkUtil.debugStatement("SetDeviceConfiguration asynctask inform server of new device " + urlParameters + "   response from server: " + bodyText);

                if (bodyText.contains("ok")) {
                    return true;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logError(e);
                }
                NetworkUtil.debugStatement("SetDeviceC3onfiguration call to server did NOT RETURN OK");
            } while (++tries != 4);

            // Reached only after all four replies lacked "ok", so the server step has failed.
            errorMessage = getString(R.string.snsr_not_able_comm_with_server);
            NetworkUtil.debugStatement(errorMessage);

            return false;
        }
    }

    /**
     * Reads the device firmware version on a pool thread; an UNKNOWN result resets the view, while
     * any other result records the SSID the phone is on.
     */
    class GetDeviceVersion extends AsyncTask<String, Void, DeviceVersion> {

        @Override
        protected void onPostExecute(DeviceVersion result) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" GetDeviceVersion onPostExecute "+"");
            if (result != DeviceVersion.UNKNOWN) {
                try {
                    savedSSID = NetworkUtil.getConnectedSSID(mActivity);
                    NetworkUtil.debugStatement("GetDeviceVersionAsyncTask SavedSSID=" + savedSSID);
                } catch (NullPointerException e) {
                    NetworkUtil.debugStatement("GetDeviceVersion, onPostExecute, ui was null");
                    logError(e);
                }
            } else {
                try {
                    resetDeviceToConfigureViewExecute();
                } catch (NullPointerException e) {
                    NetworkUtil.debugStatement("GetDeviceVersionAsyncTask, onPostExecute, ui was null");
                    logError(e);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected DeviceVersion doInBackground(String... params) {
            // deviceVersion is set to UNKNOWN first, so a thrown exception leaves UNKNOWN, and
            // onPostExecute then resets the view.
            deviceVersion = DeviceVersion.UNKNOWN;
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" GetDeviceVersion doInBackground "+"");
            try {
                deviceVersion = NetworkUtil.getSLVersion("http://mysimplelink.net");
                NetworkUtil.debugStatement("GetDeviceVersionAsyncTask Device Version = " + String.valueOf(deviceVersion));
            } catch (Exception e) {
                e.printStackTrace();
                NetworkUtil.debugStatement("GetDeviceVersionAsyncTask Exception: " + e.getMessage());
                logError(e);
            }
            return deviceVersion;
        }
    }

    /**
     * Binds the views and wires the buttons. Cancel and Main both set CANCEL_BUTTON_CLICKED before
     * calling buttonCancel, which makes GoMainMenu open the navigation screen. It ends in
     * afterViews1, which starts detection, so it must run after the state set up in onCreate.
     */
    public void initializeViews() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" initializeViews  "+"");
        resultBox            = (LinearLayout) findViewById(R.id.resultBox);
        progressBarDetecting = (ProgressBar)  findViewById(R.id.progressBarDetecting);
        buttonStart          = (Button)       findViewById(R.id.buttonStart);
        textViewDebug        = (TextView)     findViewById(R.id.textViewDebug);
        textViewInstructions = (TextView)     findViewById(R.id.textViewInstructions);
        spinnerSSID          = (Spinner)      findViewById(R.id.spinnerSSID);
        buttonCancel         = (Button)       findViewById(R.id.buttonCancel);
        TextViewProgressPercent=(TextView)    findViewById(R.id.TextViewProgressPercent);
        textViewDetectStatus = (TextView)     findViewById(R.id.textViewDetectStatus);
        buttonMain           = (Button)       findViewById(R.id.buttonMain);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NetworkUtil.CANCEL_BUTTON_CLICKED = true;
                buttonCancel();
            }
        });

        buttonMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtil.CANCEL_BUTTON_CLICKED = true;
                buttonCancel();
            }
        });
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonStart();
            }
        });
        afterViews1();
    }

    /**
     * A partial wake lock keeps the CPU running during detection. ShutAllScanning and onDestroy
     * release it only if it is still held.
     */
    private void startWakeLock() {
        PowerManager mgr = (PowerManager) getSystemService(this.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();
    }

    /**
     * Spinner rows: a fixed prompt first, then device SSIDs with their quotes removed;
     * listScanResult holds the matching scan results in the same order, without the prompt.
     */
    private List<String> listSSID;
    private List<ScanResult> listScanResult;
    /**
     * Scan result picked in the spinner; onItemSelected sets it back to null for the prompt row.
     */
    private ScanResult selectedResult;

    /**
     * Resets the static NetworkUtil provisioning flags and the preference scanning flags for a
     * fresh attempt, loads the saved network's SSID, key and security type, and takes the wake
     * lock before any scanning starts. PROVISIONING_TRIES is not reset here, so it counts attempts
     * across launches of this screen until GoCongrats or GoMainMenu clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detect);
        NetworkUtil.deleteFireBaseArray();
        startWakeLock();
        enterOnlyOnceToExit=true;
        NetworkUtil.CANCEL_BUTTON_CLICKED = false;
        NetworkUtil.PROVISIONING_SUCCESS = false;
        NetworkUtil.debugStatement("ANDROID - HERE IS TODAY3S DATE: "+NetworkUtil.getStringDate());
        NetworkUtil.PROVISIONING_ERROR = false;
        NetworkUtil.SOMETHING_FAILED_DURING_PROVISIONING = false;
        NetworkUtil.PING_REFUSED = 0;
        NetworkUtil.SEND_TO_FIRE_BASE=true;
        mActivity = this;
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        ssidToAdd = settings.getString("keySSID","");
        ssidToAddSecurityKey =  settings.getString("keyWifiPassword","");
        // The security type is stored as an int; a missing key gives 0, which
        // SecurityType.parseInt turns into a type.
        ssidToAddSecurityType = SecurityType.parseInt(settings.getInt("keySecurityType",0));
        ssidToAddPriority = "0";
        JaldazoBaseUrl = NetworkUtil.getServerURL();
        JaldazoBaseUrl = NetworkUtil.removeLastCharacter(JaldazoBaseUrl);
        NetworkUtil.debugStatement( "DeviceDetectActivity DeviceDetectActivity Device Name is "+ ssidToAddDeviceName);
        // Keep the screen on during detection
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shared WifiNetworkUtils instance; onResume and onPause forward the lifecycle calls to
        // it.
        mNetworkUtils = WifiNetworkUtils.getInstance(this);

        isScanning(false);
        scanningDisable(false);
        net = new NetInfo(this);

        NetworkUtil.debugStatement( "DeviceDetectActivity   inside DeviceDetectActivty: onCreate ");
        NetworkUtil.UdpBcastFound = false;
        NetworkUtil.TIChipReturnedSuccessCode = false;
        NetworkUtil.mDnsStopped = false;
        NetworkUtil.jaldazoNetworkName = "";

        NetworkUtil.PASSWORD_ERROR = false;
        NetworkUtil.UNEXPECTED_ERROR = false;
        errorMessage = "";
        NetworkUtil.PING_REFUSED=0;

        // initializeViews starts the progress thread and scanning, so it runs after every reset
        // above.
        initializeViews();
    } // END onCreate

    /**
     * Called when the progress run ends. It marks a running scan as aborted so the delayed rescan
     * does nothing, and clearing scanningWifi makes receiverWifiScanComplete ignore any late
     * results.
     */
    private void StopWifiScan()
    {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" StopWifiScan  "+"");
        if (scanningWifi)
        {
            NetworkUtil.debugStatement( "DeviceDetectActivity StopWifiScan: ===== WIFI SCAN WAS TIMED OUT! =====");

            scanningWifi = false;
            abortedWifi = true;
        }

    }

    private long network_ip = 0;
    private long network_start = 0;
    private long network_end = 0;
    /**
     * Saved network the sensor is provisioned onto, read from keySSID;
     * changeNetWorkifCancelButtonPressed and shutDownEverythingAndReturnToSetupScreen rejoin the
     * phone to it.
     */
    public String ssidToAdd;
    /**
     * Expected mDNS name of the sensor, built from the device SSID once the phone joins it;
     * deviceFoundReceiver accepts only devices whose name equals it.
     */
    public String ssidToAddDeviceName;
    public String ssidToAddSecurityKey;
    public SecurityType ssidToAddSecurityType;
    public String ssidToAddPriority;
    /**
     * Count of configuration-result retries; confirmResult resets it to 0 and getCFG stops once it
     * reaches 5.
     */
    private int cgfTryNumber = 0;

    /**
     * Runs 2 s after the phone has joined a device network. A null or empty saved SSID only shows
     * a toast. Otherwise deviceFound is cleared, scanFinishTimer is set, and the profile goes to
     * AddProfileAsyncTask as one list in the order name, security type, SSID, key, priority and an
     * empty string.
     */
    void startProvisioning()
    {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" mAddProfileAsyncTaskCallback startProvisioning  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity na1: START PROVISIONING!");


        if (ssidToAdd == null || ssidToAdd.equals("")) {
           showToastWithMessageExecute("You must choose a legit network");
        } else {
            scanFinishTimer = true;
            deviceFound = false;
            ArrayList<Object> x = new ArrayList<Object>();

            NetworkUtil.debugStatement("DeviceDetectActivity startProvisioning: Provisioning Device Name = " +ssidToAddDeviceName);
            x.add(ssidToAddDeviceName);

            x.add(ssidToAddSecurityType);
            x.add(ssidToAdd);
            x.add(ssidToAddSecurityKey);
            x.add(ssidToAddPriority);

            x.add("");
            new AddProfileAsyncTask(mAddProfileAsyncTaskCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, x);
        }
    }

    // Callback for different steps during adding profile
    private AddProfileAsyncTask.AddProfileAsyncTaskCallback mAddProfileAsyncTaskCallback = new AddProfileAsyncTask.AddProfileAsyncTaskCallback() {
        // Receives the AddProfileAsyncTask outcomes: a failure only shows its error text, a
        // fetched name is stored, and completion moves the phone toward the saved network.
        @Override
        public void addProfileFailed(String error) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" mAddProfileAsyncTaskCallback addProfileFailed  "+"");
            showToastWithMessageExecute(error);
        }

        @Override
        public void addProfileCompleted() {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" mAddProfileAsyncTaskCallback addProfileCompleted   "+"");

            NetworkUtil.debugStatement("DeviceDetectActivity addProfileCompleted: ADD PROFILE COMPLETED!");

            // If ssidToAdd network is not in range then call get config to verify on network
            if (wifiList == null) {
                // With no scan list the callback returns without connecting or checking anything.
                return;
            }

            ScanResult c_result = null;
            // Exact SSID match against the last scan list, and the first match wins.
            for (ScanResult c : wifiList) {
                if (c.SSID.equals(ssidToAdd)) {
                    c_result = c;
                    break;
                }
            }

            if (c_result == null) { // Network not in range
                NetworkUtil.debugStatement("DeviceDetectActivity addProfileCompleted network not in range:  ");
                checkParamsExecute();
            } else { // ssidToAdd network is in range

                // Connect to ssidToAdd
                stopPing();
                // Ping and discovery are halted before the switch; the success callback below
                // turns discovery back on with scanningDisable(false).
                stopUdp();

                scanningDisable(true); // Turn off UdpServer and mDns
                // clearCallback is called before every connectToWifi in this class, each time
                // followed by a new callback object.
                WifiNetworkUtils.getInstance(mActivity).clearCallback();
                WifiConfiguration wifiConfig = NetworkUtil.getWifiConfigurationWithInfo(mActivity, ssidToAdd, ssidToAddSecurityType, ssidToAddSecurityKey);
                WifiNetworkUtils.getInstance(mActivity).connectToWifi(wifiConfig, mActivity, new WifiNetworkUtils.BitbiteNetworkUtilsCallback() {
                    // Once on the saved network, isSearching is set so the first matching
                    // DEVICE_FOUND or the scan-finished timer can confirm the result, and a
                    // discovery pass starts in the background.
                    @Override
                    public void successfullyConnectedToNetwork(String ssid) {
                        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" mAddProfileAsyncTaskCallback successfullyConnectedToNetwork  "+"");
                        isSearching = true;
                        NetworkUtil.debugStatement("DeviceDetectActivity connectToWifi.successfullyConnectedToNetwork  successfully connected to ... searched for new devices   "+ ssidToAdd);
                        readLock.lock();
                        try {
                            scanningDisable(false); // Turn on UdpServer, and mDns gets turned on during scan
                        } finally {
                            readLock.unlock();
                        }

                        scanForDevicesExecute();
                    }

                    // Resets the view, then Connected_To_3G, Timeout and Unknown share one toast
                    // and Wrong_Password gets its own; a reason not listed shows no toast.
                    @Override
                    public void failedToConnectToNetwork(WifiNetworkUtils.WifiConnectionFailure reason) {
                        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" mAddProfileAsyncTaskCallback failedToConnectToNetwork "+"");
                        NetworkUtil.debugStatement("DeviceDetectActivity  failedToConnectToNetwork:  ");
                        resetDeviceToConfigureViewExecute();
                        switch ( reason )
                        {
                            case Connected_To_3G:
                            case Timeout:
                            case Unknown:
                                showToastWithMessageExecute("There was an unknown error connecting to the network");
                                break;
                            case Wrong_Password:
                                showToastWithMessageExecute("The password you entered for the network is wrong please try again");
                                break;
                        }
                    }
                }, true);
            }
        } // End void addProfileCompleted()

        @Override
        public void addProfileMsg(String msg) {

        }
        @Override
        public void addProfileDeviceNameFetched(String deviceName) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" mAddProfileAsyncTaskCallback  addProfileDeviceNameFetched"+"");
            mDeviceName = deviceName;

        }
    };

    /**
     * Stops discovery on a background thread, empties the persisted list unless a pass is marked
     * running, and replaces the in-memory list in every case. stopScanning1, reached here, can
     * itself start a new pass.
     */
    public void clear() {NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" clear  "+"");

        // Stop scanning for devices
        NetworkUtil.debugStatement("DeviceDetectActivity clear: scanForDevices stop scanning mdns");

        stopScanningExecute();

        // Empty device list
        if(!getIsScanning()) {
            devicesArray("");
        }
        devicesArray = new JSONArray();

    } // END CLEAR

    /**
     * Stops ping and releases the wake lock if ShutAllScanning has not already done so, then calls
     * NetworkUtil.sendToFireBase. wakeLock is set in onCreate, so it is non-null here once
     * onCreate has run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" onDestroy  "+"");

        stopPing();
        stopUdp();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        NetworkUtil.sendToFireBase();
    }

    public boolean initPing() {NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  initPing "+"");
        stopPing();
        if(NetworkUtil.getConnectionStatus(this) == NetworkUtil.WIFI) {
            net.getWifiInfo();
            // Wait until the gateway address is known
            while(net.gatewayIp.equalsIgnoreCase("0.0.0.0")){
                NetworkUtil.debugStatement("ping.java in deviceDetectActivity: initPing in while - network ip: " + net.gatewayIp);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logError(e);
                }
                net.getWifiInfo();
            }
            NetworkUtil.debugStatement("ping.java in deviceDetectActivity: initPing after while network ip: " + net.gatewayIp);

            // Keeps the first three octets of the gateway and appends 255: a gateway a.b.c.1 gives
            // a.b.c.255. The gateway itself still goes to the Ping constructor.
            String part="";
            String[] splitIP=net.gatewayIp.split("\\.");

            for(int i=0;i<3;i++){
                part=part+splitIP[i]+".";
            }
            mPing = new Ping(mPingCallback,net.gatewayIp);

            // Ping the broadcast address of the subnet
            mPing.ipToPing = part+"255";
            NetworkUtil.debugStatement("ping.java in deviceDetectActivity: initPing Will ping ip: " + mPing.ipToPing);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Starts a new ping thread only when no ping is working; a NullPointerException raised while
     * starting it is only logged.
     */
    public void startPing() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" startPing  "+"");
        NetworkUtil.debugStatement("ping.java in deviceDetectActivity: startPing");
        if(mPing == null || mPing.working == false) {
            if(initPing() == true) {
                try {
                    new Thread(mPing.pingRunnable).start();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    logError(e);
                }
            }
        }
    }

    /**
     * Stops a working ping and drops the reference in every case, so the next startPing builds a
     * fresh one.
     */
    public void stopPing() {NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" stopPing  "+"");
        if (mPing == null || mPing.working == false) {
        } else {
            mPing.stopPing();
            NetworkUtil.debugStatement("Ping - stopped");
        }
        mPing = null;
    }

    /**
     * Fetches the device's configuration result on a pool thread, from the sensor host when
     * mIsViaWifi is true and mDevice is set, else from the default device address. Codes "5" and
     * "4" set TIChipReturnedSuccessCode, "2" and "1" take the wrong-password path, and the message
     * mapped from the code drives onPostExecute.
     */
    class GetCFGResult extends AsyncTask<Boolean, Void, String> {
        private Boolean mIsViaWifi;

        /**
         * A message that getResultTypeCFGString rates as Success calls checkForSuccess on the main
         * thread, where it can wait in 1 s steps while not connected. Other messages are only
         * logged. A null message schedules getCFG again after 3 s and counts the try.
         */
        @Override
        protected void onPostExecute(String result) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" GetCFGResult onPostExecute  "+"");
            NetworkUtil.debugStatement( "GetCFGResult Cfg result from SL: "+result);
            if(result!=null) {


                if( NetworkUtil.getResultTypeCFGString(result) == CFG_Result_Enum.Success) {

                    NetworkUtil.debugStatement( "CFG is triggering success "+"");
                    checkForSuccess("CFG posted a successful3 code");
                }
                else
                {
                    NetworkUtil.debugStatement( "GetCFGResult Device not found, NEED CODE TO HANDLE?");
                }
            }
            else {
                // No result yet, retry later
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        cgfTryNumber ++;
                        NetworkUtil.debugStatement("getCFG is ebeing called AGAIN FROM GetCFGResult cgfTryNumber: " + String.valueOf(cgfTryNumber));
                        getCFG(mIsViaWifi);



                    }
                }, 3000);
            }

            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Boolean... arg0) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" GetCFGResult doInBackground  "+"");
            NetworkUtil.debugStatement( " getCFGResults doinbackground called");
            NetworkUtil.debugStatement("getCFGResults ssid: " + NetworkUtil.getConnectedSSID(mActivity));
            // Stored so the retry in onPostExecute asks the same way, over Wi-Fi or not.
            mIsViaWifi = arg0[0];
            String baseURL="http://mysimplelink.net";
            if( mIsViaWifi && mDevice != null) {
                baseURL = "http://"+mDevice.host;
            }
            NetworkUtil.debugStatement( " baseURL "+baseURL);
            String result=NetworkUtil.getCGFResultFromDevice(baseURL,deviceVersion);
            NetworkUtil.debugStatement( "Getting cfg result from SL ("+ result+")");
            // Codes are compared as strings; an empty string or any other code falls through to
            // the message mapping without setting a flag.
            if( result.equals( "5") || result.equals( "4") )
            {
                NetworkUtil.TIChipReturnedSuccessCode = true;
            }
            else if(  result.equals( "2") || result.equals( "1")  ) {
                // wrongPasswordEntered runs here on the pool thread, so its 3 s sleep and screen
                // change happen off the main thread.
                wrongPasswordEntered();
            }
            else if (result.equals( ""))
            {
            }

            return NetworkUtil.getErrorMsgForCFGResult( NetworkUtil.cfgEnumForResponse(result) );
        }
    }

    /**
     * At exactly 5 tries it stops: over Wi-Fi it falls back to checkParamsExecute, which rejoins
     * the device network and confirms from there; otherwise it only logs. Trace: confirmResult
     * sets 0 and request 1 runs; null results raise the count to 1 through 4 with requests 2 to 5;
     * at 5 no request runs.
     */
    private void getCFG(Boolean mIsViaWifi) {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" getCFG  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  getCFG:  ");
        if (cgfTryNumber == 5) {
            deviceFound = false;
            if (mIsViaWifi) {
                NetworkUtil.debugStatement("DeviceDetectActivity na1: getCFG - viaWifi = true - going to checkParams");
                checkParamsExecute();
            }
            else
            {
                NetworkUtil.debugStatement("getCFG reached max attempts as AP, Fail");
            }
        } else {
            // Uses the pool executor on API 11 and later so this task can run beside other
            // AsyncTasks; older versions use execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new GetCFGResult().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIsViaWifi);
            }
            else
            {
                new GetCFGResult().execute(mIsViaWifi);
            }
        }
    }

    /**
     * Clears isSearching so later matches are ignored, resets the retry count and calls getCFG
     * after 1 s through a Handler created on the calling thread.
     */
    private void confirmResult(final Boolean viaWifi) {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" confirmResult  "+"");
        isSearching = false;
        Handler handler = new Handler();
        cgfTryNumber = 0;

        NetworkUtil.debugStatement("DeviceDetectActivity  confirmResults:  ");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCFG(viaWifi);

            }
        }, 1000);
    }



    /**
     * Cleared by the first goToSuccess; checkForSuccess and goToSuccess both return early
     * afterwards, so SetDeviceConfiguration starts at most once per activity.
     */
    private boolean ONLY_ONCE_SUCCESS = true;
    private boolean enterOnlyOnceToExit = true;
    /**
     * If the phone is still on the chosen device network, the device version is read again; any
     * other SSID resets the view.
     */
    void onFirstAttempFailureResult(int resultCode, Intent data) {

        String savedSSID = NetworkUtil.getConnectedSSID(mActivity);
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" onFirstAttempFailureResult  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity onFirstAttempFailureResult  after failing to connect to network first time:  " + savedSSID);
        if (savedSSID.equals(chosenWifiSSID)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new GetDeviceVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Sion");
            }
            else
            {
                new GetDeviceVersion().execute("Sion");
            }
        } else {
            resetDeviceToConfigureViewExecute();
        }
    }

    /**
     * Reset the view so we can try again.
     */
    public void resetDeviceToConfigureViewExecute() {
        // Posts to the main looper so callers on any thread can reset the view.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  resetDeviceToConfigureViewExecute run "+"");
                resetDeviceToConfigureView1();
            }
        });
    }


    /**
     * Ends the progress loop through progressCancel and hides Cancel and the status line; the null
     * checks cover view fields that are not bound yet.
     */
    public void resetDeviceToConfigureView1() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" resetDeviceToConfigureView1  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  resetDeviceToConfigureView:  ");
        progressCancel = true;
        progressPause = true;
        progressActive = false;
        if (buttonCancel != null)
        {
            buttonCancel.setVisibility(View.GONE);
        }

        if (textViewDetectStatus != null)
        {
            textViewDetectStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Main-thread wrapper for showDeviceDetectStatus1; passing null hides the status line.
     */
    public void showDeviceDetectStatusExecute(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" showDeviceDetectStatusExecute run  "+"");
                showDeviceDetectStatus1(msg);
            }
        });
    }

    void showDeviceDetectStatus1(String msg) {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  showDeviceDetectStatus1 "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  showDeviceDetectStatus:  " + msg);
        if (msg == null) {
            textViewDetectStatus.setVisibility(View.INVISIBLE);
        } else {
            textViewDetectStatus.setText(msg);
            textViewDetectStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts finish1 to the main thread. finish1 clears the scan list, the name and the
     * WifiNetworkUtils callback, but unlike finish it does not close the activity.
     */
    public void finishExecute() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" finishExecute run  "+"");
                finish1();
            }
        });
    }

    public void finish1() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" finish1  "+"");
        if (wifiList != null) {
            wifiList.clear();
            wifiList = null;
        }

        mDeviceName = "";
        scanningMDNS = false;
        NetworkUtil.debugStatement( "DeviceDetectActivity na1: finish, scanningMDNS = false");
        WifiNetworkUtils.getInstance(this).clearCallback();
    }

    /**
     * Runs from initializeViews: on the first call it toasts the current Wi-Fi SSID or a
     * no-connection message, then hands over to autoStart.
     */
    public void afterViews1()  {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" afterViews1  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity DeviceDetectActivity  afterViews:  ");

        killMDNSBackgroundScan = false;

        if (firstRun) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            //Check if connected to wifi
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                String ssid = wifiManager.getConnectionInfo().getSSID();
                if (ssid != null && !ssid.equals("")) {
                    NetworkUtil.debugStatement("DeviceDetectActivity afterViews  connected to wifi toast  ");
                    Toast.makeText(getApplicationContext(), "Connected to Wi-fi: " + ssid, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Wi-Fi Connection", Toast.LENGTH_LONG).show();
            }
            firstRun = false;
        }

        autoStart();

    }

    /**
     * Registers receiverWifiScanComplete before asking for a scan so the results broadcast is
     * caught. If a scan is already running it only clears abortedWifi, which lets that scan's
     * rescans continue.
     */
    private void startWifiScan() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  startWifiScan "+"");
        if (!scanningWifi) {
            NetworkUtil.debugStatement("=====START SCANNING WIFI=====");
            scanningWifi = true;
            abortedWifi = false;
            // Get notified when the wifi scan results are available
            mActivity.registerReceiver(receiverWifiScanComplete, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            NetworkUtil.startScan(mActivity);
        } else {
            abortedWifi = false;
        }
    }

    /**
     * Resets the bar and buttons, starts one new progress thread and then startScan. It runs from
     * afterViews1 and from the Start button when its text is not Continue.
     */
    private void autoStart() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" autoStart  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  autoStart:  ");
        buttonStart.setVisibility(View.GONE);
        buttonMain.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.VISIBLE);
        resultBox.setVisibility(View.GONE);

        progressStatus = 0;
        progressPause = false;
        progressCancel = false;

        TextViewProgressPercent.setVisibility(View.VISIBLE);
        showDeviceDetectStatusExecute(null);

        // The progress thread loops about every 300 ms while progressStatus is under 100 and
        // progressCancel is false. Each unpaused tick adds 1 to counter and adds 1% on every tenth
        // count, so from a fresh counter the bar shows 1% at once, passes 20% after about 200
        // ticks (60 s) and reaches 99% after about 980 ticks, near 5 minutes.
        new Thread(new Runnable() {
            public void run() {
                while (progressStatus < 100 && !progressCancel) {
                    progressActive = true;
                    // Update the progress bar value
                    if(!progressPause) {

                        if( counter%10==0) {
                            progressStatus++;
                        }
                        counter++;
                    }
                    // enterOnlyOnceToExit is set back to true only in onCreate. So, once per
                    // activity, passing 20% without success, or the missing device network below,
                    // counts one provisioning try and moves back to the saved network.
                    if(progressStatus > 20 && enterOnlyOnceToExit && !NetworkUtil.PROVISIONING_SUCCESS){
                        enterOnlyOnceToExit = false;
                        NetworkUtil.PROVISIONING_TRIES++;
                        changeNetWorkifCancelButtonPressed();
                    }
                    // Leaves the loop once the value passes 98, so 99 is the last value shown; the
                    // end runnable below then swaps the buttons.
                    if(progressStatus > 98)
                    {   Thread.currentThread().interrupt();

                        break;
                    }
                    // Second one-time exit: past NetworkUtil.JALDAZO_NETWORK_PERCENTAGE while
                    // NetworkUtil.JALDAZO_NETWORK_NOT_FOUND is set, it records the not-found
                    // preference and moves back to the saved network. It shares
                    // enterOnlyOnceToExit with the 20% check, so at most one of the two fires per
                    // activity.
                    if(progressStatus>NetworkUtil.JALDAZO_NETWORK_PERCENTAGE && progressStatus!=99 && NetworkUtil.JALDAZO_NETWORK_NOT_FOUND && enterOnlyOnceToExit){
                        enterOnlyOnceToExit = false;
                        NetworkUtil.setSharedPrefJaldazoNotFound(mActivity,true);
                        NetworkUtil.PROVISIONING_TRIES++;
                        changeNetWorkifCancelButtonPressed();
                    }
                    // When the UDP listener found nothing, no success code came back and an mDNS
                    // pass has ended, asks the device for its result. getErrorCodeFromTIChip also
                    // sets progressCancel, so the loop ends after the current tick.
                    if(!NetworkUtil.UdpBcastFound && !NetworkUtil.TIChipReturnedSuccessCode && NetworkUtil.mDnsStopped){
                        getErrorCodeFromTIChip();
                    }

                    if(NetworkUtil.PING_REFUSED>500){
                        NetworkUtil.debugStatement("will launch wrongPasswordEntered because NetworkUtil.PING_REFUSED has exceded the limit");
                    }
                    // Polled on every tick; once the sensor name shows up in devicesArray,
                    // registration starts, at most once.
                    checkForSuccess("auto3Start timer");

                    NetworkUtil.debugStatement("NetworkUtil.PING_REFUSED: "+String.valueOf(NetworkUtil.PING_REFUSED));
                    try {
                        // Just to display the progress slowly
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        logError(e);
                    }
                    // this will be run by main thread
                    progressHandler.post(new Runnable() {
                        public void run()
                        {
                            progressBarDetecting.setProgress(progressStatus);
                            String result = String.format("%d %%", progressStatus);
                            TextViewProgressPercent.setText(result);
                        }
                    });
                }
                // After the loop ends for any reason, the main thread stops a pending Wi-Fi scan
                // and shows the Main button and result box in place of Cancel.
                progressHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        progressActive = false;
                        StopWifiScan();
                        buttonCancel.setVisibility(View.GONE);
                        buttonMain.setVisibility(View.VISIBLE);
                        buttonStart.setText("Start");
                        resultBox.setVisibility(View.VISIBLE);
                        TextViewProgressPercent.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
        // Scanning starts on this thread right after the progress thread, so the two run side by
        // side.
        startScan();
    }

    /**
     * Runs on the progress thread. It ends the progress loop, tries to rejoin the device network
     * recorded in jaldazoNetworkName and waits in NetworkUtil.loopTillWiFiIsNotNull. The
     * configuration result is read from the device (mIsViaWifi false) only if the phone is then on
     * a device network.
     */
    public void getErrorCodeFromTIChip(){
        progressCancel = true;
        progressPause = true;
        progressActive = false;
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" getErrorCodeFromTIChip   "+"");

        NetworkUtil.connectToKnownWifi(mActivity,NetworkUtil.jaldazoNetworkName);

        NetworkUtil.debugStatement("entered getErrorCodeFromTIChip ");
        NetworkUtil.loopTillWiFiIsNotNull(mActivity,NetworkUtil.jaldazoNetworkName);
        if(NetworkUtil.isNetWorkJaldazo(NetworkUtil.getConnectedSSID(mActivity))){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new GetCFGResult().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            } else {
                new GetCFGResult().execute(false);
            }

        }
        else {
            NetworkUtil.debugStatement("ELSE ELSE ELSE getCGFResultFromDevice value of x: "+ NetworkUtil.getConnectedSSID(mActivity));
        }
    }

    /**
     * Empties the device lists, prepares mDNS and a fresh UDP listener, records the starting SSID
     * and enables scanning when on Wi-Fi, shows the Wi-Fi state and starts the Wi-Fi scan.
     */
    void startScan() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" startScan  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  startScan:  ");
        devicesArray = new JSONArray();
        if(!getIsScanning()) {
            devicesArray("");
        }
        recentDevicesArray();
        NetworkUtil.debugStatement("DeviceDetectActivity startScan: Init Dns after views");
        initMDns();
        restartUdp();

        if(NetworkUtil.getConnectionStatus(this) == NetworkUtil.WIFI) {
            mStartingWifiNetwork = NetworkUtil.getConnectedSSID(this);
            readLock.lock();
            try {
                scanningDisable(false);
            } finally {
                readLock.unlock();
            }
        }
        DisplayWifiState();

        v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a starting SSID, an SDK above LOLLIPOP_MR1 scans only if the phone has since
        // joined Wi-Fi and otherwise starts nothing here. Older SDKs scan when any SSID is known,
        // else show a dialog whose buttons turn Wi-Fi on and either open Wi-Fi settings with
        // request code 4 or scan at once.
        if(mStartingWifiNetwork == null) {

            String networkName = NetworkUtil.getConnectedSSID(this);
            int networkStatus = NetworkUtil.getConnectionStatus(this);
            int sdkVersion = SdkVersionHelper.getSdkInt();
            if(sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if(networkName != null && networkStatus == ConnectivityManager.TYPE_WIFI) {
                    NetworkUtil.debugStatement("deviceDetectActivity startScan() Starting network was null, but now we are connected to " + networkName + "So we will set the starting to this wifi");
                    mStartingWifiNetwork = networkName;
                    initiateWifiScan();
                }
            }
            else if(sdkVersion < Build.VERSION_CODES.M) {
                if(networkName != null) {
                    NetworkUtil.debugStatement("deviceDetectActivity startScan() Starting network was null, but now we are connected to " + networkName + "So we will set the starting to this wifi");
                    mStartingWifiNetwork = networkName;
                    initiateWifiScan();
                } else {
                    NetworkUtil.debugStatement("deviceDetectActivity startScan() Showing no wifi activity dialog, cause the starting network is null and we are not connected to any network");
                    new AlertDialog.Builder(this)
                            .setTitle("No Wifi Connection")
                            .setMessage("Please connect your Smart Phone to router")
                            .setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(WIFI_SERVICE);
                                    if (!wifiManager.isWifiEnabled()) {
                                        wifiManager.setWifiEnabled(true);
                                    }
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                                            4);
                                }
                            })
                            .setNeutralButton("No router available", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(WIFI_SERVICE);
                                    if (!wifiManager.isWifiEnabled()) {
                                        wifiManager.setWifiEnabled(true);
                                    }
                                    initiateWifiScan();
                                }
                            })
                            .create()
                            .show();
                }
            }
        } else {
            initiateWifiScan();
        }
    }

    /**
     * Whole seconds since the activity object was built, truncated: 2999 ms gives 2.
     */
    public int getSeconds(){


        return (int)((System.currentTimeMillis()-createdMillis)/1000);
    }


    /**
     * Called by the Cancel and Main buttons and also by SetDeviceConfiguration and
     * shutDownEverythingAndReturnToSetupScreen; it moves the phone back to the saved network and
     * then goes through GoMainMenu.
     */
    void buttonCancel() {
        changeNetWorkifCancelButtonPressed();
    }

    void buttonMain() {
        GoMainMenu();
    }


    /**
     * Only an open device network is joined here, while a secured one only shows a toast; the
     * joined network is the one onItemSelected stored in selectedResult.
     */
    void buttonStart() {
        // "Continue" connects to the selected device, otherwise restart detection
        if(buttonStart.getText().equals("Continue"))
        {
            if (NetworkUtil.getScanResultSecurity(selectedResult) == SecurityType.OPEN) {

                progressPause = false;
                buttonStart.setVisibility(View.GONE);
                buttonMain.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.VISIBLE);

                deviceSSIDWasChosen(selectedResult, SecurityType.OPEN, null);
            } else {
                showToastWithMessageExecute("The device is password protected, auto connect is not possible");
            }
        }
        else {
            autoStart();
        }
    }

    /**
     * Bound to the main looper explicitly, so the Execute wrappers can post UI work from any
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public void showToastWithMessageExecute(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToastWithMessage1(msg);
            }
        });
    }

    /**
     * Shows the message once now and once more 2 s later through a Handler of the calling thread.
     */
    public void showToastWithMessage1(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        }, 2000);
    }

    private void logError(Exception e) {
        NetworkUtil.debugStatement("ERROR!!!" + e.getMessage());
    }

    /**
     * Called from GetCFGResult.doInBackground when the device returns "2" or "1"; it sets
     * PASSWORD_ERROR and abandons this attempt.
     */
    private void wrongPasswordEntered(){
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" wrongPasswordEntered  "+"");

        NetworkUtil.debugStatement("error=2or1");
        NetworkUtil.PASSWORD_ERROR = true;
        shutDownEverythingAndReturnToSetupScreen();
    }

    /**
     * Rejoins the saved network, waits 3 s on the calling thread, resets the view and stops ping
     * and the wake lock, then brings SelectWifiFragment to the front. The trailing finishExecute
     * and buttonCancel run the usual cleanup and cancel path, which leads into GoMainMenu as well.
     */
    private void shutDownEverythingAndReturnToSetupScreen() {
        NetworkUtil.connectToKnownWifi(mActivity,ssidToAdd);
        NetworkUtil.debugStatement("user clicked ok");
        try {
            Thread.sleep(3000);
        } catch(InterruptedException e) {
            e.printStackTrace();
            logError(e);
        }

        resetDeviceToConfigureViewExecute();
        ShutAllScanning();

        Intent intent = new Intent(mActivity, SelectWifiFragment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
        mActivity.finishExecute();
        mActivity.buttonCancel();
        NetworkUtil.debugStatement("shutDownEverythingAndReturnToSetupScreen finsh just got called.");

    }

    private void killActivity()
    {
        finish();
        mActivity.finish();
    }
    /**
     * Releases the wake lock if it is held, ignoring any exception such as a null lock, stops
     * ping, and makes deviceFoundReceiver ignore later broadcasts by clearing scanningMDNS.
     */
    void ShutAllScanning()
    {
        try {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        catch( Exception e) {
            // no wake lock to release
        }
        stopPing();
        stopUdp();
        scanningMDNS = false;
        NetworkUtil.debugStatement("ShutAllScanning, scanningMDNS=false");

    }

    /**
     * Does nothing once PROVISIONING_ERROR is set, which the MAC retry limit does. Otherwise it
     * records success, clears the try count, stops scanning, opens CongratsActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
     */
    protected void GoCongrats()
    {
        if (NetworkUtil.PROVISIONING_ERROR)
            return;
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" GoCongrats  "+"");
        NetworkUtil.PROVISIONING_SUCCESS = true;
        NetworkUtil.PROVISIONING_TRIES = 0;
        ShutAllScanning();

        Intent intent = new Intent(this, CongratsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        killActivity();
    }


    /**
     * Picks the next screen: the navigation screen after Cancel or Main, ProvisioningError after
     * three or more counted tries with no failure flagged, and ConnectBattery otherwise. Example:
     * tries at 3, cancel not pressed, SOMETHING_FAILED_DURING_PROVISIONING false gives
     * ProvisioningError, the count returns to 0 and System.exit ends the process.
     */
    protected void GoMainMenu() {
        ShutAllScanning();

        if(NetworkUtil.CANCEL_BUTTON_CLICKED)
        {
            Intent intent = new Intent(this, NavigationDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (NetworkUtil.PROVISIONING_TRIES >= 3 && !NetworkUtil.SOMETHING_FAILED_DURING_PROVISIONING)  {
            NetworkUtil.PROVISIONING_TRIES = 0;
            Intent intent = new Intent(this, ProvisioningError.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);

        }
        else {
            Intent intent = new Intent(this, ConnectBattery.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs the finish1 cleanup on the main thread and closes this activity in the branches
        // that do not exit.
        finishExecute();
        finish();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    /**
     * Network Connection Change listener
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        // Losing Wi-Fi while isWifiAlertEnabled is true disables scanning and stops ping. The
        // restart branch needs Wi-Fi with isWifiAlertEnabled false: it clears the lists, then
        // keeps scanning off on a device network (SSID containing the device marker) or restarts
        // discovery and ping on any other network.
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  networkChangeReceiver  onReceive "+"");
            int networkState = NetworkUtil.getConnectionStatus(context);

            NetworkUtil.debugStatement("DeviceDetectActivity networkChangeReceiver: NETWORK CHANGE");
            /* If we now have WiFi and didn't before fully restart discovery,
             * otherwise disable scanning and stop
             */
            if(networkState != NetworkUtil.WIFI && isWifiAlertEnabled) {
                NetworkUtil.debugStatement("DeviceDetectActivity networkChangeReceiver: NOT WIFI and isWifiAlertEnabled");
                readLock.lock();
                try {
                    scanningDisable(true);
                } finally{
                    readLock.unlock();
                }
                stopPing();
            }

            if(networkState == NetworkUtil.WIFI && !isWifiAlertEnabled) {
                NetworkUtil.debugStatement("DeviceDetectActivity  networkChangeReceiver: IS WIFI and not isWifiAlertEnabled");
                isWifiAlertEnabled = true;
                clear();
                String networkName = NetworkUtil.getConnectedSSID(context);
                if(networkName.contains("big-goose1")) {
                    readLock.lock();
                    try {
                        scanningDisable(true);
                    } finally{
                        readLock.unlock();
                    }
                    stopPing();
                } else {
                    // Turn on UdpServer, mDns gets turned on during scan
                    readLock.lock();
                    try {
                        scanningDisable(false);
                    } finally{
                        readLock.unlock();
                    }
                    scanForDevicesExecute();
                    startPing();
                }
            }

        }

    };

        /**
         * On each connectivity broadcast, shows the Wi-Fi state toast when the active network is
         * Wi-Fi; the other lines only log.
         */
        BroadcastReceiver myConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" myConnectivityReceiver onReceive "+"");

                NetworkUtil.debugStatement( "DeviceDetectActivity inside myConnectivityReceiver: Receiver for checking network state changes ");
                NetworkUtil.myConnectivityReceiver_counter++;
                NetworkUtil.debugStatement( "DeviceDetectActivity myConnectivityReceiver_counter:  " + String.valueOf(NetworkUtil.myConnectivityReceiver_counter++));
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                NetworkUtil.debugStatement( "DeviceDetectActivity inside myConnectivityReceiver: any active connections? " + connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    DisplayWifiState();
                }
                NetworkUtil.debugStatement("DeviceDetectActivity myConnectivityReceiver PROBLEM: inside myConnectivityReceiver: networkInfo is null");
            }
        };

        /**
         * Unregisters itself first, so every new scan must register it again, as startWifiScan and
         * runnableDelayRestartWifiScan do. Results count only while scanningWifi is true. Device
         * networks are picked by SSID marker: none means a rescan in 2 s, exactly one open network
         * is joined at once, one secured network only gets a toast, and several fill the spinner
         * and pause the bar until the user picks.
         */
        BroadcastReceiver receiverWifiScanComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" receiverWifiScanComplete onReceive "+"");
                inInitiateWifiScan = false;
                try {
                    mActivity.unregisterReceiver(receiverWifiScanComplete);
                } catch (Exception e) {
                    logError(e);
                }
                if (scanningWifi) {
                    scanningWifi = false;
                    NetworkUtil.debugStatement("startWifiScan() registers -> receiverWifiScanComplete finds the jaldazo network out of a list, then calls deviceSSIDWasChosen to switch to the network ");
                    NetworkUtil.debugStatement("");
                    NetworkUtil.debugStatement("DeviceDetectActivity receiverWifiScanComplete onReceive: completion of wifi scan procedure =====WIFI SCAN COMPLETED=====");
                    listSSID = new ArrayList<String>();
                    listScanResult = new ArrayList<ScanResult>();
                    wifiList = NetworkUtil.getWifiScanResults(true, mActivity);
                    StringBuilder sb = new StringBuilder(100);
                    listSSID.add("-- Select Device --");
                    ScanResult deviceResult = null;
                    int deviceCount = 0;
                    for (ScanResult c : wifiList) {
                        sb.append(c.SSID);
                        sb.append("  ");
                        NetworkUtil.debugStatement("DeviceDetectActivity receiverWifiScanComplete onReceive scanResults.ssid.contains the prefix  " + c.SSID);
                        if (c.SSID.contains("big-goose1")) {
                            deviceCount++;
                            String ssid = c.SSID;
                            // Strip surrounding quotes
                            if (ssid.startsWith("\"")) {
                                // Drops the first and last characters, so a quoted SSID "x"
                                // becomes x.
                                ssid = ssid.substring(1, ssid.length() - 1);
                            }
                            listSSID.add(ssid);
                            listScanResult.add(c);
                            deviceResult = c;
                        }
                    }
                    NetworkUtil.debugStatement("DeviceDetectActivity receiverWifiScanComplete onReceive textFViewDebug.setText:  " + sb.toString());
                    textViewDebug.setText(sb.toString());
                    NetworkUtil.debugStatement(sb.toString());
                    NetworkUtil.debugStatement("DeviceDetectActivity receiverWifiScanComplete onReceive WIFISCANDONE Number of Devices  = " + String.valueOf(deviceCount));
                    if (deviceCount == 0) {
                        // No device found yet, scan again
                        new Handler().postDelayed(runnableDelayRestartWifiScan, 2000);
                        return;
                    }
                    if (deviceCount == 1) {
                        if (NetworkUtil.getScanResultSecurity(deviceResult) == SecurityType.OPEN) {
                            NetworkUtil.debugStatement("DeviceDetectActivity receiverWifiScanComplete connecting to jaldazoNetwork");
                            deviceSSIDWasChosen(deviceResult, SecurityType.OPEN, null);
                        } else {
                            showToastWithMessageExecute("The device is password protected, auto connect is not possible");
                        }
                    } else {
                        // Several devices, let the user choose
                        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, listSSID);
                        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerSSID.setAdapter(adapterSpinner);
                        spinnerSSID.setOnItemSelectedListener(mActivity);
                        spinnerSSID.setVisibility(View.VISIBLE);
                        progressPause = true;
                    }
                }
            }
        };

        /**
         * Initiates scanning for wifi network
         */
        private void initiateWifiScan() {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" initiateWifiScan  "+"");
            NetworkUtil.debugStatement("DeviceDetectActivity initiateWifiScan");
            // Marking the scan pending lets onResume start it again if the screen pauses before
            // results arrive.
            inInitiateWifiScan = true;
            startWifiScan();
        }

    /**
     * On a SCAN_FINISHED broadcast while deviceFound is false, posts one 25 s timer. If the device
     * is still not found when it fires, discovery is marked over and checkParamsExecute checks
     * through the device network; if it was found meanwhile and isSearching is still set, the
     * result is confirmed over Wi-Fi.
     */
    public BroadcastReceiver scanFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" scanFinishedReceiver onReceive "+"");
            NetworkUtil.debugStatement( "DeviceDetectActivity scanFinishedReceiver: DeviceConfiguration scanFinishedReceiver, scanningMDNS:"+String.valueOf(scanningMDNS));
            if(!deviceFound) {
                if(!scanFinishTimer) {
                    scanFinishTimer = true;
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!deviceFound) {
                                scanningMDNS = false;
                                NetworkUtil.debugStatement( "DeviceDetectActivity scanFinishedReceiver: scan finished, scanningMDNS is false");
                                NetworkUtil.debugStatement("DeviceDetectActivity scanFinishedReceiver: DeviceConfiguration - scanFinishedReceiver");
                                checkParamsExecute();
                            } else {
                                if( isSearching) {
                                    isSearching = false;
                                    NetworkUtil.debugStatement( "DeviceDetectActivity scanFinishedReceiver: scanFinishedReceiver, deviceFound:true");
                                    confirmResult(true);

                                }
                            }
                        }
                    }, 25000);
                }
            }
        }
    };

    /************** Handle new Device ************/
    public BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        // Acts only while scanningMDNS is true, and only on a device whose name equals
        // ssidToAddDeviceName and whose host is in devicesArray. Broadcasts without a newDevice
        // extra, such as the one scanForDevices1 sends after dropping old entries, fail parsing
        // and are skipped. A valid match sets mDevice; the first one while isSearching also stops
        // ping and mDNS handling and confirms over Wi-Fi.
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" deviceFoundReceiver onReceive  "+"");
            NetworkUtil.debugStatement("DeviceDetectActivity deviceFoundReceiver DeviceConfiguration receive device found, scanningMDNS:"+String.valueOf(scanningMDNS));
            if(!scanningMDNS) {
                return;
            }
            Boolean nameIsValid = false;
            String name = null, host = null;
            JSONObject d = null;
            try {
                String jsonString = intent.getExtras().getString("newDevice");
                d = new JSONObject(jsonString);
                NetworkUtil.trimDebug("DeviceDetectActivity deviceFoundReceiver: Detected a new device (jsonString: " + jsonString,NetworkUtil.TRIM_VAL);
            }catch(Exception e){
                NetworkUtil.debugStatement("DeviceDetectActivity deviceFoundReceiver: Failed to create JSON of device");
                logError(e);
            }
            try{
                name = d.getString("name");
                host = d.getString("host");
                NetworkUtil.trimDebug("DeviceDetectActivity deviceFoundReceiver: checking if " + name + " is equals " + ssidToAddDeviceName, NetworkUtil. TRIM_VAL);
                if(name.equals(ssidToAddDeviceName) && isDiscoveredHost(host)) {
                    nameIsValid = true;
                    NetworkUtil.debugStatement("DeviceDetectActivity deviceFoundReceiver: name is valid");
                }else{
                    NetworkUtil.debugStatement("DeviceDetectActivity deviceFoundReceiver: name is not valid");
                }
            }catch(Exception e){
                NetworkUtil.debugStatement(e.getMessage());
                logError(e);
            }
            if(nameIsValid) {
                NetworkUtil.debugStatement("DeviceDetectActivity na1: set d as mD");
                mDevice = new Device(name, host);
                if (isSearching) {
                    isSearching = false;
                    NetworkUtil.debugStatement("DeviceDetectActivity na1: deviceFoundReceiver device found");

                    mActivity.stopPing();
                    deviceFound = true;
                    scanningMDNS = false;
                    confirmResult(true);

                    NetworkUtil.debugStatement( "DeviceDetectActivity na1: Found the device, stopping the MDNS discovery");
                    NetworkUtil.debugStatement( "DeviceDetectActivity na1: deviceFoundReceiver stop scanning mdns");

                }
            }
        }
    };

    /**
     * Case-insensitive search of the in-memory list by host, giving false for a null host or list.
     * The ping, UDP and mDNS handlers store a device in devicesArray before broadcasting it, so a
     * host they report passes.
     */
    private boolean isDiscoveredHost(String host) {
        JSONArray known = devicesArray;
        if (host == null || known == null) {
            return false;
        }
        for (int i = 0; i < known.length(); i++) {
            JSONObject o = known.optJSONObject(i);
            if (o != null && host.equalsIgnoreCase(o.optString("host"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles Ping
     *
     */

    private Ping.PingCallback mPingCallback = new Ping.PingCallback(){

        @Override
        public void pingCompleted() {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" pingCompleted  "+"");
            NetworkUtil.debugStatement("ping.java in deviceDetectActivity: PingOrBcastCallback - Completed");
            NetworkUtil.debugStatement("PB - Completed");
        }

        // Called from the ping thread or the UDP listener, both of which share this callback.
        @Override
        public void pingDeviceFetched(JSONObject deviceJSON) {
            NetworkUtil.debugStatement(NetworkUtil.SENSOR_DEVICE_FOUND+" pingDeviceFetched ");

            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" pingDeviceFetched  "+"");
            NetworkUtil.trimDebug("ping.java deviceDetectActivity: pingDeviceFetched SL Device was found via PING or Bcast: " + deviceJSON, NetworkUtil.TRIM_VAL);

            // Builds a new array led by the reported device, then copies earlier entries whose
            // host differs from it. j turns 0 as soon as such an entry's host is already in the
            // new array, and from then on no further entries are copied.
            JSONArray a=new JSONArray();

            a.put(deviceJSON);
            int j=1;
            Boolean exists;
            for(int i=0;i<devicesArray.length();i++){

                try {
                    // Keep known devices that are not yet in the new list
                    JSONObject objinArray=devicesArray.getJSONObject(i);
                    exists=objinArray.getString("host").equalsIgnoreCase(deviceJSON.getString("host"));
                    if(!exists){
                        for(int k=0;k<a.length();k++){//see if item already being added
                            try {
                                if(a.getJSONObject(k).getString("host").equalsIgnoreCase(objinArray.getString("host"))){
                                    j=0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                logError(e);
                            }
                        }
                        if(j!=0) {
                            NetworkUtil.trimDebug("ping.java deviceDetectActivity: pingDeviceFetched Add Device from list: "  + objinArray.toString(), NetworkUtil.TRIM_VAL);
                            a.put(objinArray);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logError(e);
                }

            }
            NetworkUtil.trimDebug("ping.java deviceDetectActivity:pingDeviceFetched Broadcasting d found by PB to app deviceJSON: " + deviceJSON.toString(), NetworkUtil.TRIM_VAL);
            devicesArray = a;
            // The persisted copy is reset to "[]" after each merge, so only the field holds the
            // entries.
            devicesArray("");

            // Create intent
            Intent intent = new Intent();
            intent.putExtra("newDevice", deviceJSON.toString());
            intent.setAction("com.jaldazo.smartsensor.utils.DEVICE_FOUND");
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(getPackageName());
            NetworkUtil.debugStatement("ping.java in deviceDetectActivity pingDeviceFetched sendBroadcast DEVICE_FOUND_BROADCAST_ACTION");
            sendBroadcast(intent);

        }

        @Override
        public void pingFailed(String error) {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" pingFailed  "+"");
            NetworkUtil.debugStatement("ping.java in deviceDetectActivity: PingCallback - pingFailed");
            NetworkUtil.debugStatement("ping.java in deviceDetectActivity:PB - failed");
        }
    };




    ///// UDP SERVER START

    protected void restartUdp() {NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" restartUdp  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity restartUdp UDPBcastServer - restarted");
        // Interrupts any previous listener thread, then starts a new UdpBcastServer that reports
        // through mPingCallback.
        if(udpBcastServer != null) {

            udpBcastServerThread.interrupt();
            udpBcastServer = null;
        }
        udpBcastServer = new UdpBcastServer(mPingCallback);
        udpBcastServerThread = new Thread(udpBcastServer.udpBcastServerRunnable);
        udpBcastServerThread.start();
    }

    protected void  stopUdp(){NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" stopUdp  "+"");

        NetworkUtil.debugStatement("DeviceDetectActivity stopUdp");

    }

    /**
     * Builds the mDNS callback and a fresh NewMDnsHelper; discovery itself starts later, in
     * scanForDevices1. Results that arrive while scanning is disabled are dropped unless
     * SmartConfig is active.
     */
    public void initMDns(){NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  initMDns "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  initMDns");
        mDnsCallback =  new MDnsCallbackInterface() {
            @Override
            public void onDeviceResolved(JSONObject deviceData){NetworkUtil.debugStatement("DeviceDetectActivity onDeviceResolved Device was found via MDNS : " + deviceData);
                NetworkUtil.debugStatement(NetworkUtil.SENSOR_DEVICE_FOUND+" initMDns onDeviceResolved ");
                if(getScanningDisable()&&!isSmartConfigActive())
                {NetworkUtil.debugStatement("DeviceDetectActivity onDeviceResolved  Device was found via MDNS : " + deviceData + " but scanning is disabled");
                    NetworkUtil.debugStatement( "DeviceDetectActivity onDeviceResolved Device was found via MDNS : " + deviceData + " but scanning is disabled");
                    return;
                }

                // Merges the resolved device into devicesArray the same way pingDeviceFetched
                // does, with the same rule that copying stops once j turns 0, then broadcasts it
                // as DEVICE_FOUND.
                JSONArray a=new JSONArray();

                a.put(deviceData);
                int j=1;
                Boolean exists;
                for(int i=0;i<devicesArray.length();i++){

                    try {
                        // Keep known devices that are not yet in the new list
                        JSONObject objinArray=devicesArray.getJSONObject(i);
                        exists=objinArray.getString("host").equalsIgnoreCase(deviceData.getString("host"));
                        if(!exists){
                            for(int k=0;k<a.length();k++){
                                try {
                                    if(a.getJSONObject(k).getString("host").equalsIgnoreCase(objinArray.getString("host"))){
                                            j = 0;

                                    }
                                }
                                catch(Exception o ){
                                    NetworkUtil.debugStatement("jsonissue error: "+o.getMessage());
                                    logError(o);
                                }
                            }
                            if(j!=0) {
                                NetworkUtil.debugStatement("DeviceDetectActivity onDeviceResolved Add Device from list: "  + objinArray);

                                NetworkUtil.debugStatement("DeviceDetectActivity onDeviceResolved Add Device from list: "  + objinArray);
                                a.put(objinArray);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logError(e);
                    }

                }
                devicesArray = a;
                devicesArray("");

                // Create intent
                Intent intent = new Intent();
                intent.putExtra("newDevice", deviceData.toString());
                intent.setAction("com.jaldazo.smartsensor.utils.DEVICE_FOUND");
                intent.setPackage(getPackageName());
                NetworkUtil.debugStatement("DeviceDetectActivity onDeviceResolved sendBroadcast DEVICE_FOUND_BROADCAST_ACTION: ");
                sendBroadcast(intent);


            }
        };
        mDnsHelper = new NewMDnsHelper();
        mDnsHelper.init(this, mDnsCallback);
    }

    /**
     * Runs scanForDevices1 on BackgroundExecutor; any Throwable is handed to the thread's default
     * uncaught-exception handler.
     */
    public void scanForDevicesExecute() {BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {public void execute() {NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" scanForDevicesExecute  execute "+"");
        try { scanForDevices1(); } catch( Throwable e ) { Thread.getDefaultUncaughtExceptionHandler().uncaughtException( Thread.currentThread(), e ); } } }); }

    /**
     * One discovery pass that blocks its background thread: starts ping, ages the device list,
     * then, unless SmartConfig is active, runs mDNS for 15 s before broadcasting SCAN_FINISHED and
     * clearing the flags. Nothing beyond ping runs while killMDNSBackgroundScan is set, a pass is
     * already marked running or scanning is disabled.
     */
    public void scanForDevices1(){
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" scanForDevices1  "+"");

        NetworkUtil.debugStatement( "DeviceDetectActivity  scanForDevices STARTED");

        startPing();

        if(!killMDNSBackgroundScan) {
            NetworkUtil.debugStatement("scanForDevices killMDNSBackgroundScan" + String.valueOf(killMDNSBackgroundScan));
            if(!getIsScanning() && !getScanningDisable()) {

                readLock.lock();
                try {
                    isScanning(true);
                }
                finally {
                    readLock.unlock();
                }

                // Entries with age under 5 are copied with age raised by 1, while entries at 5 or
                // more are dropped and j records that a broadcast is due. An entry at age 3
                // survives two passes (4, then 5) and is dropped on the third; an entry without an
                // age key throws, is logged and is dropped as well.
                JSONArray a=new JSONArray();
                int j=0;
                for(int i=0;i<devicesArray.length();i++){

                    try {
                        JSONObject object=devicesArray.getJSONObject(i);
                        int age=object.getInt("age");

                        if(age<5) {
                            // Keep the item and increase its age
                            object.remove("age");
                            age=age+1;
                            object.put("age",age);
                            NetworkUtil.debugStatement("DeviceDetectActivity na1: scanforDevices Add item:" + object);
                            a.put(object);
                        }
                        else {
                            NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: Should remove item:"+i);
                            j=1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logError(e);
                    }

                }
                NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: update Devices Array length:"+a.length());
                devicesArray = a;
                devicesArray("");
                if(j!=0) {
                    // Notify that items were removed
                    Intent intent = new Intent();
                    intent.setAction("com.jaldazo.smartsensor.utils.DEVICE_FOUND");
                    intent.setPackage(getPackageName());
                    NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices sendBroadcast DEVICE_FOUND_BROADCAST_ACTION");
                    sendBroadcast(intent);
                }
                try {
                    NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: Start MDNS discovery");

                    // While SmartConfig is active no mDNS runs, and the pass goes straight to the
                    // finally block.
                    if (isSmartConfigActive()) {
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: SmartConfig in action -  no MDNS discovery");
                    }
                    else {
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: SmartConfig not in action -  start MDNS discovery");

                        if (firsttime) {
                            mDnsHelper.startDiscoveryExecute();
                        } else {
                            mDnsHelper.restartDiscoveryExecute();
                        }
                        firsttime = false;
                        scanningMDNS = true;
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: scanningMDNS is true");
                        Thread.sleep(15000);
                    }

                } catch (InterruptedException e) {
                    NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: Failed to sleep during MDNS discovery");
                    e.printStackTrace();
                    logError(e);
                } finally {
                    // Only a pass still marked running with scanning enabled reports its end;
                    // mDnsStopped tells the progress loop that a pass has finished.
                    if(getIsScanning() && !getScanningDisable())
                    {
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: Stopping mdns discovery from scanForDevices");
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: scanForDevices stop scanning mdns");
                        // Stop scanning
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: Stop mdns scan notification");
                        NetworkUtil.mDnsStopped=true;
                        Intent intent = new Intent();
                        intent.setAction("com.jaldazo.smartsensor.utils.SCAN_FINISHED");
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices: sendBroadcast SCAN_FINISHED_BROADCAST_ACTION");
                        sendBroadcast(intent);
                        readLock.lock();
                        try {
                            isScanning(false);
                        } finally {
                            readLock.unlock();
                        }
                        scanningMDNS = false;
                        NetworkUtil.debugStatement("DeviceDetectActivity scanForDevices scanningMDNS is false");


                    }
                }
            }
            else {
                NetworkUtil.debugStatement( "DeviceDetectActivity scanForDevices: already mdns discovery");
            }
        }


    }

    /**
     * Background wrapper for stopScanning1, with the same uncaught-exception handling as
     * scanForDevicesExecute.
     */
    public void stopScanningExecute(){BackgroundExecutor.execute(new BackgroundExecutor.Task("",0,"") {public void execute() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" stopScanningExecute execute  "+"");
        try { stopScanning1(); } catch( Throwable e ) { Thread.getDefaultUncaughtExceptionHandler().uncaughtException( Thread.currentThread(), e ); } } }); }
    /**
     * If a pass is marked running and scanning is enabled, stops mDNS discovery unless SmartConfig
     * is active, waits 6 s, broadcasts SCAN_FINISHED, clears the running mark and starts a new
     * pass. Otherwise it only clears the running mark.
     */
    public void stopScanning1() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" stopScanning1   "+"");

        NetworkUtil.debugStatement( "DeviceDetectActivity  stopScanning:  ");
        if(getIsScanning() && !getScanningDisable()) {
            try {
                if (isSmartConfigActive()) {
                    // No MDNS discovery to stop while SmartConfig is active
                }

                else {
                    firsttime = true;
                    mDnsHelper.stopDiscoveryExecute();
                    Thread.sleep(6000);
                }
            } catch (InterruptedException e) {
                NetworkUtil.debugStatement("DeviceDetectActivity stopScanning: Failed to sleep during MDNS stop");
                e.printStackTrace();
                logError(e);
            }
            finally {
                NetworkUtil.debugStatement("DeviceDetectActivity stopScanning: Stop mdns scan notification");
                Intent intent = new Intent();
                intent.setAction("com.jaldazo.smartsensor.utils.SCAN_FINISHED");
                NetworkUtil.debugStatement("DeviceDetectActivity stopScanning: sendBroadcast SCAN_FINISHED_BROADCAST_ACTION");
                sendBroadcast(intent);
                readLock.lock();
                try {
                    isScanning(false);
                }finally {
                    readLock.unlock();
                }
                scanForDevicesExecute();
            }
        }
        else{readLock.lock();
            try {
                isScanning(false);
            }finally {
                readLock.unlock();
            }}
    } // End stopScanning

    /**
     * Same cleanup as finish1, followed by closing the activity through super.finish.
     */
    @Override
    public void finish(){
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" finish  "+"");

        if (wifiList != null) {
            wifiList.clear();
            wifiList = null;
        }

        mDeviceName = "";
        scanningMDNS = false;
        NetworkUtil.debugStatement( "DeviceDetectActivity na1: finish, scanningMDNS = false");
        WifiNetworkUtils.getInstance(this).clearCallback();
        super.finish();
    }


    /**
     * Toasts the current SSID when the Wi-Fi network reports connected, else a no-connection
     * message; startScan and myConnectivityReceiver call it.
     */
    private void DisplayWifiState(){
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" DisplayWifiState  "+"");
        ConnectivityManager myConnManager = (ConnectivityManager)mActivity.getSystemService(Activity.CONNECTIVITY_SERVICE );
        NetworkInfo myNetworkInfo = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String connectedNetworkinfo = NetworkUtil.getConnectedSSID(mActivity);
        NetworkUtil.debugStatement( "DeviceDetectActivity inside DisplayWifiState connected to:  - " + connectedNetworkinfo);

        if (myNetworkInfo.isConnected()) {
            Toast.makeText(mActivity, "Connected to: "+connectedNetworkinfo+".", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, "No Wifi connection.", Toast.LENGTH_LONG).show();
        }
    }

    public  void print(String text) {
        NetworkUtil.debugStatement(text);
    }

    /**
     * Registers the two connectivity receivers and the two app broadcast receivers that onPause
     * unregisters, and starts again a Wi-Fi scan that a pause left pending.
     */
    @Override
    public void onResume() {
    super.onResume();
    NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" onResume  "+"");
    NetworkUtil.debugStatement( "DeviceDetectActivity na1: OnResume");
    mNetworkUtils.onResume();
    killMDNSBackgroundScan = false;
    registerReceiver(networkChangeReceiver, new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION));
    registerReceiver(myConnectivityReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
registerReceiver(scanFinishedReceiver, new IntentFilter("com.jaldazo.smartsensor.utils.SCAN_FINISHED"));
registerReceiver(deviceFoundReceiver, new IntentFilter("com.jaldazo.smartsensor.utils.DEVICE_FOUND"));
    if(inInitiateWifiScan) {
        initiateWifiScan();
        NetworkUtil.debugStatement( "DeviceDetectActivity AAA na1: initiateWifiScan");

    }

}
    /**
     * Setting killMDNSBackgroundScan makes scanForDevices1 skip later passes and leaves rescans to
     * onResume. Each unregister after the first sits in its own try, since
     * receiverWifiScanComplete may already have unregistered itself.
     */
    @Override
    public void onPause() {
        super.onPause();
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" onPause  "+"");
        NetworkUtil.debugStatement( "DeviceDetectActivity na1: OnPause");
        killMDNSBackgroundScan = true;
        mNetworkUtils.onPaused();
        unregisterReceiver(networkChangeReceiver);
        try {

            // Cleared so that results from a scan started before the pause are ignored if the
            // receiver is registered again.
            scanningWifi = false;
            unregisterReceiver(receiverWifiScanComplete);
        }  catch (Exception e) {
            logError(e);
        }
        try {
            unregisterReceiver(scanFinishedReceiver);
        } catch (Exception e) {
            logError(e);
        }
            try {
                unregisterReceiver(deviceFoundReceiver);
            } catch (Exception e) {
                logError(e);
            }
        try {
            unregisterReceiver(myConnectivityReceiver);
        } catch (Exception e) {
            logError(e);
        }

    } // End onPause();

    private void restartWiFiScan()
    {
        NetworkUtil.debugStatement( "DeviceDetectActivity =====RESTART WIFI SCAN=====");
        scanningWifi = true;
        NetworkUtil.startScan(mActivity);
    }

    /**
     * The receiver unregistered itself, so it is registered again before each restarted scan.
     * abortedWifi blocks the restart once detection is over; while the screen is paused the scan
     * is left to onResume.
     */
    private Runnable runnableDelayRestartWifiScan = new Runnable() {
        public void run() {
            NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" runnableDelayRestartWifiScan run "+"");
            NetworkUtil.debugStatement( "DeviceDetectActivity runnableDelayRestartWifiScan run(): =====RESTART WIFI SCAN=====");
            if (!abortedWifi && killMDNSBackgroundScan) {
                inInitiateWifiScan = true; // paused: onResume scans again
            } else if (!abortedWifi) {
                scanningWifi = true;
                // Register the receiver to be notified when wifi has scanned
                mActivity.registerReceiver(receiverWifiScanComplete, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                NetworkUtil.startScan(mActivity);
            }
        }
    };

    /**
     * Form-posts the body as raw bytes and returns the reply lines joined with no separator. Any
     * failure, including an error status that makes getInputStream throw, returns the literal
     * "error", which SetDeviceConfiguration checks for. Once opened, the connection is
     * disconnected in finally.
     */
    private String sendPost(String url, String urlParameters) {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" sendPost   "+"");
        NetworkUtil.debugStatement("sendPost1d url: " + url);
        NetworkUtil.debugStatement("sendPost1d urlParameters: " + urlParameters);
        NetworkUtil.debugStatement("DeviceDetectActivity SetDeviceConfiguration sendPost ");
        HttpURLConnection con;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
        } catch (MalformedURLException e) {
            NetworkUtil.debugStatement("sendPost2: " + url + "  " + urlParameters + "  " + e.getMessage());
            logError(e);
            return "error";
        } catch (IOException e) {
            NetworkUtil.debugStatement("sendPost2IOException: " + url + "  " + urlParameters + "  " + e.getMessage());
            logError(e);
            return "error";
        }
        try {
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            NetworkUtil.debugStatement("sendPOST here is the responseCode: " + con.getResponseCode());
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder response = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            NetworkUtil.debugStatement("DeviceDetectActivity SetDeviceConfiguration sendPost response: " + response.toString());
            return response.toString();
        } catch (Exception e) {
            NetworkUtil.debugStatement("DeviceDetectActivity SetDeviceConfiguration SENDPOST ERROR!!!: " + e.getMessage());
            logError(e);
            return "error";
        } finally {
            con.disconnect();
        }
    }

    /**
     * Returns the reply body or NetworkUtil.ERROR. A failure to open the connection also sets
     * UNEXPECTED_ERROR and calls GoMainMenu from the calling background thread; a failure during
     * the request only returns ERROR and leaves retrying to the caller.
     */
    String sendGet(String url) throws Exception {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" sendGet  "+"");
        NetworkUtil.debugStatement(" DeviceDetectActivity SetDeviceConfiguration sendGET");
        NetworkUtil.debugStatement("sendGET url: " + url);
        NetworkUtil.debugStatement("sen3dGET currently connected to: " + NetworkUtil.getConnectedSSID(this));
        HttpURLConnection con;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
        } catch (MalformedURLException e) {
            NetworkUtil.debugStatement(" DeviceDetectActivity SetDeviceConfiguration sendGET error: " + e.getMessage());
            logError(e);
            NetworkUtil.UNEXPECTED_ERROR = true;
            GoMainMenu();
            return NetworkUtil.ERROR;
        } catch (IOException e) {
            NetworkUtil.debugStatement("DeviceDetectActivity SetDeviceConfiguration sendGET error: " + e.getMessage());
            NetworkUtil.UNEXPECTED_ERROR = true;
            logError(e);
            GoMainMenu();
            return NetworkUtil.ERROR;
        }
        NetworkUtil.debugStatement("sendGET currently connected to: " + NetworkUtil.getConnectedSSID(this));
        try {
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);
            NetworkUtil.debugStatement("sentGet responseCode: " + con.getResponseCode());
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuffer response = new StringBuffer();
            NetworkUtil.debugStatement("DeviceDetectActivity SetDeviceConfiguration sendGET response " + response.toString());
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            return response.toString();
        } catch (Exception e) {
            NetworkUtil.debugStatement("sendGET currently connected to: " + NetworkUtil.getConnectedSSID(this));
            NetworkUtil.debugStatement("sendGET error exception message: " + e.getMessage());
            logError(e);
            return NetworkUtil.ERROR;
        } finally {
            con.disconnect();
        }
    }

    /**
     * Rejoins the saved network and, whether the join succeeds or fails, resets the view, shows
     * the cancelled status and goes through GoMainMenu. It serves the buttons, the MAC retry limit
     * and both one-time exits of the progress loop, so the status text reads cancelled in each
     * case.
     */
    public void changeNetWorkifCancelButtonPressed(){
        WifiNetworkUtils.getInstance(mActivity).clearCallback();

        final WifiConfiguration wifiConfig = NetworkUtil.getWifiConfigurationWithInfo(mActivity, ssidToAdd, ssidToAddSecurityType, ssidToAddSecurityKey);
        WifiNetworkUtils.getInstance(mActivity).connectToWifi(wifiConfig, mActivity, new WifiNetworkUtils.BitbiteNetworkUtilsCallback() {
            @Override

            public void successfullyConnectedToNetwork(String ssid) {
                NetworkUtil.debugStatement("Network has sw2itched to: "+ssidToAdd);
                resetDeviceToConfigureViewExecute();
                showDeviceDetectStatusExecute("Detection cancelled by user.");
                GoMainMenu();

            }

            @Override
            public void failedToConnectToNetwork(WifiNetworkUtils.WifiConnectionFailure reason) {
                resetDeviceToConfigureViewExecute();
                showDeviceDetectStatusExecute("Detection cancelled by user.");
                GoMainMenu();
            }
        }, true);
    }

    public void showTimeoutPopup(final WifiConfiguration network, final WifiManager mWifiManager){
    }

    /**
     * Called when a network wifi is chosen.
     *
     * @param selectedResult The scan result containing the wifi information.
     */
    public void deviceSSIDWasChosen(ScanResult selectedResult, SecurityType security, String password) {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" deviceSSIDWasChosen  "+"");
        NetworkUtil.debugStatement( "DeviceDetectActivity deviceSSIDWasChosen: device SSID was chosen - " + selectedResult.SSID);
        // Stored for checkParams1, checkParams and onFirstAttempFailureResult, which rejoin this
        // SSID or compare against it.
        chosenWifiSSID = selectedResult.SSID;
        connectToSSIDAndGetScanResultsExecute( chosenWifiSSID, security, password );

    }
    /**
     * Posts the join to the main looper so it runs on the main thread whatever thread calls it.
     */
    public void connectToSSIDAndGetScanResultsExecute(final String chosenWifiSSID, final SecurityType security, final String password) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" connectToSSIDAndGetScanResultsExecute run  "+"");
                connectToSSIDAndGetScanResults1(chosenWifiSSID, security, password);
            }
        });
    }
    /**
     * Joins the device network. On success it records a device SSID without quotes in
     * jaldazoNetworkName for getErrorCodeFromTIChip and reads the device version. For a device
     * SSID it then builds the expected name, disables discovery and starts provisioning after 2 s;
     * any other network re-enables scanning and starts a discovery pass.
     */
    public void connectToSSIDAndGetScanResults1(String chosenWifiSSID, SecurityType security, String password) {

        // Connect to the SSID and re scan
        WifiNetworkUtils.getInstance(this).clearCallback();
        NetworkUtil.debugStatement("DeviceDetectActivity  connectToSSIDAndGetScanResults results jaldazo01 open password:   "+chosenWifiSSID);
        WifiConfiguration wifiConfig = NetworkUtil.getWifiConfigurationWithInfo(this, chosenWifiSSID, security, password);

        WifiNetworkUtils.getInstance(this).connectToWifi(wifiConfig, this, new WifiNetworkUtils.BitbiteNetworkUtilsCallback(){

            @Override
            public void successfullyConnectedToNetwork(String ssid) {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  connectToSSIDAndGetScanResults1 successfullyConnectedToNetwork "+"");
                NetworkUtil.debugStatement("DeviceDetectActivity na1: successfullyConnectedToNetwork Successful connection: " + ssid);
                if(NetworkUtil.isNetWorkJaldazo(ssid)){
                    NetworkUtil.jaldazoNetworkName = ssid.replace("\"","");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    new GetDeviceVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Sion");
                }
                else
                {
                    new GetDeviceVersion().execute("Sion");
                }
                if(ssid.contains("big-goose1")) {
                    NetworkUtil.debugStatement("DeviceDetectActivity successfullyConnectedToNetwork  use mac to make unique name:  "+ssid);

                    // Device name is built from the SSID suffix
                    String unquotedSsid = ssid.startsWith("\"")?ssid.substring(1, ssid.length() - 1):ssid;
                    String[] ssidParts = unquotedSsid.split("-");
                    ssidToAddDeviceName = "wes"+ssidParts[2];
                    NetworkUtil.debugStatement("DeviceDetectActivity successfullyConnectedToNetwork  geting the wes:  "+ssidToAddDeviceName );
                    NetworkUtil.debugStatement( "DeviceDetectActivity successfullyConnectedToNetwork Set desired device name to " + ssidToAddDeviceName);
                    scanningDisable(true);
                    stopPing();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startProvisioning();
                        }
                    }, 2000);

                }
                else {
                    NetworkUtil.debugStatement( "DeviceDetectActivity successfullyConnectedToNetwork: Connected to wrong device. "+ssid);
                    scanningDisable(false);
                    isScanning(false);
                    scanForDevicesExecute();
                }

            } // END successfullyConnectedToNetwork()

            @Override
            public void failedToConnectToNetwork(WifiNetworkUtils.WifiConnectionFailure reason) {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" connectToSSIDAndGetScanResults1 failedToConnectToNetwork  "+"");
                NetworkUtil.debugStatement( "DeviceDetectActivity na1: failed to connecttoNtwork failed connection");

                resetDeviceToConfigureViewExecute();

                switch ( reason )
                {
                    case Connected_To_3G:
                    case Timeout:
                    case Unknown:
                        showToastWithMessageExecute("Connection to the device failed. Please try again.");
                        break;
                    case Wrong_Password:
                        showToastWithMessageExecute("The password you entered for the device is wrong please try again");
                        break;
                } // End switch
            } // End failedToConnectToNetwork()
        }, true);
    }

    /**
     * Same steps as connectToSSIDAndGetScanResults1, run directly on the caller's thread without
     * the main-thread post.
     */
    public void connectToSSIDAndGetScanResults(String chosenWifiSSID, SecurityType security, String password) {
        WifiNetworkUtils.getInstance(this).clearCallback();

        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  connectToSSIDAndGetScanResults  "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  connectToSSIDAndGetScanResults results jaldazo01 open password:   "+chosenWifiSSID);
        final WifiConfiguration wifiConfig = NetworkUtil.getWifiConfigurationWithInfo(this, chosenWifiSSID, security, password);

        WifiNetworkUtils.getInstance(this).connectToWifi(wifiConfig, this, new WifiNetworkUtils.BitbiteNetworkUtilsCallback() {

            // Notifies us when we have connected to the device
            @Override
            public void successfullyConnectedToNetwork(String ssid) {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" connectToSSIDAndGetScanResults  successfullyConnectedToNetwork  "+"");
                NetworkUtil.debugStatement("DeviceDetectActivity na1: successfullyConnectedToNetwork Successful connection: " + ssid);
                 if(NetworkUtil.isNetWorkJaldazo(ssid)){
                    NetworkUtil.jaldazoNetworkName = ssid.replace("\"","");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    new GetDeviceVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Sion");
                }
                else
                {
                    new GetDeviceVersion().execute("Sion");
                }
                if(ssid.contains("big-goose1")) {
                    NetworkUtil.debugStatement("DeviceDetectActivity successfullyConnectedToNetwork  use mac to make unique name:  "+ssid);

                    String unquotedSsid = ssid.startsWith("\"")?ssid.substring(1, ssid.length() - 1):ssid;
                    String[] ssidParts = unquotedSsid.split("-");
                    ssidToAddDeviceName = "wes"+ssidParts[2];
                    NetworkUtil.debugStatement("DeviceDetectActivity successfullyConnectedToNetwork  geting the wes:  "+ssidToAddDeviceName );
                    NetworkUtil.debugStatement( "DeviceDetectActivity successfullyConnectedToNetwork Set desired device name to " + ssidToAddDeviceName);
                    scanningDisable(true);
                    stopPing();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startProvisioning();
                        }
                    }, 2000);

                }
                else {
                    NetworkUtil.debugStatement( "DeviceDetectActivity successfullyConnectedToNetwork: Connected to wrong device. "+ssid);
                    scanningDisable(false);
                    isScanning(false);
                    scanForDevicesExecute();
                }

            } // END successfullyConnectedToNetwork()

            @Override
            public void failedToConnectToNetwork(WifiNetworkUtils.WifiConnectionFailure reason) {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" connectToSSIDAndGetScanResults failedToConnectToNetwork  "+"");
                NetworkUtil.debugStatement( "DeviceDetectActivity na1: failed to connecttoNtwork failed connection");

                resetDeviceToConfigureViewExecute();

                switch ( reason )
                {
                    case Connected_To_3G:
                    case Timeout:
                    case Unknown:
                        showToastWithMessageExecute("Connection to the device failed. Please try again.");
                        break;
                    case Wrong_Password:
                        showToastWithMessageExecute("The password you entered for the device is wrong please try again");
                        break;
                } // End switch
            } // End failedToConnectToNetwork()
        }, true);
    }

    /**
     * Main-thread wrapper for checkParams1.
     */
    public void checkParamsExecute() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" checkParamsExecute run  "+"");
                checkParams1();
            }
        });
    }
    /**
     * If the device has not been found, stops ping and discovery and rejoins the chosen device
     * network as open, then confirms from there (viaWifi false) once connected; a failed join only
     * clears the callback. If it was found, it confirms over Wi-Fi instead. chosenWifiSSID must
     * already be set by deviceSSIDWasChosen.
     */
    public void checkParams1() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +" checkParams1  "+"");
        NetworkUtil.debugStatement( "DeviceDetectActivity  checkParams:  ");
        if(!deviceFound) {

            scanningDisable(true);
            stopPing();
            NetworkUtil.debugStatement("DeviceDetectActivity checkParams Verify via AP, Connecting to " + chosenWifiSSID + "..");
            WifiNetworkUtils.getInstance(this).clearCallback();
            WifiConfiguration wifiConfig = NetworkUtil.getWifiConfigurationWithInfo(this, chosenWifiSSID, SecurityType.OPEN, null);
            WifiNetworkUtils.getInstance(this).connectToWifi(wifiConfig, this,
                    new WifiNetworkUtils.BitbiteNetworkUtilsCallback() {
                        @Override
                        public void successfullyConnectedToNetwork(String ssid) {
                            NetworkUtil.debugStatement("DeviceDetectActivity checkParams called by getCFG successfullyConnectedToNetwork: ssid: "+ssid);
                            confirmResult(false);
                            WifiNetworkUtils.getInstance(mActivity).clearCallback();
                        }
                        @Override
                        public void failedToConnectToNetwork(WifiNetworkUtils.WifiConnectionFailure reason) {
                            NetworkUtil.debugStatement(  "called by getCFG DeviceDetectActivity failedToConnectTonetwork in checkparams ");
                            WifiNetworkUtils.getInstance(mActivity).clearCallback();
                        }
                    }, false);

        } else {
            NetworkUtil.debugStatement("inside checkParams ELASE clause");
            confirmResult(true);
        }
    }

    /**
     * Called on every tick of the progress thread and from GetCFGResult. It searches the JSON text
     * of devicesArray for NetworkUtil.NAME_OF_SENSOR, so a match in any field counts. While the
     * phone reports NOT_CONNECTED it blocks in 1 s steps, then starts registration.
     */
    private void checkForSuccess(String whatHappenedBeforeThisMethod)
    {
        if(!ONLY_ONCE_SUCCESS)
        {
            return;
        }
        if(devicesArray != null && devicesArray.toString().contains(NetworkUtil.NAME_OF_SENSOR))
        {
            NetworkUtil.debugStatement(NetworkUtil.NAME_OF_SENSOR + "has been FOUND inside devicesArray! ");
            NetworkUtil.debugStatement("look23s like this method found the device before CFG, method: "+whatHappenedBeforeThisMethod);
            int networkState = NetworkUtil.getConnectionStatus(mActivity);
            NetworkUtil.debugStatement("na1: networkState: "+networkState);
            // if we are not connected then loop here until we get connected
            if(networkState == NetworkUtil.NOT_CONNECTED){
                do{
                    networkState = NetworkUtil.getConnectionStatus(mActivity);
                    NetworkUtil.debugStatement("na1: whileloop: networkState: "+networkState);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while(networkState == NetworkUtil.NOT_CONNECTED);
            }

            goToSuccess();
        }
        else
        {
            NetworkUtil.debugStatement(NetworkUtil.NAME_OF_SENSOR + "NOT FOUND inside devicesArray yet... ");
        }
    }

    /**
     * synchronized together with the flag makes the first caller win when several threads report
     * success. It fills the carrier email by replacing its ########## run with the phone number
     * (pattern ########## + S with number N gives N + S) and passes that and the user email to
     * SetDeviceConfiguration.
     */
    private synchronized void goToSuccess() {
        if(ONLY_ONCE_SUCCESS) {// both UDP and CFG may report success
            ONLY_ONCE_SUCCESS = false;
            deviceFound = true;

            String phoneNumberEmail = settings.getString("keyCarrierEmail", "").replace("##########", settings.getString("keyPhoneNumber", ""));
            final String userEmail = settings.getString("cur_email", "");

            NetworkUtil.debugStatement("PhoneCarrier is" + phoneNumberEmail);

            ArrayList<Object> x = new ArrayList<Object>(2);
            x.add(phoneNumberEmail);
            x.add(userEmail);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new SetDeviceConfiguration().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, x);
            } else {
                new SetDeviceConfiguration().execute(x);
            }
        }
    }

    /**
     * Same logic as checkParams1, run directly on the caller's thread.
     */
    void checkParams() {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  checkParams "+"");
        NetworkUtil.debugStatement("DeviceDetectActivity  checkParams:  ");
        if(!deviceFound) {

            scanningDisable(true);
            stopPing();
            NetworkUtil.debugStatement("DeviceDetectActivity checkParams Verify via AP, Connecting to " + chosenWifiSSID + "..");
            WifiNetworkUtils.getInstance(this).clearCallback();
            WifiConfiguration wifiConfig = NetworkUtil.getWifiConfigurationWithInfo(this, chosenWifiSSID, SecurityType.OPEN, null);
            WifiNetworkUtils.getInstance(this).connectToWifi(wifiConfig, this,
                    new WifiNetworkUtils.BitbiteNetworkUtilsCallback() {
                        @Override
                        public void successfullyConnectedToNetwork(String ssid) {
                            NetworkUtil.debugStatement("DeviceDetectActivity checkParams called by getCFG successfullyConnectedToNetwork: ssid: "+ssid);
                            confirmResult(false);
                            WifiNetworkUtils.getInstance(mActivity).clearCallback();
                        }
                        @Override
                        public void failedToConnectToNetwork(WifiNetworkUtils.WifiConnectionFailure reason) {
                            NetworkUtil.debugStatement(  "called by getCFG DeviceDetectActivity failedToConnectTonetwork in checkparams ");
                            WifiNetworkUtils.getInstance(mActivity).clearCallback();
                        }
                    }, false);

        } else {
            NetworkUtil.debugStatement("inside checkParams ELASE clause");
            confirmResult(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * The prompt row hides Start and Main and leaves selectedResult null. Any other row turns
     * Start into Continue, shows Main and Cancel, and looks up the scan result whose SSID equals
     * the row text.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
        NetworkUtil.debugStatement(NetworkUtil.ENTERED_METHOD+    CLASS_NAME +"  onItemSelected "+"");
        String ssid = ((TextView) view).getText().toString();
        selectedResult = null;
        if (!ssid.equals("-- Select Device --")) {
            buttonStart.setText(R.string._continue);
            buttonStart.setVisibility(View.VISIBLE);
            buttonMain.setVisibility(View.VISIBLE);
            buttonCancel.setVisibility(View.VISIBLE);

            for (ScanResult c : listScanResult) {
                if (c.SSID.equals(ssid)) {
                    selectedResult = c;
                    break;
                }
            }
        } else {
            buttonStart.setVisibility(View.GONE);
            buttonMain.setVisibility(View.GONE);
        }
    }
}
