/*
 * Setup screen where the user names a sensor before setup continues. A non-empty name is saved in
 * the "JaldazoPrefsFile" preferences under "keyDeviceName", and then the lithiumAlkaline screen is
 * started; a blank name only shows an alert. The back button finishes this screen, and any touch
 * hides the soft keyboard.
 */
package com.jaldazo.smartsensor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jaldazo.smartsensor.bigGooseUI.lithiumAlkaline;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class GiveViscoSensorAName extends AppCompatActivity {

    /**
     * Holds this activity so that the anonymous click listeners can pass it as the Context for the
     * Intent and the alert.
     */
    GiveViscoSensorAName giveViscoSensorAName = this;
    EditText editTextDeviceName;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch while a view has focus hides the keyboard. The event is still dispatched
        // afterwards, so the touch reaches its view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(event);
    }


    /**
     * On create activity event
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensor_name);


        //
        // Back button closes this screen
        //
        final Button btnGoBackHome = (Button) findViewById(R.id.btnGoBack_sensor_name);
        editTextDeviceName = (EditText)findViewById(R.id.editTextDeviceName);


        btnGoBackHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        //
        // Save device name in preferences and go  on to next activities
        //
        final Button btnNext = (Button) findViewById(R.id.btnNext_sensor_name);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String editDeviceName = String.valueOf(editTextDeviceName.getText());

                // Only the empty string is rejected; a name of spaces, such as " ", passes.
                if (editDeviceName.length() > 0){
                    // The saved name is used by the following setup screens
                    SharedPreferences sharedPref = getSharedPreferences("JaldazoPrefsFile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("keyDeviceName", editDeviceName);
                    // commit writes before returning, so the name is stored by the time the next
                    // screen starts and reads it.
                    editor.commit();

                    Intent intent = new Intent(giveViscoSensorAName, lithiumAlkaline.class);
                    // This screen is not finished, so going back from the next screen returns
                    // here.
                    startActivity(intent);
                }else{
                    NetworkUtil.simpleAlertBox(giveViscoSensorAName,"","Sensor name can not be blank",android.R.drawable.ic_dialog_alert);
                }
            }
        });

    }
}
