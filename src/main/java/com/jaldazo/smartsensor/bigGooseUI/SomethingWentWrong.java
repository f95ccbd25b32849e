/*
 * Shows the something_wrong layout and opens the system settings through NetworkUtil when its
 * button is tapped. When NetworkUtil reports mobile data as enabled, the no-Wi-Fi text is replaced
 * with its mobile-data variant.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class SomethingWentWrong extends AppCompatActivity {
    /**
     * Self reference so the anonymous click listener can pass the activity, because inside the
     * listener this refers to the listener.
     */
    SomethingWentWrong somethingWentWrong = this;
    String newString = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.something_wrong);

        Bundle extras = getIntent().getExtras();

        TextView txt_no_wifi_network = (TextView) findViewById(R.id.txt_no_wifi_network);
        TextView txt_re_enter_password = (TextView) findViewById(R.id.txt_re_enter_password);
        TextView txt_update_OS = (TextView) findViewById(R.id.txt_update_os);
        Button btn_launch_settings = (Button) findViewById(R.id.launc_settings);


        // Only this one message changes; otherwise the layout's default text stays.
        if (NetworkUtil.checkIfMobileDataEnabled(somethingWentWrong)) {
            txt_no_wifi_network.setText(getResources().getString(R.string.no_wifi_network_data));

        }
        btn_launch_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NetworkUtil.launchSettings(somethingWentWrong);
            }
        });

    }



}
