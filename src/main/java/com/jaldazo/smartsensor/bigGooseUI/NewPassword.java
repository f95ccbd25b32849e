/*
 * Shows the connected WiFi network name and the password held in SelectWifiFragment.WiFI_PASSWORD
 * so the user can check them. Next opens TextInfoActivity with the step-two label, and the go-back
 * button finishes this activity.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.SelectWifiFragment;
import com.jaldazo.smartsensor.TextInfoActivity;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class NewPassword extends AppCompatActivity {

    /**
     * A reference to this activity, used as the Context for the SSID lookup, resources and the
     * intent.
     */
    NewPassword newPassword = this;
    private String getSSIDText() {
        // Builds the text from a "WiFi: " prefix followed by the SSID that NetworkUtil reports for
        // the current connection.
        return "WiFi: " + NetworkUtil.getConnectedSSID(this.newPassword);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_password);
        ((TextView) this.findViewById(R.id.txt_wifi_check)).setText(getSSIDText());
        ((TextView) this.findViewById(R.id.text_verify_password)).setText(SelectWifiFragment.WiFI_PASSWORD);
        ((Button) this.findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchTextInfoActivity();
            }
        });
        ((Button) this.findViewById(R.id.btn_go_back_to_wifi)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing returns to whichever activity started this one.
                NewPassword.this.finish();
            }
        });
    }
    private void launchTextInfoActivity() {
        Intent textInfoIntent = new Intent(this.newPassword, TextInfoActivity.class);
        // The "step" extra carries the text of the step2 string resource, not its resource ID.
        textInfoIntent.putExtra("step", this.newPassword.getResources().getString(R.string.step2));
        this.startActivity(textInfoIntent);
    }
}
