/*
 * Screen where the user picks a battery type before moving on to the battery connection screen.
 * Each type button writes its choice into the static NetworkUtil.ALKALINE_OR_LITHIUM and then
 * starts ConnectBattery, so the choice is already stored when that screen opens. The back button
 * only closes this screen.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.ConnectBattery;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class lithiumAlkaline extends AppCompatActivity {
    /**
     * Self-reference held as a field and used as the Intent's Context in launchConnectBattery.
     */
    lithiumAlkaline context= this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alkaline_lithium);

        Button alkaline = (Button) findViewById(R.id.btn_alkaline_battery);
        alkaline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before the launch so the next activity can read the choice as soon as it
                // starts.
                NetworkUtil.ALKALINE_OR_LITHIUM = NetworkUtil.ALKALINE;
                launchConnectBattery();
            }
        });

        Button lithium =  (Button) findViewById(R.id.btn_lithium_battery);
        lithium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NetworkUtil.ALKALINE_OR_LITHIUM = NetworkUtil.LITHIUM;
                launchConnectBattery();
            }
        });

        Button go_back = (Button) findViewById(R.id.btn_lithium_battery_go_back);
        go_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Starts ConnectBattery on top of this screen without finishing it, so pressing back there
     * returns here.
     */
    private void launchConnectBattery(){
        Intent intent= new Intent(context,ConnectBattery.class);
        startActivity(intent);
    }
}
