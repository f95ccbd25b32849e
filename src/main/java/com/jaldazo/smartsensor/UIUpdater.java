/*
 * Wraps a Runnable in one that runs it and then reposts itself on the main-thread Handler after
 * UPDATE_INTERVAL milliseconds (2000 unless given). startUpdates runs the first pass at once on
 * the calling thread, and stopUpdates removes any pending repost.
 */
package com.jaldazo.smartsensor;

import android.os.Handler;
import android.os.Looper;

// Runs a task repeatedly on the main thread at a fixed interval
public class UIUpdater {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mStatusChecker;
    private int UPDATE_INTERVAL = 2000;

    public UIUpdater(final Runnable uiUpdater) {
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                uiUpdater.run();
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
    }

    public UIUpdater(final Runnable uiUpdater, int interval){
        this(uiUpdater);
        // This is set after the chaining constructor, but the wrapper reads the field on each
        // pass, so the custom interval applies from the first repost.
        UPDATE_INTERVAL=interval;
    }

    public synchronized void startUpdates(){
        mStatusChecker.run();
    }

    public synchronized void stopUpdates(){
        mHandler.removeCallbacks(mStatusChecker);
    }

}
