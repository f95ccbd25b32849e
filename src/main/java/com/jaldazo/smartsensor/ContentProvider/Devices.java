/*
 * Holds one sensor device's data as plain strings and converts it both ways between a database row
 * and the object. toContentValues writes every field under a fixed column name, and fromCursor
 * reads the same names back from the cursor's current row, so a device written by one and read by
 * the other comes back with the same values. Any column the cursor lacks becomes an empty string.
 * Fields other than the user name start as null, so a Devices built with the no-argument
 * constructor and never filled writes nulls.
 */
package com.jaldazo.smartsensor.ContentProvider;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Every value, including flags, voltages, temperatures and timestamps, is kept as a String with no
 * parsing or checking, so callers must convert and validate values themselves.
 */
public class Devices {

    /**
     * Stored under column "phoneNumber"; the four camelCase fields keep the same name as their
     * columns.
     */
    private String phoneNumber;

    private String isBatteryOk;

    private String carrierName;

    private String tempF;

    /**
     * Each upper-case field is stored under a camelCase column that does not always follow the
     * field name, for example IS_DETECT goes to "isDetect1" and IS_REPORT_LATE_TO_CHECK_IN goes to
     * "isReportedLateToCheckin".
     */
    private String BATTERY_VOLTAGE;

    private String IS_ACTIVE;
    private String IS_DETECT;
    private String DEVICE_ID;
    private String LAST_CHECK_IN;
    private String DO_REPORT_LOW_BATTERY;
    private String UNIQUE_ID;
    private String NAME;
    private String DO_REPORT_WATER_DETECT;
    private String IS_WATER_DETECT;
    private String IS_DETECT2;
    private String CARRIER_EMAIL;
    private String LAST_REPORT_DATE_TIME;
    private String IS_REPORT_LATE_TO_CHECK_IN;
    private String ROW_CREATED_DATE_TIME;
    /**
     * Stored under "DoEnablePN" and "DoEnableEmail" with a capital D, unlike the other columns;
     * the exact case must match in both conversion methods.
     */
    private String DO_ENABLE_PN;
    private String DO_ENABLE_EMAIL;

    /**
     * The only field with an initial value, so a fresh object writes "" for userName but null for
     * every other column.
     */
    private String USER_NAME = "";

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getIsBatteryOk() {
        return isBatteryOk;
    }

