package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

/**
 * WaitingSpinner opens this when the sensor's network did not show up within a minute. It says so,
 * tells the user how to go on, and offers the Wi-Fi settings and another wait.
 */
public class NeedToClickAdvanced extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_to_click_advanced);
        findViewById(R.id.btn_open_wifi_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtil.launchSettings(NeedToClickAdvanced.this);
            }
        });
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NeedToClickAdvanced.this, WaitingSpinner.class));
                finish();
            }
        });
    }
}
