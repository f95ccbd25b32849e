/*
 * Acts as an entry screen. If NetworkUtil reports the user already checked in, it opens
 * NavigationDrawerActivity and closes at once. Otherwise it shows a full-screen layout, opens
 * GetEmail with a slide animation after 500 ms, and finishes itself at 3000 ms.
 */
package com.jaldazo.smartsensor.bigGooseUI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.jaldazo.smartsensor.R;
import com.jaldazo.smartsensor.utils.NetworkUtil;

public class introActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        boolean logged_in = NetworkUtil.alreadyCheckedIn(this);
        if(logged_in){
            final Intent intent=new Intent(introActivity.this, NavigationDrawerActivity.class);
            startActivity(intent);
            finish();
        }else{

            // Window features must be requested before setContentView adds content.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.get_permissions);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideTransitionRightSide();
                }
            }, 500);

            final Handler handler1 = new Handler();
            // Finishes after GetEmail has opened, so once this runs, back from GetEmail no longer
            // returns here.
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }


    }

    public void slideTransitionRightSide(){
        Intent i = new Intent(this, GetEmail.class);
        startActivity(i);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }


}
