/*
 * Request body for the registration-id posts, pairing an account email with a registration id.
 */
package com.jaldazo.smartsensor.retrofit;

public class NewRegId {
    String AccountEmail;
    String regId;

    public String getAccountEmail() {
        return AccountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        AccountEmail = accountEmail;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
