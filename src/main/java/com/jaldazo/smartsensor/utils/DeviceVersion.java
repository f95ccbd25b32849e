/*
 * Device revisions with display labels. getStringFor maps each constant to its label and throws
 * NullPointerException for null, as any switch on a null enum does.
 */
package com.jaldazo.smartsensor.utils;

public enum DeviceVersion {
    UNKNOWN, R1, R2;

    public static String getStringFor(DeviceVersion version) {
        String ret = "";
        switch (version) {
            case UNKNOWN:
                ret = "UNKNOWN";
                break;
            case R1:
                ret = "R1.0";
                break;
            case R2:
                ret = "R2.0";
                break;
        }
        return ret;
    }
}
