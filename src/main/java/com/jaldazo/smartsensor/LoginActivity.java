/*
 * Checks the typed email and password, stores both through NetworkUtil and hands over to the
 * device list. logOff reuses the same store with empty strings, so signing off and signing in
 * write the same two keys.
 */
package com.jaldazo.smartsensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jaldazo.smartsensor.utils.NetworkUtil;

/**
 * Sign-in of the older screens: keeps the email and password as "cur_email"/"cur_pswd" (the
 * preferences that DeviceShowActivity reads), then opens DeviceShowActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // The email is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        // The email is checked first, and the password only once the email passes, so at most one
        // field shows an error at a time.
        if (!TextInfoActivity.isValidEmail(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            mEmailView.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            keep(this, email, password);
            startActivity(new Intent(this, DeviceShowActivity.class));
            // Finishing drops the sign-in screen from the back stack, so Back from the device list
            // does not return here.
            finish();
        }
    }

    /**
     * The email and the password are written by two separate edits, each saved with its own apply.
     */
    private static void keep(Activity activity, String email, String password) {
        NetworkUtil.storeEmailPasswordSharedPref(activity, email, NetworkUtil.CUR_EMAIL);
        NetworkUtil.storeEmailPasswordSharedPref(activity, password, NetworkUtil.CUR_PSWD);
    }

    /** Forgets the signed-in account and opens this screen. */
    static void logOff(Activity activity) {
        // Blank strings rather than removal: getEmail then returns "", the same as for an account
        // that was never kept.
        keep(activity, "", "");
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
