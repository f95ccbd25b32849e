/*
 * Holds one device record returned by getSensorServerDataByEmail. Every property is a String,
 * including voltage, temperature, timestamps and flags, so callers parse values themselves. Fields
 * are private and sit next to their getters and setters. Without annotations, a reflective
 * converter such as Gson matches JSON keys to the exact field names, so capitalization matters:
 * deviceID and isBatteryOk differ in case from UserName or IsActive. Gson leaves a field null when
 * its key is missing from the response.
 */
package com.jaldazo.smartsensor.retrofit;

public class SensorServerData {

    /**
     * Spelled with a lower-case d and upper-case ID. The JSON key must use this exact spelling for
     * the field to be filled.
     */
    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }

    private String UserName;

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    private String Name;

    public String getUniqueId() {
        return UniqueId;
    }

    public void setUniqueId(String value) {
        this.UniqueId = value;
    }

    private String UniqueId;

    public String getRowCreatedDateTime() {
        return RowCreatedDateTime;
    }

    public void setRowCreatedDateTime(String value) {
        this.RowCreatedDateTime = value;
    }

    private String RowCreatedDateTime;

    /**
     * Kept as raw text from the server, so tests on it are string comparisons, not boolean checks.
     */
    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String value) {
        this.IsActive = value;
    }

    private String IsActive;

    public String getLastCheckIn() {
        return LastCheckIn;
    }

    public void setLastCheckIn(String value) {
        this.LastCheckIn = value;
    }

    private String LastCheckIn;

    public String getIsReportedLateToCheckin() {
        return IsReportedLateToCheckin;
    }

    public void setIsReportedLateToCheckin(String value) {
        this.IsReportedLateToCheckin = value;
    }

    private String IsReportedLateToCheckin;

    public String getCarrierEmail() {
        return CarrierEmail;
    }

    public void setCarrierEmail(String value) {
        this.CarrierEmail = value;
    }

    private String CarrierEmail;

    public String getCarrierName() {
        return CarrierName;
    }

    public void setCarrierName(String value) {
        this.CarrierName = value;
    }

    private String CarrierName;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String value) {
        this.PhoneNumber = value;
    }

    private String PhoneNumber;

    /**
     * Numeric use needs parsing such as Float.parseFloat. That call throws NullPointerException on
     * a null field and NumberFormatException on non-numeric text.
     */
    public String getBatteryVoltage() {
        return BatteryVoltage;
    }

    public void setBatteryVoltage(String value) {
        this.BatteryVoltage = value;
    }

    private String BatteryVoltage;
    /**
     * These two start with a lower-case "is", unlike IsActive and IsReportedLateToCheckin, so
     * their JSON keys differ in case.
     */
    private String isBatteryOk;
    private String isWaterDetect;

    public String getIsBatteryOk() {
        return isBatteryOk;
    }

    public void setIsBatteryOk(String isBatteryOk) {
        this.isBatteryOk = isBatteryOk;
    }

    public String getIsWaterDetect() {
        return isWaterDetect;
    }

    public void setIsWaterDetect(String isWaterDetect) {
        this.isWaterDetect = isWaterDetect;
    }

    /**
     * Temperature as text, with the same parsing caveats as BatteryVoltage.
     */
    public String getTempF() {
        return TempF;
    }

    public void setTempF(String value) {
        this.TempF = value;
    }
    private String TempF;

    public String getDoReportLowBattery() {
        return DoReportLowBattery;
    }

    public void setDoReportLowBattery(String value) {
        this.DoReportLowBattery = value;
    }

    private String DoReportLowBattery;

    public String getDoReportWaterDetect() {
        return DoReportWaterDetect;
    }

    public void setDoReportWaterDetect(String value) {
        this.DoReportWaterDetect = value;
    }

    private String DoReportWaterDetect;

    /**
     * Only the push and email flags are read back here. The text and motion flags that
     * ChangeDevice sends have no field in this class and are dropped when a response is parsed
     * into it.
     */
    public String getDoEnablePN() {
        return DoEnablePN;
    }

    public void setDoEnablePN(String value) {
        this.DoEnablePN = value;
    }

    private String DoEnablePN;

    public String getDoEnableEmail() {
        return DoEnableEmail;
    }

    public void setDoEnableEmail(String value) {
        this.DoEnableEmail = value;
    }

    private String DoEnableEmail;

    public String getLastReportDateTime() {
        return LastReportDateTime;
    }

    public void setLastReportDateTime(String value) {
        this.LastReportDateTime = value;
    }
    private String LastReportDateTime;
}
