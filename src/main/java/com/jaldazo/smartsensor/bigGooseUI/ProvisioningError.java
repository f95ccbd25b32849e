/*
 * Shows the error layout with one button that returns the user to the drawer activity.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jaldazo.smartsensor.R;

/**
 * Shown after three failed provisioning tries: the provisioning_error text and a way back to the
 * navigation drawer.
 */
public class ProvisioningError extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provisioning_error);
        findViewById(R.id.btn_provisioning_error_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProvisioningError.this, NavigationDrawerActivity.class);
                // CLEAR_TOP finishes the activities above an existing drawer instance in the task,
                // so the failed provisioning screens are dropped rather than left on the back
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // This screen is also finished when no drawer instance was on the stack for
                // CLEAR_TOP to clear above.
                finish();
            }
        });
    }
}
