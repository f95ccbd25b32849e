/*
 * Shows the About screen: a toolbar with an up arrow, two links that open the terms of service and
 * privacy policy pages in an external viewer, and the installed app's version. Both links build
 * their address from a base URL kept in the "JaldazoPrefsFile" preferences under
 * "keyJaldazoBaseUrl", with a fixed default when the key is absent.
 */
package com.jaldazo.smartsensor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "JaldazoPrefsFile";
    private SharedPreferences settings;

    private TextView mVersionAbout;

    String JaldazoServerBaseUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        toolbar.setTitle("About TEXTmeWES");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Read once here, but each link handler reads it again before use, so this first value is
        // overwritten on every tap.
        JaldazoServerBaseUrl = settings.getString("keyJaldazoBaseUrl", "https://sensor-portal.example");

        TextView tos = (TextView) findViewById(R.id.tos);
        tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base URL is read again on each tap, so a change to "keyJaldazoBaseUrl" made
                // after onCreate is picked up. The same default is used if the key is absent.
                JaldazoServerBaseUrl = settings.getString("keyJaldazoBaseUrl", "https://sensor-portal.example");

                String url = JaldazoServerBaseUrl +"/home/tos";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        TextView privacy = (TextView) findViewById(R.id.privacy_policy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same refresh and URL scheme as the terms link, ending in "/home/PrivacyPolicy".
                JaldazoServerBaseUrl= settings.getString("keyJaldazoBaseUrl", "https://sensor-portal.example");
                String url = JaldazoServerBaseUrl +"/home/PrivacyPolicy";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        mVersionAbout = (TextView)findViewById(R.id.version_about);
        Context mycontext;
        mycontext = getApplicationContext();
        PackageManager manager = mycontext.getPackageManager();
        String packageName = mycontext.getPackageName();

        // These defaults stay in place if the package lookup fails, so the label then reads "not
        // available (0)".
        String versionName = "not available";
        int versionCode = 0;
        try {
            versionName = manager.getPackageInfo(packageName, 0).versionName;
            versionCode = manager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shows the version name and code together, e.g. name "1.2" and code 5 give "1.2 (5)".
        mVersionAbout.setText(String.format("%s (%d)", versionName, versionCode));

    }
}
