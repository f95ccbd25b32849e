package com.jaldazo.smartsensor.utils;

import com.jaldazo.smartsensor.ContentProvider.Devices;

import org.json.JSONObject;

/**
 * One water sensor as the screens show it, read either from the server's JSON (api/devices, keys
 * as in SensorServerData) or from a local Devices row; the other argument is null.
 */
public class ServerDevice {
    private static final String[] KEYS = {"deviceID", "Name", "CarrierName", "PhoneNumber", "isWaterDetect",
            "DoReportWaterDetect", "IsReportedLateToCheckin", "isBatteryOk", "BatteryVoltage", "TempF"};

    public int deviceId;
    public String Name, CarrierName, PhoneNumber;
    public boolean isWaterDetect, DoReportWaterDetect, IsReportedLateToCheckin, isBatteryOk;
    /** null when the value is absent or not a number. */
    public Double BatteryVoltage, TempF;

    public ServerDevice(JSONObject server, Devices local) {
        String[] v = server != null ? new String[KEYS.length] : new String[]{local.getDEVICE_ID(), local.getNAME(),
                local.getCarrierName(), local.getPhoneNumber(), local.getIS_WATER_DETECT(), local.getDO_REPORT_WATER_DETECT(),
                local.getIS_REPORT_LATE_TO_CHECK_IN(), local.getIsBatteryOk(), local.getBATTERY_VOLTAGE(), local.getTempF()};
        for (int i = 0; server != null && i < KEYS.length; i++) {
            v[i] = server.isNull(KEYS[i]) ? null : server.optString(KEYS[i]);
        }
        deviceId = toInt(v[0]);
        Name = v[1];
        CarrierName = v[2];
        PhoneNumber = v[3];
        isWaterDetect = Boolean.parseBoolean(v[4]);
        DoReportWaterDetect = Boolean.parseBoolean(v[5]);
        IsReportedLateToCheckin = Boolean.parseBoolean(v[6]);
        isBatteryOk = Boolean.parseBoolean(v[7]);
        BatteryVoltage = number(v[8]);
        TempF = number(v[9]);
    }

    static int toInt(String s) {
        Double d = number(s);
        return d == null ? 0 : d.intValue();
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
