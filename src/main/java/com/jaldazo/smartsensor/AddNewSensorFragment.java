/*
 * Lets the user choose a Wi-Fi network and enter its password before moving on to the next setup
 * screen. On creation the SSID list is filled once from NetworkUtil scan results, keeping only
 * networks at or below 5000 MHz that isNetWorkJaldazo does not match. Tapping a row stores its
 * text in selection and clears the password box. Continue checks that a network was chosen and
 * validates the trimmed password, asking the user to confirm if validation fails.
 * launchTextInfoActivity saves the choice to shared preferences and starts TextInfoActivity.
 */
package com.jaldazo.smartsensor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.SecurityType;

import java.util.ArrayList;
import java.util.List;

public class AddNewSensorFragment extends AppCompatActivity {

    private SharedPreferences settings;
    private static final String PREFS_NAME = "JaldazoPrefsFile";

    ListView list;
    Button btnContinue;
    EditText editTextPassword;

    // List
    List<String> wifiListAryList;
    ArrayAdapter<String> arrayAdapter;

    String selection;
    String password;

    Button btnGoBack;

    AddNewSensorFragment addNewSensorFragment = this;


    /**
     * Hides the soft keyboard on every touch while any view has focus, then passes the event on
     * unchanged, so touches still reach their targets.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        setContentView(R.layout.add_new_sensor);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        list = (ListView) findViewById(R.id.ssid_listView);
        btnContinue = (Button) findViewById(R.id.btnContinueAddNewSensor);
        btnGoBack = (Button) findViewById(R.id.btnGoBack);
        editTextPassword = (EditText) findViewById(R.id.textWifiPasswordAddNewSensor);

        // The keyboard stays hidden on entry because of the soft input mode set above, even though
        // the password field takes focus.
        editTextPassword.requestFocus();


        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Continue button listener
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // selection stays null until a list row is tapped, so until then Continue only
                // shows a toast.
                if (selection == null || selection.length() < 1) {
                    Toast.makeText(addNewSensorFragment, addNewSensorFragment.getResources().getString(R.string.choose_network), Toast.LENGTH_LONG).show();
                } else {
                    password = String.valueOf(editTextPassword.getText()).trim();
                    // Only a password that NetworkUtil.passwordValidation rejects leads to the
                    // confirm dialog. The field keeps what was typed, and only its trimmed copy is
                    // kept in password.
                    boolean passwordGood = NetworkUtil.passwordValidation(addNewSensorFragment, password);

                    if (passwordGood) {
                        launchTextInfoActivity();
                    } else {
                        new AlertDialog.Builder(addNewSensorFragment)
                                .setMessage("You did not enter an password, is this correct?")
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
            }
        });


        // List
        wifiListAryList = new ArrayList<>();
        // The adapter wraps wifiListAryList directly, so code adds to that list and then calls
        // notifyDataSetChanged for the ListView to show the change.
        arrayAdapter = new ArrayAdapter<>(this, R.layout.textcenter, R.id.textItem, wifiListAryList);

        // set adapter
        list.setAdapter(arrayAdapter);


        loadListView();


        // Listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {

                /* get selected items */

                LinearLayout lin_item = (LinearLayout) view;
                // Reads the SSID from the row's own TextView, so selection holds exactly the text
                // shown rather than a value looked up by position.
                TextView items = (TextView) lin_item.findViewById(R.id.textItem);

                selection = items.getText().toString();

                // Clearing the field on every new pick keeps a password typed for one network from
                // being sent with another.
                editTextPassword.setText("");

            }

        });

    }


    /**
     * Shared by both dialog buttons: Yes proceeds with the kept password, and No just closes the
     * dialog and leaves the screen as it was.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    launchTextInfoActivity();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    private void launchTextInfoActivity() {
        // On an emulator the network and password are not saved, but the next screen is still
        // launched.
        if (!NetworkUtil.isEmulator()) {
            SecurityType securityType = NetworkUtil.ssidSecurityChecker(addNewSensorFragment, selection);
            // selection is passed as both the second and third argument, and the security type
            // found for that SSID is stored as its int value.
            NetworkUtil.setSharedPrefs(addNewSensorFragment, selection, selection, password, SecurityType.getIntValue(securityType));
        }
        Intent siLaunch_TextInfoActivity = new Intent(addNewSensorFragment, TextInfoActivity.class);
        // Extras carry the step label from R.string.step3 and a true "step4" flag for the next
        // screen.
        siLaunch_TextInfoActivity.putExtra("step", addNewSensorFragment.getResources().getString(R.string.step3));
        siLaunch_TextInfoActivity.putExtra("step4", true);
        startActivity(siLaunch_TextInfoActivity);
    }

    private void loadListView() {

        //get list of wifis already on the phone
        final List<ScanResult> scanWifiList = NetworkUtil.getWifiScanResults(true, addNewSensorFragment);

        // The frequency is in MHz, so 2437 is kept and 5180 is skipped. Networks matched by
        // isNetWorkJaldazo are left out as well. i is reset for every result.
        for (ScanResult scanResult : scanWifiList) {
            int i = 0;
            // 5 GHz networks are skipped
            if (scanResult.frequency >5000){
                i = 1;
            }

            if (!(NetworkUtil.isNetWorkJaldazo(scanResult.SSID)) && (i == 0)) {
                wifiListAryList.add(scanResult.SSID);
            }
        }
        //notify changes to the list
        arrayAdapter.notifyDataSetChanged();

    }


    // Broadcaster
    private Runnable runnableDelayRestartWifiScan = new Runnable() {
        @Override
        public void run() {

            // The receiver is registered before the scan starts, so a SCAN_RESULTS broadcast sent
            // right after startScan is not missed.
            addNewSensorFragment.registerReceiver(receiverWifiScanComplete, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
            NetworkUtil.startScan(addNewSensorFragment);

        }
    };

    ProgressDialog progressDialog;
    //REGISTERED RECEIVER
    private BroadcastReceiver receiverWifiScanComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //make sure to unregister so it won't be called again
                context.unregisterReceiver(receiverWifiScanComplete);
            } catch (Exception ee) {
                //swallow this if or incase receiver is not registered
            }
            List<ScanResult> listScanNewSensor = NetworkUtil.getWifiScanResults(true, context);

            // re-render the list
            for (ScanResult scanResult : listScanNewSensor) {
                // Every SSID is appended without the frequency or isNetWorkJaldazo filter used in
                // loadListView, and the list is not cleared first, so names already shown appear
                // again.
                wifiListAryList.add(scanResult.SSID);
            }

            arrayAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    };

}
