/*
 * Reply of the posting calls. Gson fills Response from the JSON key "Response"; @Expose matters
 * only when Gson is built to require it.
 */
package com.jaldazo.smartsensor.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerReponse {
    @SerializedName("Response")
    @Expose
    private String Response;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        this.Response = response;
    }
}
