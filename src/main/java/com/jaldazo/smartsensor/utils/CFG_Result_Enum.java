package com.jaldazo.smartsensor.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The sensor's configuration result: the code its cfg-result page answers (see NetworkUtil) once
 * it has tried the home network profile it was given. Each result lists the codes the sensor sends
 * for it and the message the app shows. Not_Started has no message: the sensor is still trying
 * ("0") or did not answer at all (""), so the app asks again later.
 */
public enum CFG_Result_Enum {
    Not_Started(null, "", "0"),
    Wrong_Password("The sensor was refused by your Wi-Fi network: the password is wrong", "1"),
    Ap_Not_Found("The sensor could not find your Wi-Fi network", "2"),
    // "4": joined the home network; "5": joined it and also reached the internet.
    Success("The sensor is connected to your Wi-Fi network", "4", "5");

    final String message;
    final List<String> codes;

    CFG_Result_Enum(String message, String... codes) {
        this.message = message;
        this.codes = Arrays.asList(codes);
    }
}
