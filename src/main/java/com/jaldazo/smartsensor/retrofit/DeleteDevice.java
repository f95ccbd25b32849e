/*
 * Request body for deleteDevice, naming a device by table id and account email. With only the
 * default constructor, both values come from setters.
 */
package com.jaldazo.smartsensor.retrofit;

public class DeleteDevice {

    int tblDeviceId;
    String accountEmail;

    public int getTblDeviceId() {
        return tblDeviceId;
    }

    public void setTblDeviceId(int tblDeviceId) {
        this.tblDeviceId = tblDeviceId;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }
}
