package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jaldazo.smartsensor.NewDeviceDetectActivity;
import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

/**
 * Waits about one minute for the network checked by isJaldazoNetworkAvailable. If it is found the
 * provisioning screen opens, otherwise NeedToClickAdvanced.
 */
public class WaitingSpinner extends AppCompatActivity {

    TextView textView_counter;

    WaitingSpinner waitingSpinner = this;
    CountDownTimer mCountDownTimer;
    final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_spinner);



        textView_counter = (TextView) findViewById(R.id.timer_counter);

        // The countdown only drives the seconds display. The real checks are two 30000 ms posts,
        // one after the other, 30 s + 30 s = 60 s.
        long milisinfuture = 60000;
        mCountDownTimer = new CountDownTimer(milisinfuture, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59999 ms shows 59.
                textView_counter.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {

            }
        };
        mCountDownTimer.start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(NetworkUtil.isJaldazoNetworkAvailable(waitingSpinner)){
                    NetworkUtil.debugStatement("it is available within 30 seconds");
                    launchProvisioning();
                }else {
                    doAnother30Seconds();
                    NetworkUtil.debugStatement("NOOO do another  30 seconds");
                }

            }
        }, 30000);


    }

    private void launchProvisioning(){
        Intent i = new Intent (WaitingSpinner.this, NewDeviceDetectActivity.class);
        // Only this screen ends, so the one opened starts in the same process.
        finish();
        startActivity(i);
    }

    private void doAnother30Seconds(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            checkIfBiggooseIsAvailable();


            }
        }, 30000);


    }
    private void checkIfBiggooseIsAvailable(){

        if(NetworkUtil.isJaldazoNetworkAvailable(this)){
            NetworkUtil.debugStatement("it is available AFTER 30 seconds");
            launchProvisioning();

        }else{
            NetworkUtil.debugStatement("big goose NOT FOUND after one minute");
            Intent intent=new Intent(waitingSpinner, NeedToClickAdvanced.class);
            // The extra uses the same constant as both key and value.
            intent.putExtra(NetworkUtil.CANT_FIND_BIGGOOSE, NetworkUtil.CANT_FIND_BIGGOOSE);
            // Ends this screen, so back from the next one does not return to a finished wait.
            finish();
            startActivity(intent);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed screen, e.g. on rotation, must not tick or open the next screen.
        mCountDownTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // back is disabled while waiting
    }
}
