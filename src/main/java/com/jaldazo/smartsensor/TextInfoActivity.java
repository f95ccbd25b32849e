/*
 * Collects a 10-digit phone number and a carrier for text alerts, saves them, and picks the next
 * screen. onCreate loads the saved carrier and number, shows the number through
 * NetworkUtil.formatPhoneNumber with a PhoneNumberTextWatcher attached, and wires the buttons. It
 * sets up the carrier spinner last, and the spinner's listener keeps carrierName current. The
 * continue button checks the number, writes carrier, email and number to preferences, and then
 * opens GiveViscoSensorAName or ConfirmationCodeActivity depending on
 * NetworkUtil.getBooleanSharedPreferences for that number. Any touch hides the soft keyboard.
 */
package com.jaldazo.smartsensor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jaldazo.smartsensor.bigGooseUI.ConfirmationCodeActivity;
import com.jaldazo.smartsensor.bigGooseUI.PhoneNumberTextWatcher;
import com.jaldazo.smartsensor.utils.NetworkUtil;
import com.jaldazo.smartsensor.utils.SStringBuilder;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class TextInfoActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Request code that onRequestPermissionsResult matches to find the location request's answer.
     */
    private static final int REQUEST_FINE_LOCATION = 0;
    private String phoneNumber;
    private String carrierName;
    private String carrierEmail;
    private SharedPreferences settings;
    private static final String PREFS_NAME = "JaldazoPrefsFile";
    private EditText editTextPhoneNumber10;
    private EditText editTextCarrierEmail;
    private Button btnGoBack;
    private Button goWifiInfo;
    private AutoCompleteTextView spinnerCarrier;
    private LinkedHashMap<String, String> carrierEmailMap;
    private int spinnerPosition;
    private TextInfoActivity textInfoActivity = this;
    private int switchWifi = 0;
    private TextInfoActivity myActivity;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        return super.dispatchTouchEvent(event);
    }// end of method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_info);

        myActivity = this;

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        editTextPhoneNumber10 = (EditText) findViewById(R.id.editTextPhoneNumber10);


        // Select is the fallback when nothing is saved; setUpCarrierSpinner looks this name up in
        // the carrier list.
        carrierName = settings.getString("keyCarrierName", "Select");
        carrierEmail = settings.getString("keyCarrierEmail", "");
        phoneNumber = settings.getString("keyPhoneNumber", "");

        // The loaded email is replaced by this fixed value, and it is this value that the continue
        // button writes back under keyCarrierEmail.
        carrierEmail = "android@android.com";
        String formattedOut = NetworkUtil.formatPhoneNumber(phoneNumber);
        editTextPhoneNumber10.setText(formattedOut);
        editTextPhoneNumber10.addTextChangedListener(new PhoneNumberTextWatcher(editTextPhoneNumber10));

        btnGoBack = (Button) findViewById(R.id.btnGoBack_text_info);

        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        goWifiInfo = (Button) findViewById(R.id.buttonGoWifiInfo);

        goWifiInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field shows formatted text, so it is reduced with onlyDigits first. The
                // length check counts what onlyDigits returns, and that same string is what gets
                // saved.
                phoneNumber = editTextPhoneNumber10.getText().toString();

                phoneNumber = NetworkUtil.onlyDigits(phoneNumber);

                boolean cancel = false;
                View focusView = null;

                // Check for a valid phone number.
                if (TextUtils.isEmpty(phoneNumber)) {
                    editTextPhoneNumber10.setError(SStringBuilder.Build(getString(R.string.error_field_required)));
                    focusView = editTextPhoneNumber10;
                    cancel = true;
                }
                // The !cancel guard keeps the required-field error from being replaced when the
                // field is empty.
                if (!cancel && phoneNumber.length() != 10) {
                    editTextPhoneNumber10.setError(getString(R.string.error_must_be_10));
                    focusView = editTextPhoneNumber10;
                    cancel = true;
                }


                // An empty carrier or the first spinner entry falls back to "OTHER". keys is
                // loaded by setUpCarrierSpinner at the end of onCreate, before any click can reach this.
                if (carrierName.length() < 1 || carrierName.equals(keys[0])) {
                    carrierName = "OTHER";
                }

                if (!cancel) {
                    TextUtils.isEmpty(carrierEmail);
                }

                if (!cancel) {
                    isValidEmail("");
                }


                // focusView is never null here when cancel is true, because each branch that sets
                // cancel also sets focusView.
                if (cancel) {
                    // There was an error; focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("keyCarrierName", carrierName);
                    editor.putString("keyCarrierEmail", carrierEmail);
                    editor.putString("keyPhoneNumber", phoneNumber);
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so the next activity reads the new values.
                    editor.apply();
                    // The stored boolean for this phone number decides whether the
                    // confirmation-code step is skipped.
                    Intent theIntent =
                            NetworkUtil.getBooleanSharedPreferences(myActivity, phoneNumber)
                            ? new Intent(myActivity, GiveViscoSensorAName.class)
                            : new Intent(myActivity, ConfirmationCodeActivity.class);
                    startActivity(theIntent);
                }
            }
        });
        setUpCarrierSpinner();
    }

    private void setUpCarrierSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerCarrier);
        // keys stays null until this runs. The continue button's carrier check depends on it,
        // which is why this call comes last in onCreate.
        keys = getResources().getStringArray(R.array.carriers);
        SimpleSpinnerArrayAdapter adapter = new SimpleSpinnerArrayAdapter(this, keys);
        spinner.setAdapter(adapter);
        // Shows the saved carrier, so the selection reported on layout does not overwrite it.
        spinner.setSelection(Math.max(0, Arrays.asList(keys).indexOf(carrierName)));
        // carrierName is updated through this listener, from the adapter's item string. The
        // activity's own onItemSelected is not the listener attached to this spinner.
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

    }

    String[] keys;

    /**
     * Shows a one-button dialog whose OK only dismisses it.
     */
    private void showAlertBox(String title, String message) {
        AlertDialog myAlertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        myAlertDialog.show();
    }

    /**
     * Returns true below Android M, where location is granted at install, or when fine location is
     * already granted. Otherwise it returns false, and the request is either made at once or
     * attached to the OK action of a rationale Snackbar.
     */
    private boolean mayRequestLocation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.location_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
                        }
                    });
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        }
        return false;
    }

    /**
     * Callback received when a permissions request has been completed.
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                // An empty grantResults array, as when the request is interrupted, is treated like
                // a denial and disables the continue button.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goWifiInfo.setEnabled(true);
                } else {
                    goWifiInfo.setEnabled(false);
                }
        }
    }

    /**
     * Returns false for null or empty input; otherwise the whole text must match
     * Patterns.EMAIL_ADDRESS, not just part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        carrierName = (String) ((TextView) view).getText();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            carrierName = parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

    /**
     * Uses spinner_cell for both the closed spinner and its dropdown rows; getDropDownView only
     * delegates to ArrayAdapter.
     */
    public class SimpleSpinnerArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
        public SimpleSpinnerArrayAdapter(Context context, String[] carrierNames) {
            super(context, R.layout.spinner_cell, carrierNames);
            /*Custom layout, must be a TextView */
            setDropDownViewResource(R.layout.spinner_cell);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }


}// end of class
