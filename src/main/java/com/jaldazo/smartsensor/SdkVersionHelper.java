package com.jaldazo.smartsensor;

import android.os.Build;

public class SdkVersionHelper {

    /**
     * The API level of the Android version the app runs on.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
