/*
 * Request body for postChangeDevice1. It carries the device's table id, the owning account email,
 * the device's name, email and phone, and four byte flags. The fields are package-private with
 * public accessors and have no @SerializedName. When Gson converts it, each field name is used
 * verbatim as the JSON key, so renaming or recapitalizing a field changes what the server
 * receives.
 */
package com.jaldazo.smartsensor.retrofit;

public class ChangeDevice {

    int tblDeviceId;
    String accountEmail;
    String DeviceName;
    String DeviceEmail;
    /**
     * The flags are bytes rather than booleans, so they are written as numbers in the body, not as
     * true or false.
     */
    byte DoEnableText;
    byte DoEnablePN;
    byte DoEnableEmail;
    byte DoEnableMotion;
    String DevicePhone;

    public int getTblDeviceId() {
        return tblDeviceId;
    }

    public void setTblDeviceId(int tblDeviceId) {
        this.tblDeviceId = tblDeviceId;
    }

    public String getDevicePhone() {
        return DevicePhone;
    }

    public void setDevicePhone(String devicePhone) {
        DevicePhone = devicePhone;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getDeviceEmail() {
        return DeviceEmail;
    }

    public void setDeviceEmail(String deviceEmail) {
        DeviceEmail = deviceEmail;
    }

    public byte getDoEnableText() {
        return DoEnableText;
    }

    public void setDoEnableText(byte doEnableText) {
        DoEnableText = doEnableText;
    }

    public byte getDoEnablePN() {
        return DoEnablePN;
    }

    public void setDoEnablePN(byte doEnablePN) {
        DoEnablePN = doEnablePN;
    }

    public byte getDoEnableEmail() {
        return DoEnableEmail;
    }

    public void setDoEnableEmail(byte doEnableEmail) {
        DoEnableEmail = doEnableEmail;
    }

    public byte getDoEnableMotion() {
        return DoEnableMotion;
    }


    public void setDoEnableMotion(byte doEnableMotion) {
        DoEnableMotion = doEnableMotion;
    }

    /**
     * The parameter order differs from the field order: devicePhone comes last here but is
     * assigned first. Callers must pass the phone as the ninth argument. Each line sets a distinct
     * field, so the assignment order has no effect.
     */
    public ChangeDevice(int tblDeviceId, String accountEmail, String deviceName, String deviceEmail, byte doEnableText, byte doEnablePN, byte doEnableEmail, byte doEnableMotion, String devicePhone) {
        DevicePhone = devicePhone;
        this.tblDeviceId = tblDeviceId;
        this.accountEmail = accountEmail;
        DeviceName = deviceName;
        DeviceEmail = deviceEmail;
        DoEnableText = doEnableText;
        DoEnablePN = doEnablePN;
        DoEnableEmail = doEnableEmail;
        DoEnableMotion = doEnableMotion;
    }
}
