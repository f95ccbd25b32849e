package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.TextInfoActivity;
import com.jaldazo.smartsensor.utils.NetworkUtil;

/**
 * Takes the account email, keeps it as cur_email and goes on to the terms. An empty or malformed
 * email leaves an error on the field and stays here.
 */
public class GetEmail extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_email);
        final EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        findViewById(R.id.btnEmailContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editTextEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    editTextEmail.setError(getString(R.string.error_field_required));
                } else if (!TextInfoActivity.isValidEmail(email)) {
                    editTextEmail.setError(getString(R.string.error_invalid_email));
                } else {
                    // Same value-then-key order as TermsAndConditionActivity.
                    NetworkUtil.storeEmailPasswordSharedPref(GetEmail.this, email, NetworkUtil.CUR_EMAIL);
                    startActivity(new Intent(GetEmail.this, TermsAndConditionActivity.class));
                    finish();
                }
            }
        });
    }
}