    public void setIsBatteryOk(String isBatteryOk) {
        this.isBatteryOk = isBatteryOk;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getTempF() {
        return tempF;
    }

    public void setTempF(String tempF) {
        this.tempF = tempF;
    }

    /**
     * Leaves every field at its default; values arrive only through the setters or fromCursor.
     */
    public Devices() {
    }

    public String getDO_ENABLE_PN() {
        return DO_ENABLE_PN;
    }

    public void setDO_ENABLE_PN(String DO_ENABLE_PN) {
        this.DO_ENABLE_PN = DO_ENABLE_PN;
    }

    public String getDO_ENABLE_EMAIL() {
        return DO_ENABLE_EMAIL;
    }

    public void setDO_ENABLE_EMAIL(String DO_ENABLE_EMAIL) {
        this.DO_ENABLE_EMAIL = DO_ENABLE_EMAIL;
    }


    public String getBATTERY_VOLTAGE() {
        return BATTERY_VOLTAGE;
    }

    public void setBATTERY_VOLTAGE(String BATTERY_VOLTAGE) {
        this.BATTERY_VOLTAGE = BATTERY_VOLTAGE;
    }

    public String getIS_ACTIVE() {
        return IS_ACTIVE;
    }

    public void setIS_ACTIVE(String IS_ACTIVE) {
        this.IS_ACTIVE = IS_ACTIVE;
    }

    public String getIS_DETECT() {
        return IS_DETECT;
    }

    public void setIS_DETECT(String IS_DETECT) {
        this.IS_DETECT = IS_DETECT;
    }

    public String getDEVICE_ID() {
        return DEVICE_ID;
    }

    public void setDEVICE_ID(String DEVICE_ID) {
        this.DEVICE_ID = DEVICE_ID;
    }

    public String getLAST_CHECK_IN() {
        return LAST_CHECK_IN;
    }

    public void setLAST_CHECK_IN(String LAST_CHECK_IN) {
        this.LAST_CHECK_IN = LAST_CHECK_IN;
    }

    public String getDO_REPORT_LOW_BATTERY() {
        return DO_REPORT_LOW_BATTERY;
    }

    public void setDO_REPORT_LOW_BATTERY(String DO_REPORT_LOW_BATTERY) {
        this.DO_REPORT_LOW_BATTERY = DO_REPORT_LOW_BATTERY;
    }

    public String getUNIQUE_ID() {
        return UNIQUE_ID;
    }

    public void setUNIQUE_ID(String UNIQUE_ID) {
        this.UNIQUE_ID = UNIQUE_ID;
    }

    public String getDO_REPORT_WATER_DETECT() {
        return DO_REPORT_WATER_DETECT;
    }

    public void setDO_REPORT_WATER_DETECT(String DO_REPORT_WATER_DETECT) {
        this.DO_REPORT_WATER_DETECT = DO_REPORT_WATER_DETECT;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getIS_WATER_DETECT() {
        return IS_WATER_DETECT;
    }

    public void setIS_WATER_DETECT(String IS_WATER_DETECT) {
        this.IS_WATER_DETECT = IS_WATER_DETECT;
    }

    public String getIS_DETECT2() {
        return IS_DETECT2;
    }

    public void setIS_DETECT2(String IS_DETECT2) {
        this.IS_DETECT2 = IS_DETECT2;
    }

    public String getCARRIER_EMAIL() {
        return CARRIER_EMAIL;
    }

    public void setCARRIER_EMAIL(String CARRIER_EMAIL) {
        this.CARRIER_EMAIL = CARRIER_EMAIL;
    }

    public String getLAST_REPORT_DATE_TIME() {
        return LAST_REPORT_DATE_TIME;
    }

    public void setLAST_REPORT_DATE_TIME(String LAST_REPORT_DATE_TIME) {
        this.LAST_REPORT_DATE_TIME = LAST_REPORT_DATE_TIME;
    }

    public String getIS_REPORT_LATE_TO_CHECK_IN() {
        return IS_REPORT_LATE_TO_CHECK_IN;
    }

    public void setIS_REPORT_LATE_TO_CHECK_IN(String IS_REPORT_LATE_TO_CHECK_IN) {
        this.IS_REPORT_LATE_TO_CHECK_IN = IS_REPORT_LATE_TO_CHECK_IN;
    }

    public String getROW_CREATED_DATE_TIME() {
        return ROW_CREATED_DATE_TIME;
    }

    public void setROW_CREATED_DATE_TIME(String ROW_CREATED_DATE_TIME) {
        this.ROW_CREATED_DATE_TIME = ROW_CREATED_DATE_TIME;
    }

    /**
     * Builds a new ContentValues on each call with 22 entries, one for each field, so an insert
     * always supplies every column, null ones included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("phoneNumber", phoneNumber);
        values.put("isBatteryOk", isBatteryOk);
        values.put("carrierName", carrierName);
        // The column is "userName", while the field and its accessors are called USER_NAME.
        values.put("userName", USER_NAME);

        values.put("tempF", tempF);
        values.put("DoEnablePN", DO_ENABLE_PN);
        values.put("DoEnableEmail", DO_ENABLE_EMAIL);


        values.put("batteryVoltage", BATTERY_VOLTAGE);
        values.put("isActive", IS_ACTIVE);
        // IS_DETECT is written to column "isDetect1", and fromCursor reads it back from the same
        // column.
        values.put("isDetect1", IS_DETECT);
        values.put("deviceID", DEVICE_ID);
        values.put("lastCheckIn", LAST_CHECK_IN);
        values.put("doReportLowBattery", DO_REPORT_LOW_BATTERY);
        values.put("uniqueId", UNIQUE_ID);
        values.put("doReportWaterDetect", DO_REPORT_WATER_DETECT);
        values.put("name", NAME);
        values.put("isWaterDetect", IS_WATER_DETECT);
        values.put("isDetect2", IS_DETECT2);
        values.put("carrierEmail", CARRIER_EMAIL);
        values.put("lastReportDateTime", LAST_REPORT_DATE_TIME);
        values.put("isReportedLateToCheckin", IS_REPORT_LATE_TO_CHECK_IN);
        values.put("rowCreatedDateTime", ROW_CREATED_DATE_TIME);

        return values;
    }

    /**
     * Reads only the row the cursor currently points at and does not move the cursor, so the
     * caller must position it first, for example with moveToFirst, and must close it afterwards.
     */
    public static Devices fromCursor(Cursor cursor) {
        Devices note = new Devices();
        // The "" default applies only when the projection leaves the column out; a column that is
        // present is read with Cursor.getString whatever its value.
        note.setPhoneNumber(getString(cursor, "phoneNumber", ""));
        note.setIsBatteryOk(getString(cursor, "isBatteryOk", ""));
        note.setCarrierName(getString(cursor, "carrierName", ""));

        note.setUSER_NAME(getString(cursor, "userName", ""));
        note.setTempF(getString(cursor, "tempF", ""));
        note.setBATTERY_VOLTAGE(getString(cursor,"batteryVoltage",""));
        note.setIS_ACTIVE(getString(cursor,"isActive",""));
        note.setIS_DETECT(getString(cursor,"isDetect1",""));
        note.setDEVICE_ID(getString(cursor,"deviceID",""));
        note.setLAST_CHECK_IN(getString(cursor,"lastCheckIn",""));
        note.setUNIQUE_ID(getString(cursor,"uniqueId",""));
        note.setDO_REPORT_LOW_BATTERY(getString(cursor,"doReportLowBattery",""));
        note.setDO_REPORT_WATER_DETECT(getString(cursor,"doReportWaterDetect",""));
        note.setNAME(getString(cursor,"name",""));
        note.setIS_WATER_DETECT(getString(cursor,"isWaterDetect",""));
        note.setIS_DETECT2(getString(cursor,"isDetect2",""));
        note.setCARRIER_EMAIL(getString(cursor,"carrierEmail",""));
        note.setLAST_REPORT_DATE_TIME(getString(cursor,"lastReportDateTime",""));
        note.setIS_REPORT_LATE_TO_CHECK_IN(getString(cursor,"isReportedLateToCheckin",""));
        note.setROW_CREATED_DATE_TIME(getString(cursor,"rowCreatedDateTime",""));

        // The order of the setters does not matter, because each one sets a single field.
        note.setDO_ENABLE_PN(getString(cursor,"DoEnablePN",""));
        note.setDO_ENABLE_EMAIL(getString(cursor,"DoEnableEmail",""));


        return note;
    }

    /**
     * getColumnIndex returns -1 for a name the cursor does not have, so an absent column gives
     * defValue instead of an exception. For example, a cursor with only "phoneNumber" yields ""
     * for "tempF".
     */
    private static String getString(Cursor cursor, String colName, String defValue) {
        return cursor.getColumnIndex(colName) >= 0 ? cursor.getString(cursor.getColumnIndex(colName)) : defValue;
    }

    private static long getLong(Cursor cursor, String colName, long defValue) {
        return cursor.getColumnIndex(colName) >= 0 ? cursor.getLong(cursor.getColumnIndex(colName)) : defValue;
    }


}
