/*
 * Two fixed token strings exposed as interface constants, to be used verbatim.
 */
package com.jaldazo.smartsensor.utils;

public interface DeviceTokensConstants {
    public static final String POST_SSID = "__SL_P_PSS";
    public static final String GET_SCAN_RESULT_N = "__SL_G_UN";
}
