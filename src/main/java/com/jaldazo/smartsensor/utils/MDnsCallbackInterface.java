/*
 * Callback that receives each resolved device as a JSONObject.
 */
package com.jaldazo.smartsensor.utils;

import org.json.JSONObject;

public interface MDnsCallbackInterface {
    void onDeviceResolved(JSONObject device);
}
