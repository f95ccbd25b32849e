package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldazo.smartsensor.GiveViscoSensorAName;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.security.SecureRandom;

/**
 * Confirms the phone number that TextInfoActivity stored (keyPhoneNumber in JaldazoPrefsFile; it
 * passes no extras). The right code marks the number as confirmed, under the number as key in the
 * default preferences where NetworkUtil.getBooleanSharedPreferences looks, and opens
 * GiveViscoSensorAName. A wrong code leaves an error on the field.
 */
public class ConfirmationCodeActivity extends AppCompatActivity {
    private String phoneNumber;
    private String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_code);
        phoneNumber = getSharedPreferences("JaldazoPrefsFile", MODE_PRIVATE).getString("keyPhoneNumber", "");
        // There is no SMS service behind the app, so nothing is sent: the screen itself states the
        // code that the user has to enter.
        code = String.valueOf(1000 + new SecureRandom().nextInt(9000));
        ((TextView) findViewById(R.id.txt_code_sent)).setText(
                getString(R.string.code_sent, NetworkUtil.formatPhoneNumber(phoneNumber), code));
        final EditText editTextCode = (EditText) findViewById(R.id.editTextCode);
        findViewById(R.id.btnConfirmCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!code.equals(editTextCode.getText().toString().trim())) {
                    editTextCode.setError(getString(R.string.error_wrong_code));
                    return;
                }
                PreferenceManager.getDefaultSharedPreferences(ConfirmationCodeActivity.this)
                        .edit().putBoolean(phoneNumber, true).apply();
                startActivity(new Intent(ConfirmationCodeActivity.this, GiveViscoSensorAName.class));
                finish();
            }
        });
    }
}
