/*
 * Guides the user through powering the sensor and hands off to NewDeviceDetectActivity for
 * provisioning. onCreate sets the static NetworkUtil.JALDAZO_NETWORK_NOT_FOUND to true and wires
 * three buttons. Next asks whether the sensor lights were seen, and only Yes starts provisioning.
 * The second button swaps in reset instructions, and back finishes the screen. Every onResume,
 * including the first one after onCreate and each return from provisioning, first shows a one-time
 * alert if the shared-preferences flag says the network was not found. It then shows the reset
 * instructions and a dialog while NetworkUtil.PROVISIONING_TRIES is above zero.
 */
package com.jaldazo.smartsensor.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.smartsensor.NewDeviceDetectActivity;
import com.jaldazo.smartsensor.R;

public class ConnectBattery  extends AppCompatActivity {
    /**
     * Self-reference used as the Context inside the anonymous listeners, where "this" would name
     * the listener.
     */
    ConnectBattery connectBattery=this;
    TextView textView;
    ImageView imageView;
    /**
     * Empty until onCreate loads the question text from resources; the Next button's dialog reads
     * it.
     */
    String didUSeeFlash= "";
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }
        return super.dispatchTouchEvent( ev );
    }
    @Override
    protected void onResume() {
       super.onResume();

        // The file name must match the one the flag is written to.
        SharedPreferences prefs = getSharedPreferences("JaldazoPrefsFile", MODE_PRIVATE);

        // A missing key reads as false, so nothing is shown until the flag has been written as
        // true.
        boolean jaldazoNotFound = prefs.getBoolean(NetworkUtil.JALDAZO_NOT_FOUND, false);

        if (jaldazoNotFound) {
            // The flag is cleared before the alert appears, so later resumes do not repeat the
            // alert unless the flag is set again.
            NetworkUtil.setSharedPrefJaldazoNotFound(connectBattery, false);
            String title = connectBattery.getResources().getString(R.string.no_jaldazo_network);
            String message = connectBattery.getResources().getString(R.string.no_jaldazo_network_message);
            NetworkUtil.simpleAlertBox(connectBattery, message, title, R.drawable.nowifi);
        }

        // Runs on every resume, so the reset dialog reappears each time the screen returns while
        // PROVISIONING_TRIES stays above zero.
        checkIfProvisioningFailReturn();

    }

    /**
     * Starts provisioning on top of this screen. Returning from it resumes this screen and re-runs
     * the onResume checks.
     */
    private void proceedToProvisioning(){
        Intent intent= new Intent(connectBattery,NewDeviceDetectActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.connect_battery);
        textView= (TextView) findViewById(R.id.select_wifi_step);
        imageView = (ImageView)findViewById(R.id.imageView1);

        Button btnNextToProvisioning= (Button) findViewById(R.id.btnNextToProvisioning);
        // Static flag shared through NetworkUtil, set to true each time this screen is created.
        NetworkUtil.JALDAZO_NETWORK_NOT_FOUND= true;
        // Loaded here rather than in the field initializer, because resources are not available
        // before the activity is attached.
        didUSeeFlash=getResources().getString(R.string.sensor_lights);

        btnNextToProvisioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(connectBattery);
                alertDialogBuilder.setMessage(didUSeeFlash);
                alertDialogBuilder.setCancelable(true);
                // Only Yes proceeds. Cancelling after startActivity is fine, because startActivity
                // only queues the launch and the dialog closes as this screen is covered.
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                proceedToProvisioning();
                                dialog.cancel();
                            }
                        });
                // No, back or a tap outside (the dialog is cancelable) all just close the dialog
                // and leave the user on this screen.
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

                AlertDialog alert11 = alertDialogBuilder.create();
                alert11.show();
            }
        });

        Button btnDidNothearbeeps= (Button) findViewById(R.id.btnDidNothearbeeps);
        btnDidNothearbeeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps the instruction text and image; unlike the resume path, no dialog is
                // shown.
                showRestMessage();
            }
        });

        Button btnGoBackFromBattery= (Button) findViewById(R.id.btnGoBackFromBattery);
        btnGoBackFromBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * When a provisioning attempt has been counted, switches to the reset instructions and
     * explains them in a dialog. A count of zero or below does nothing.
     */
    private void checkIfProvisioningFailReturn() {
        if(NetworkUtil.PROVISIONING_TRIES > 0) {
            showRestMessage();

            // The Material alert theme exists from API 21 (LOLLIPOP); older devices get the
            // default dialog theme.
            AlertDialog.Builder builder = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ?
                    new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    : new AlertDialog.Builder(this);
            builder.setTitle("Next Step:")
                    .setMessage("You will need to press the reset button. Please click OK and follow the instructions.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Replaces the step text and image with the reset step; calling it again changes nothing
     * further.
     */
    private void showRestMessage(){
        textView.setText(getResources().getString(R.string.reset_message));
        imageView.setImageResource(R.drawable.press_here);
    }

}
