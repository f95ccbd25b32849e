/*
 * An activity for the first setup step. It shows the SSID of the current Wi-Fi network as
 * read-only text and asks for that network's password. The confirm button stores the password in
 * WiFI_PASSWORD, saves the SSID, the trimmed password and the detected security type through
 * NetworkUtil, and moves on to NewPassword. The other button opens AddNewSensorFragment.
 * initializeScreen runs from onCreate and, on Lollipop or newer, again from every onPostResume, so
 * the SSID is re-read each time the user comes back. On those versions a 5 GHz network also
 * triggers a dialog that sends the user to settings and marks the password field to be cleared.
 */
package com.jaldazo.smartsensor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldazo.smartsensor.bigGooseUI.NewPassword;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.SecurityType;

public class SelectWifiFragment extends AppCompatActivity {
    public static final String CONNECTED_WIFI_NETWORK = "connected_wifi_network";
    /**
     * A static field, so the last entered password outlives this instance and can be read by other
     * classes until it is overwritten.
     */
    public static String WiFI_PASSWORD = "";
    Button btnCorrectWifi;
    Button btnChooseDifferentWifi;
    EditText txtWifiName;
    EditText txtWifiPassword;
    private final SelectWifiFragment selectWifiFragment = this;
    private SharedPreferences settings;
    private String connectedWiFi = "";
    /**
     * Set when the 5 GHz dialog sends the user to settings, and used up by the next
     * initializeScreen, which empties the password field and resets the flag.
     */
    private boolean clearPassword = false;
    /**
     * Used by the empty-password prompt: Yes continues to NewPassword anyway, and No closes the
     * prompt and leaves the user on this screen.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    launchNewPasswordActivity();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };
    @Override
    protected void onPostResume() {
        super.onPostResume();
        NetworkUtil.debugStatement("na1: mobileDataOn:"+NetworkUtil.checkIfMobileDataEnabled(selectWifiFragment));

        // Below Lollipop this returns before both the 5 GHz check and initializeScreen, so on
        // those versions the screen is only set up once, in onCreate.
        if(!NetworkUtil.LolipopOrNewer()) return;

        if (NetworkUtil.is5GHz(selectWifiFragment)) {
            NetworkUtil.debugStatement("5ghz network detected!!!");
            // The dialog is modal but does not block, so initializeScreen below still runs
            // immediately behind it.
            AlertDialog alertDialog = new AlertDialog.Builder(selectWifiFragment)
                    .setTitle(selectWifiFragment.getResources().getString(R.string.ghz5title))
                    .setCancelable(false)
                    .setMessage(selectWifiFragment.getResources().getString(R.string.ghz5_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkUtil.launchSettings(selectWifiFragment);
                            // When the user comes back from settings, onPostResume runs again and
                            // initializeScreen sees this flag and clears the old password.
                            clearPassword = true;
                        }
                    }).setIcon(android.R.drawable.ic_delete)
                    .show();
        }
        initializeScreen();
    }

    private void initializeScreen() {
        // Resets the stored not-found flag every time the screen is set up.
        NetworkUtil.setSharedPrefJaldazoNotFound(selectWifiFragment, false);
        settings = getSharedPreferences("JaldazoPrefsFile", MODE_PRIVATE);
        String wifiPass1;
        wifiPass1 = settings.getString("keyWifiPassword", "");
        txtWifiName = (EditText) findViewById(R.id.txtStep1WiFiName1);
        txtWifiPassword = (EditText) findViewById(R.id.textWifiPassword);
        // A password typed for the previous network is dropped only after the 5 GHz redirect.
        // Otherwise the field keeps its content.
        if (clearPassword) {
            txtWifiPassword.setText("");
            clearPassword = false;
        } else {
            wifiPass1.equals("0l");
        }

        txtWifiPassword.requestFocus();

        btnCorrectWifi = (Button) findViewById(R.id.btnCorrectWifi);
        btnChooseDifferentWifi = (Button) findViewById(R.id.btnChooseDiffernetWifi);
        connectedWiFi = NetworkUtil.getConnectedSSID(selectWifiFragment);
        txtWifiName.setText(connectedWiFi);
        // A null KeyListener stops typing but still lets the SSID be displayed and set from code.
        txtWifiName.setKeyListener(null);
        // The connected SSID is placed into the step1_message format string.
        String stMessage = String.format(getResources().getString(R.string.step1_message), connectedWiFi);
        TextView txtStep1Message = (TextView) findViewById(R.id.textView_message);
        Button btBack = (Button) findViewById(R.id.btGoBacktoSensors);


        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void  onClick(View v) {
                finish();

            }
        });
        txtStep1Message.setText(stMessage);

        btnCorrectWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Save the settings for the SmartSensor
                WiFI_PASSWORD = String.valueOf(txtWifiPassword.getText());

                String currentSSID = connectedWiFi;
                // On an emulator the security lookup and the save are skipped, but the password
                // check and navigation below still run.
                if (!NetworkUtil.isEmulator()) {

                    SecurityType securityType = NetworkUtil.ssidSecurityChecker(selectWifiFragment, currentSSID);
                    NetworkUtil.setSharedPrefs(selectWifiFragment, currentSSID, currentSSID, WiFI_PASSWORD.trim(), SecurityType.getIntValue(securityType));
                }
                // If passwordValidation rejects the input, the user must confirm before
                // continuing. Either path can end in NewPassword.
                if (NetworkUtil.passwordValidation(selectWifiFragment, String.valueOf(txtWifiPassword.getText()))) {
                    launchNewPasswordActivity();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(selectWifiFragment);
                    builder.setMessage("You did not enter a password, is this correct?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }
        });
        btnChooseDifferentWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent theIntent = new Intent(selectWifiFragment, AddNewSensorFragment.class);
                // Both destinations receive the same step2 label as the step extra.
                theIntent.putExtra("step", selectWifiFragment.getResources().getString(R.string.step2));
                startActivity(theIntent);
            }
        });


    }

    public void readDisplayMetrics(){

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        int realHeight = outMetrics.heightPixels;
        int realWidth = outMetrics.widthPixels;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch hides the soft keyboard while a view has focus, then dispatches the event as
        // normal.
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        return super.dispatchTouchEvent(event);
    }// end of method

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.select_wifi);
        // On Lollipop or newer, onPostResume calls initializeScreen again right after this first
        // call, which rebinds the same views and listeners.
        initializeScreen();
    }

    /**
     * Shared by the confirm button and the Yes answer of the empty-password prompt.
     */
    private void launchNewPasswordActivity() {
        Intent theIntent = new Intent(selectWifiFragment, NewPassword.class);
        theIntent.putExtra("step", selectWifiFragment.getResources().getString(R.string.step2));
        startActivity(theIntent);
    }
}
