/*
 * Shows the setup success screen: on creation it clears the NetworkUtil Firebase array and plays a
 * sound once. Pressing Continue disables the button and requests data through GetDataIntoDB only
 * when NetworkUtil.PN_RECEIVED is false. It then opens NavigationDrawerActivity after a delay.
 */
package com.jaldazo.smartsensor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.bigGooseUI.NavigationDrawerActivity;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class CongratsActivity extends Activity {

    protected static final String TAG = "DeviceDetectActivity";

    CongratsActivity congratsActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biggoose_success);

        NetworkUtil.deleteFireBaseArray();
        // The player is released in its completion listener, so it is freed once playback ends
        // rather than when the activity closes.
        MediaPlayer ring = MediaPlayer.create(congratsActivity, R.raw.goosehappy);
        ring.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        ring.start();
        NetworkUtil.debugStatement("goosehappy played");

        final Handler handlerGetData = new Handler();
        handlerGetData.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000);

        final Button buttonContinue = (Button) findViewById(R.id.success_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonContinue.setText("Please wait...");
                // Disabling the button keeps repeat taps from queuing more data requests and more
                // delayed launches.
                buttonContinue.setEnabled(false);
                if (!NetworkUtil.PN_RECEIVED) {
                    //make API call link and get data to DB if PN did not arrive
                    new GetDataIntoDB(congratsActivity).retrofitCall();
                }
                launchNavigationDrawer();
            }

        });
    }

    private void launchNavigationDrawer() {
        //5 second pause then launch
        final Handler handlerLaunchMainActivity = new Handler();
        // The delay counts from the tap whether or not the data request has finished, since
        // nothing waits on retrofitCall.
        handlerLaunchMainActivity.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent siNavigationDrawer = new Intent(congratsActivity, NavigationDrawerActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
                // NavigationDrawerActivity in the task, and finish removes this screen, so back
                // does not return to it.
                siNavigationDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(siNavigationDrawer);
                finish();
            }
        }, 5000);
    }

}
