package com.jaldazo.smartsensor.utils;

/**
 * Security of a Wi-Fi network, as stored under "keySecurityType" and sent to the sensor with the
 * home network profile.
 */
public enum SecurityType {
    OPEN, WEP, WPA1, WPA2;

    /**
     * The stored number: the position in this list, OPEN 0 up to WPA2 3.
     */
    public static int getIntValue(SecurityType type) {
        return type.ordinal();
    }

    /**
     * Reverse of getIntValue; a number outside the list gives OPEN.
     */
    public static SecurityType parseInt(int value) {
        return value > 0 && value < values().length ? values()[value] : OPEN;
    }
}
