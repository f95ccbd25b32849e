/*
 * Shows the detail screen for one sensor. It uses the device ID of the first SensorData row to
 * load that device's record and notifications from the local database, then fills the header,
 * status and settings views. Tapping the phone or name row opens a text dialog, and `sensorDetail`
 * decides what its Save button changes. The two notification switches update `DEFAULT_PN` /
 * `DEFAULT_EMAIL`, which go both to the server request and to the local content-provider row.
 * Saves and deletes show a progress dialog that a Handler closes after 10 seconds, at which point
 * the host activity is asked to navigate through `SensorFragmentInterface`.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartsensor.ContentProvider.DeviceContentContract;
import com.jaldazo.smartsensor.ContentProvider.Devices;
import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.ContentProvider.Notifications;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.retrofit.ChangeDevice;
import com.jaldazo.smartsensor.retrofit.DeleteDevice;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * AsyncTasks are background opperations that run on separate threads so that they do not run on the UI thread.
 * This class utilizes an AsyncTask to change sensor settings so it runs on a background thread.
 *
 */
public class SensorListFragment extends Fragment
{
    View view;
    GridViewFragment.GridViewCallbacks callbacks;
    Button btn_activity;
    Button btn_delete_sensor;
    TextView txtlast_activity;
    TextView txtsensor_status_row;

    TextView sensor_name_row;
    TextView txt_sensor_version;
    TextView txt_sensor_temp;
    TextView txtWiFi;
    TextView txtBatteryLevel;

    ImageView sensor_image1;
    ImageView wiFiImage;
    ImageView batteryImage;
    /**
     * The caller must fill this with at least one row before the view is created. Only element 0
     * is ever read, and its device ID selects everything the screen loads.
     */
    ArrayList<SensorData> sensorDataArrayList;

    /**
     * Set in onAttach from the host context. Position 0 opens the notification list, and position
     * 1 is requested after a save or delete completes its delay.
     */
    public SensorFragmentInterface sensorFragmentInterface;
    ArrayList<Notifications> notificationsList;
    SwitchCompat switchText;


    /**
     * `phoneNumber` and `sensorName` are assigned only after valid input in the edit dialogs.
     * Until then they are null, and makeRetrofitCall passes them along as they are.
     */
    String phoneNumber;
    String sensorName;
    String EMAIL_ACCOUNT;

    /**
     * Reset to 0 at the start of each edit attempt. inputValidation then shows at most one error
     * dialog per attempt.
     */
    int onlyOnce;
    Devices device;

    /**
     * Static, so it is shared by every instance. It is set true once this screen's view exists.
     */
    public static boolean sensorListFragmentFocus = false;

    EditText input;
    SensorListFragment sensorListFragment = this;
    public static boolean FROM_SENSOR_DETAIL = false; // use this in case we need to check that we came from sensor detail screen.
    /**
     * Written together with SENSOR_NAME and FROM_SENSOR_DETAIL just before the activity button
     * navigates away, so the next screen can read which sensor to show.
     */
    public static String DEVICE_ID = "";
    public static String SENSOR_NAME = "";

    String newPhoneNumber = null;
    int inputErrorCode = 0;
    /**
     * Sent as the User-Agent header by sendPost.
     */
    private final String USER_AGENT = "Mozilla/5.0";

    /**
     * Records which setting the user is editing. The Save button of the text dialog switches on
     * it. Only phoneNumber and SensorName lead to a save there.
     */
    public enum SensorDetail
    {
        phoneNumber,
        SensorName,
        PushNotifications, Email
    }

    SensorDetail sensorDetail;

    Context context1;


