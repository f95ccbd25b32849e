/*
 * Shows the terms screen: onCreate opens a one-button notice dialog, wires the log-off and accept
 * buttons, then fills the terms text from the terms.txt asset rendered as HTML. Log off clears the
 * stored email and password and returns to introActivity. Accept clears the local database, starts
 * a new load through GetDataIntoDB and, after a two-second delay, records acceptance and opens
 * NavigationDrawerActivity.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;

public class TermsAndConditionActivity extends AppCompatActivity {

    Button btn_accept_terms;
    /**
     * Self reference for use inside the anonymous listeners, where this refers to the listener.
     */
    TermsAndConditionActivity termsAndConditionActivity = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions);

        // The dialog is shown without blocking, so the rest of onCreate runs while it is open.
        showTermsDialog();

        initilizeButtons();
        initializeTextTerms();

    }

    private void initializeTextTerms() {

        LinearLayout first = (LinearLayout)findViewById(R.id.ll_terms1);
        TextView txt_terms = (TextView) first.findViewById(R.id.txt_terms);
        // Placeholder text, replaced below by the asset content, or by empty text if reading
        // fails.
        txt_terms.setText("it worked");


        // terms are read from the assets as HTML
        String html = "";
        try {
            AssetManager am = getAssets();
            InputStream is = am.open("terms.txt");
            // Reads the whole asset into one buffer sized by available(), and new String decodes
            // it with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            html = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        txt_terms.setText(Html.fromHtml(html));

    }

    private void initilizeButtons() {
        Button btn_log_off_terms = (Button) findViewById(R.id.btn_log_off_terms);
        btn_log_off_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the saved email and password with empty strings before returning to
                // the intro screen, and finish removes this screen from the back stack.
                NetworkUtil.storeEmailPasswordSharedPref(termsAndConditionActivity, "", NetworkUtil.CUR_EMAIL);
                NetworkUtil.storeEmailPasswordSharedPref(termsAndConditionActivity, "", NetworkUtil.CUR_PSWD);
                Intent intent = new Intent(termsAndConditionActivity, introActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btn_accept_terms = (Button) findViewById(R.id.btn_accept_terms);
        btn_accept_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDataIntoDB allData = new GetDataIntoDB(termsAndConditionActivity);
                // Existing rows are deleted before retrofitCall starts loading new ones.
                allData.deleteAllData();
                allData.retrofitCall();
                btn_accept_terms.setText("Loading...");
                // A second tap while loading would delete and open everything again.
                btn_accept_terms.setEnabled(false);
                // A fixed 2000 ms delay gives the load time to run; navigation waits on no
                // completion signal from retrofitCall.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Back or log off within the delay has already left this screen.
                        if (!isFinishing())
                            goToNavigationScreen();

                    }
                }, 2000);
            }
        });
    }

    private void goToNavigationScreen() {
        // Saves TERMS_AND_CONDITIONS_ACCEPTED under the TERMS_AND_CONDITIONS key, then replaces
        // this screen with the navigation screen.
        NetworkUtil.storeEmailPasswordSharedPref(termsAndConditionActivity, NetworkUtil.TERMS_AND_CONDITIONS_ACCEPTED, NetworkUtil.TERMS_AND_CONDITIONS);
        Intent intent = new Intent(termsAndConditionActivity, NavigationDrawerActivity.class);
        startActivity(intent);
        finish();
    }

    public void showTermsDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        final View dialogView = factory.inflate(R.layout.terms_and_condition_alertbox, null);
        final AlertDialog termsDialog = new AlertDialog.Builder(this).create();
        termsDialog.setView(dialogView);
        Button okButton = (Button) dialogView.findViewById(R.id.ok_button1);
        okButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Only closes the dialog; nothing is recorded.
                termsDialog.dismiss();

            }

        });

        termsDialog.show();

    }


}