    public static SensorListFragment newInstance()
    {
        return new SensorListFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        context1=context;
        // The host context must implement SensorFragmentInterface, or this cast throws
        // ClassCastException during attach.
        sensorFragmentInterface = (SensorFragmentInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The hosting activity must also implement GridViewFragment.GridViewCallbacks, which the
        // back arrow uses.
        callbacks = (GridViewFragment.GridViewCallbacks) getActivity();
        view = inflater.inflate(R.layout.sensor_detail, container, false);

        // Order matters here. The view must be inflated before lookups, and setDataFromList must
        // load `device` and `notificationsList` before initializeTextViews and setDataToViews read
        // them.
        setDataFromList();
        initializeTextViews();
        setDataToViews();

        sensorListFragmentFocus = true;

        return view;
    }
    /**
     * Gets all of the data necessary to populate the view from the local databases.
     */
    private void setDataFromList()
    {
        GetDataIntoDB getDataIntoDB = new GetDataIntoDB(getActivity());
        // Notifications and the device record are both fetched by the device ID of row 0.
        notificationsList = getDataIntoDB.getNotificationsByDeviceID(sensorDataArrayList.get(0).getDeviceID());
        device = getDataIntoDB.queryDataDeviceDeviceID(sensorDataArrayList.get(0).getDeviceID());
        // Buttons and text views are wired here, right after `device` is available, because
        // initializeTextViews dereferences it.
        initializeButtons();
        initializeTextViews();
    }


    private void retrofitDeleteSensor()
    {
        DeleteDevice deleteDevice = new DeleteDevice();
        // `deviceID` is the integer parsed from the device record in initializeTextViews.
        deleteDevice.setTblDeviceId(deviceID);
        deleteDevice.setAccountEmail(EMAIL_ACCOUNT);

        GetDataIntoDB retro = new GetDataIntoDB(getActivity());
        retro.retrofitPOSTDeleteDevice(deleteDevice);

        // The progress dialog is shown after the request is started. refreshDataAndDismiss closes
        // it on a fixed 10-second timer, regardless of when the server answers.
        startDialog(NetworkUtil.SAVING_CHANGES, NetworkUtil.PLEASE_WAIT);
        refreshDataAndDismiss();

    }

    /**
     * These are the two buttons at the bottom of the view which are used to either call a different view with the
     * ListView of notifications, or delete the selected sensor from the user's account.
     */
    private void initializeButtons()
    {
        // The back arrow lives inside the included header row, so it is looked up through that
        // layout rather than the root view.
        LinearLayout gridViewFragmentLL1 = (LinearLayout) view.findViewById(R.id.include_row);
        ImageView back_arrow = (ImageView) gridViewFragmentLL1.findViewById(R.id.imageView);

        back_arrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callbacks.gridItemClicked(NetworkUtil.REMOVE_SENSOR_DETAIL_FRAGMENT);
            }
        });

        btn_activity = (Button) view.findViewById(R.id.btn_activity);
        btn_delete_sensor = (Button) view.findViewById(R.id.btn_delete_sensor);

        btn_activity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // These static values are set before sensorItemClicked(0), so they are already in
                // place when the host swaps in the notification list.
                FROM_SENSOR_DETAIL = true;
                DEVICE_ID = sensorDataArrayList.get(0).getDeviceID();
                SENSOR_NAME = sensorDataArrayList.get(0).getSensorName();

                sensorFragmentInterface.sensorItemClicked(0);
            }
        });

        btn_delete_sensor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sensor name from row 0 is built into both the title and the question of the
                // confirmation dialog.
                String title = "Delete Sensor: "+ sensorDataArrayList.get(0).getSensorName();
                String message = " Do you want to delete sensor: "+sensorDataArrayList.get(0).getSensorName()+" from your account?";
                launchDeleteAlertBox(title, message);
            }
        });
    }

    private void deleteSensor()
    {
        GetDataIntoDB getDataIntoDB = new GetDataIntoDB(getActivity());
    }

    private void launchDeleteAlertBox(final String title, final String message)
    {
         /* Create a dialog that asks the user to confirm the deletion, with an OK and a Cancel button. */
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(getActivity(),  R.style.StackedAlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // OK is registered as the neutral button. Choosing it starts the delete request and the
        // delayed navigation.
        alertDialogBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                retrofitDeleteSensor();
            }
        });

        // Cancel has an empty handler. The dialog just closes and nothing is sent.
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });


        /* Set the view that appears when the alert box is launched. */
        AlertDialog alertDialog = alertDialogBuilder.create();

        /* Put the view on display. */
        alertDialog.show();

        /* Stack the buttons vertically. */

        try
        {
            ((LinearLayout) alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent()).setOrientation(LinearLayout.VERTICAL);
        } catch (Exception e)
        {
        }
    }

    private void initializeTextViews()
    {
        // Integer.valueOf throws NumberFormatException if the stored device ID is not a decimal
        // integer. The parsed value is kept in the `deviceID` field for the delete and change
        // requests.
        deviceID = Integer.valueOf(device.getDEVICE_ID());
        EMAIL_ACCOUNT = NetworkUtil.getEmail(getActivity());

        // Keeps the soft keyboard hidden when the screen opens. It appears only when an edit
        // dialog's field takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LinearLayout gridViewFragmentLL1 = (LinearLayout) view.findViewById(R.id.include_row);
        txtlast_activity = (TextView) gridViewFragmentLL1.findViewById(R.id.last_activity);
        txtsensor_status_row = (TextView) gridViewFragmentLL1.findViewById(R.id.sensor_status_row);
        sensor_name_row = (TextView) gridViewFragmentLL1.findViewById(R.id.sensor_name_row);
        sensor_image1 = (ImageView) gridViewFragmentLL1.findViewById(R.id.sensor_image1);
        txt_sensor_version = (TextView) gridViewFragmentLL1.findViewById(R.id.txt_sensor_version);
        txt_sensor_temp = (TextView) gridViewFragmentLL1.findViewById(R.id.txt_sensor_temp);

        txtWiFi = (TextView) gridViewFragmentLL1.findViewById(R.id.txt_wifi);
        wiFiImage = (ImageView) gridViewFragmentLL1.findViewById(R.id.img_wifi);
        txtBatteryLevel = (TextView) gridViewFragmentLL1.findViewById(R.id.txt_battery_level);
        batteryImage = (ImageView) gridViewFragmentLL1.findViewById(R.id.img_battery);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView4);
        RelativeLayout relativeLayout = (RelativeLayout) scrollView.findViewById(R.id.rl1);

        LinearLayout ll_primary_contact = (LinearLayout) relativeLayout.findViewById(R.id.ll_primary_contact);
        ll_primary_contact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sensorDetail = SensorDetail.phoneNumber;
                launchTextAlertBox(NetworkUtil.CHANGE_PHONE_NMBR_TITLE, NetworkUtil.ENTER_NEW_PHONE);
            }
        });

        TextView txt_phone_number = (TextView) ll_primary_contact.findViewById(R.id.txt_phone_number);
        // The phone number is shown through NetworkUtil.formatPhoneNumber, while the stored value
        // stays unformatted.
        txt_phone_number.setText(NetworkUtil.formatPhoneNumber(device.getPhoneNumber()));

        LinearLayout ll_water_sensor = (LinearLayout) relativeLayout.findViewById(R.id.ll_water_sensor);
        TextView txt_water_sensor1 = (TextView) ll_water_sensor.findViewById(R.id.txt_water_sensor1);
        txt_water_sensor1.setText(device.getNAME());

        ll_water_sensor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sensorDetail = SensorDetail.SensorName;
                launchTextAlertBox(NetworkUtil.CHANGE_WATER_SENSOR_NAME, NetworkUtil.ENTER_NEW_WATER_SENSOR_NAME);
            }
        });

        LinearLayout ll_auxillary_sensor = (LinearLayout) relativeLayout.findViewById(R.id.ll_auxillary_sensor);
        TextView txt_auxillary_sensor = (TextView) ll_auxillary_sensor.findViewById(R.id.txt_auxillary_sensor);
        txt_auxillary_sensor.setText(device.getNAME());

        LinearLayout ll_switch = (LinearLayout) relativeLayout.findViewById(R.id.ll_switch);
        switchText = (SwitchCompat) ll_switch.findViewById(R.id.switchText);
        switchText.setFocusable(false);
        // The text-message switch is checked before its listener is attached, so setting it up
        // does not trigger a toast.
        switchText.setChecked(true);
        switchText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String message = "Text messages can not be turned off " + isChecked;

                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                // Re-checking forces the switch back on. Turning it off fires the listener with
                // false, and setChecked(true) then fires it again with true. That second call
                // changes nothing further, so the user sees two toasts and the switch stays on.
                switchText.setChecked(true);
            }
        });

        RelativeLayout rl_switch_pn = (RelativeLayout) relativeLayout.findViewById(R.id.rl_switch_pn);
        SwitchCompat switchtext1 = (SwitchCompat) rl_switch_pn.findViewById(R.id.switchText1);
        // The starting flag comes from the stored string, and the switch state uses
        // Boolean.valueOf. That method returns true only for "true" in any letter case. Both are
        // applied before the listener exists, so loading the screen sends no request.
        DEFAULT_PN = NetworkUtil.getByteValue(device.getDO_ENABLE_PN());
        switchtext1.setChecked(Boolean.valueOf(device.getDO_ENABLE_PN()));
        switchtext1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                System.out.println("na1: checkbox checked:"+isChecked);
                sensorDetail = SensorDetail.PushNotifications;
                // Only 1 or 0 is stored, matching the test in toContentValues.
                if (isChecked)
                {
                    DEFAULT_PN = 1;
                }
                else
                {
                    DEFAULT_PN = 0;
                }

                // Each toggle sends both notification flags at once, so the current email flag is
                // re-sent unchanged alongside the new push flag.
                makeRetrofitCall();
            }
        });

        RelativeLayout rl_switch_pn1 = (RelativeLayout) relativeLayout.findViewById(R.id.rl_switch_pn1);
        SwitchCompat switchEmail = (SwitchCompat) rl_switch_pn1.findViewById(R.id.switch_email);
        // Same pattern as the push switch, but for email. This listener does not touch
        // `sensorDetail`, since the text dialog is not involved.
        DEFAULT_EMAIL= NetworkUtil.getByteValue(device.getDO_ENABLE_EMAIL());
        switchEmail.setChecked(Boolean.valueOf(device.getDO_ENABLE_EMAIL()));
        switchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    DEFAULT_EMAIL = 1;
                }
                else
                {
                    DEFAULT_EMAIL = 0;
                }

                makeRetrofitCall();
            }
        });

    }

    /**
     * Create a view to display the alert box to the user. You can enter a title, body text, a button text
     * and an icon here.
     */
    private void launchTextAlertBox(String title, String message)
    {
        // A fresh EditText is created for each dialog and stored in `input`. changePhoneNumber and
        // changeSensorName read their text from it when Save is pressed.
        input = new EditText(getActivity());
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(message);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(layoutParams);
        alert.setView(input);
        input.setLayoutParams(layoutParams);
        alert.setView(input);
        alert.setIcon(R.drawable.goose_app);
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Cancelled.
                dialog.cancel();
            }
        });

        // Save is the negative button and Cancel the neutral one. Only Save reaches the switch
        // below.
        alert.setNegativeButton("Save", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Both callers set `sensorDetail` before opening this dialog. Any other value
                // falls through with no save.
                switch (sensorDetail)
                {
                    case phoneNumber:
                        changePhoneNumber();
                        break;
                    case SensorName:
                        changeSensorName();
                        break;
                }
            }
        });

        alert.show();
    }

    private void changeSensorName()
    {
        String newName = input.getText().toString();
        // Clearing the counter lets this attempt show its own error dialog.
        onlyOnce = 0;

        // An empty entry triggers error type 2, the "can not be blank" message. Any non-empty
        // text, even spaces, is saved as the new name.
        if (TextUtils.isEmpty(newName))
        {
            inputValidation(2);
        }
        else
        {
            sensorName = newName;
            saveChanges("DeviceName", sensorName);
        }

    }

    private void changePN()
    {
        makeRetrofitCall();
    }

    /**
     * Sends an HTTP POST request and returns the response body, or "error" on failure.
     */
    private String sendPost(String urlToPost, String urlParameters)
    {
        // Returns the response lines joined without line breaks, or the literal "error" if the URL
        // cannot be built, the connection cannot be opened, or any later step throws. It blocks on
        // network I/O, so it runs from the AsyncTask's doInBackground.
        HttpURLConnection urlConnection = null;

        try
        {
            URL urlHC = new URL(urlToPost);
            urlConnection = (HttpURLConnection) urlHC.openConnection();
        }
        catch (MalformedURLException e)
        {
            NetworkUtil.debugStatement("sendPost2: " + urlToPost + "  " + urlParameters + "  " + e.getMessage());
            return "error";
        }
        catch (IOException e)
        {
            NetworkUtil.debugStatement("sendPost2IOException: " + urlToPost + "  " + urlParameters + "  " + e.getMessage());
            return "error";
        }

        try
        {
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

            // Send post request
            urlConnection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes sends only the low 8 bits of each char, so the parameters are written as
            // single-byte text.
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            int responseCode = urlConnection.getResponseCode();

            // For an HTTP error status, getInputStream throws. The catch below then turns that
            // into "error" instead of returning the server's error body.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));

            String inputLine;
            StringBuilder response = new StringBuilder();
            while ((inputLine = in.readLine()) != null)
            {
                response.append(inputLine);
            }

            in.close();
            NetworkUtil.debugStatement(" sendPdost response: " + response.toString());

            return response.toString();
        } catch (Exception e)
        {
            // Any failure while sending or reading is only logged, and the caller receives
            // "error".
            NetworkUtil.debugStatement(" SENDPOdST ERROR!!!: " + e.getMessage());
            return "error";

        } finally
        {
            // Runs on every path after the connection was opened, including the error returns.
            urlConnection.disconnect();

        }
    }

    /**
     * Build a Http post request here
     *
     */
    private void ChangeSensorSettings(ChangeDevice changeDevice)
    {
        int deviceID = changeDevice.getTblDeviceId();
        String deviceToChange = changeDevice.getDevicePhone();
        String accountEmail = changeDevice.getAccountEmail();
        String sensorName = changeDevice.getDeviceName();
        String deviceEmail = changeDevice.getDeviceEmail();
        byte status = changeDevice.getDoEnableText();

        // The phone number and name come from the loaded `device` record, not from `changeDevice`.
        // The string is stored in the `urlParameters` field because the AsyncTask reads it from
        // there.
        urlParameters = "tblDeviceId=" + deviceID + "," + "&DevicePhone=" + device.getPhoneNumber() + "," + "&accountEmail=" + accountEmail
                + "," + "&DeviceName=" + device.getNAME() + "," + "&DeviceEmail=" + deviceEmail + "," + "&DoEnableText=" + status;
        // The argument passed to execute is ignored. doInBackground posts `urlParameters` instead.
        new changeSensorSettings().execute("");
    }

    /**
     * Filled from the device record in initializeTextViews. It is 0 until then.
     */
    int deviceID = 0;
    String urlParameters ="";
    private void makeRetrofitCall()
    {
        ChangeDevice changeDevice = null;
        // The two notification bytes are the current switch flags, and the two other byte
        // arguments are always 1. The email account is passed in two positions.
        changeDevice = new ChangeDevice(deviceID,EMAIL_ACCOUNT ,sensorName, EMAIL_ACCOUNT,(byte) 1, DEFAULT_PN , DEFAULT_EMAIL, (byte) 1,phoneNumber);

        GetDataIntoDB dbUtil = new GetDataIntoDB(getActivity());
        dbUtil.retrofitPOSTChangeDevice(changeDevice);

        /* Update the local device table with the new notification settings. */
        ContentValues updateContentValues = toContentValues();
        // After the server request is started, the local device row whose deviceID matches is
        // updated with the two flags. The screen keeps showing the same state if the server call
        // later fails.
        getActivity().getContentResolver().update(DeviceContentContract.Notes.CONTENT_URI, updateContentValues, "deviceID=?", new String[]{String.valueOf(deviceID)});
        System.out.println("asdf");
    }

    /**
     * Both flags start at 1 and are replaced from the device record in initializeTextViews.
     */
    byte DEFAULT_PN = 1;
    byte DEFAULT_EMAIL = 1;
    public ContentValues toContentValues()
    {
        /* Determine if the value for the check mark should be true or false. Save this in "DoEnablePN" or "DoEnableEmail" */
        System.out.println("na1: DEFAULT_PN: "+DEFAULT_PN);
        System.out.println("na1: DEFAULT_EMAIL: "+DEFAULT_EMAIL);
        // Only the exact value 1 maps to "true". For example DEFAULT_PN = 0 stores "false" in
        // DoEnablePN.
        String notificationPN = DEFAULT_PN == 1 ? "true" : "false";
        String notificationEmail = DEFAULT_EMAIL == 1 ? "true" : "false";

        ContentValues values = new ContentValues();
        values.put("DoEnablePN", notificationPN);
        values.put("DoEnableEmail", notificationEmail);

        return values;
    }

    private void changePhoneNumber()
    {
        newPhoneNumber = input.getText().toString();
        // The entry is reduced by NetworkUtil.onlyDigits before validation, so only its result is
        // measured and saved.
        newPhoneNumber = NetworkUtil.onlyDigits(newPhoneNumber);

        onlyOnce = 0;
        // An empty entry shows the 10-digit error here. The length check below then fails too (0
        // != 10), but onlyOnce is already 1, so no second dialog appears.
        if (TextUtils.isEmpty(newPhoneNumber))
        {
            inputValidation(1);
        }

        /* Phone number should be Length 10 */
        if (newPhoneNumber.length() != 10)
        {
            // Any result other than exactly 10 characters is rejected. An 11-digit entry, for
            // example, shows the error and saves nothing.
            inputValidation(1);
        }
        else{ phoneNumber = newPhoneNumber; saveChanges("DevicePhone", phoneNumber);}


    }

    //***********************************************************
    class changeSensorSettings extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPostExecute(String result)
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Posts to the ChangeDevice endpoint under the configured server URL. onPostExecute
            // ignores the result, including "error".
            String urlToPost = NetworkUtil.getServerURL() + "/wesapi/ChangeDevice";
            return sendPost(urlToPost, urlParameters);
        }

    }


    //shows an input error message at most once per attempt
    private void inputValidation(int errorType)
    {
        // A second call in the same attempt returns early, so only the first error is shown.
        if (onlyOnce > 0)
        {
            return;
        }

        // Type 1 is the phone-length error and type 2 the blank-name error. Any other code shows
        // nothing but still counts as used.
        if (errorType == 1)
        {
            launchAlertBox("Data Entry Error:", getActivity().getString(R.string.error_must_be_10));
        }

        if (errorType == 2)
        {
            launchAlertBox("Data Entry Error:", getActivity().getString(R.string.can_not_be_blank));
        }

        onlyOnce++;
    }
    private void saveChanges(String itemID, String data)
    {
        // Order: show the progress dialog, start the post, then schedule its closing and the
        // navigation 10 seconds later.
        startDialog(NetworkUtil.SAVING_CHANGES, NetworkUtil.PLEASE_WAIT);
        retrofitPOSTCall(itemID, data);
        refreshDataAndDismiss();
    }

    /**
     * Create an alert dialog to appear to the user.
     */
    private void launchAlertBox(final String title, final String message)
    {
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(getActivity(),  R.style.StackedAlertDialogStyle );
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });

        /* Set the view that appears when the alert box is launched. */
        AlertDialog alertDialog = alertDialogBuilder.create();

        /* Put the view on display. */
        alertDialog.show();

        /* Stack the buttons vertically. */
        try
        {
            ((LinearLayout) alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent()).setOrientation(LinearLayout.VERTICAL);
        } catch (Exception e)
        {
        }


    }



    /**
     * Fills the views with the values of the most recent notification.
     */

    private void setDataToViews()
    {
        // With no notifications, only the sensor name is filled in. The activity, status, version,
        // temperature, Wi-Fi and battery views keep their layout defaults.
        if (notificationsList.size() == 0)
        {
            sensor_name_row.setText(device.getNAME());
            return;
        }

        // Only element 0 feeds the fields below. The status line is given the whole list.
        Notifications notifications = notificationsList.get(0);

        /*Last Activity*/
        String header = "<b>Last Activity:</b> ";
        // Html.fromHtml renders the label in bold, followed by the formatted date header of
        // notification 0.
        header += NetworkUtil.getFormattedDateAndTime(notifications.getDateHeader());
        txtlast_activity.setText(Html.fromHtml(header));

        sensor_name_row.setText(device.getNAME());
        // The status text is worked out from the whole notification list, while the version,
        // temperature, Wi-Fi and battery values are parsed from notification 0's message.
        txtsensor_status_row.setText(NetworkUtil.getWaterLeakStatus(notificationsList));
        txt_sensor_version.setText(NetworkUtil.getVersionNumber(notifications.getMessage()));

        String temperature = getResources().getString(R.string.random_once_a_day);
        temperature += NetworkUtil.getTemperature(notifications.getMessage());

        txt_sensor_temp.setText(temperature);
        sensor_image1.setImageResource(R.drawable.product_watersensor);

        wiFiImage.setImageResource(NetworkUtil.getWifiStrengthImage(notifications.getMessage()));
        txtWiFi.setText(NetworkUtil.getWifiStrengthText(notifications.getMessage()));

        txtBatteryLevel.setText(NetworkUtil.getBatteryStrengthText(notifications.getMessage()));
        batteryImage.setImageResource(NetworkUtil.getBatteryStrengthImage(notifications.getMessage()));
    }


    /**
     * Displays a dialog box telling the user that we are saving their changes.
     */
    public void startDialog(String title, String message)
    {
        // The dialog is kept in the `dialog` field so the delayed runnable can dismiss it. A later
        // call replaces the reference, and only the newest dialog is then dismissed.
        dialog = ProgressDialog.show(getActivity(), title, message, true);
    }

    /**
     * Posts the new value for this device to the server.
     */
    private void retrofitPOSTCall(String itemID, String data)
    {
        GetDataIntoDB dbUtil = new GetDataIntoDB(getActivity());
        // The device ID is sent as the stored string, with `itemID` naming the field ("DeviceName"
        // or "DevicePhone") and `data` its new value.
        dbUtil.retrofitPOST(device.getDEVICE_ID(), itemID, data);
    }

    /**
     * Displays the dialog box for 10 seconds then dismisses it and returns to the notifications list.
     */
    ProgressDialog dialog;
    private void refreshDataAndDismiss()
    {
        // The Handler is created on the calling thread, which is the UI thread for the dialog
        // callers. The runnable therefore runs there after 10000 ms.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                // Asks the host for position 1 first, then closes the progress dialog that
                // startDialog stored.
                sensorFragmentInterface.sensorItemClicked(1);
                dialog.dismiss();
            }
        }, 10000);
    }

    /**
     * Implemented by the host activity. The int tells it which screen to show, and this fragment
     * only ever passes 0 or 1.
     */
    interface SensorFragmentInterface
    {
        public void sensorItemClicked(int position);
    }

}
