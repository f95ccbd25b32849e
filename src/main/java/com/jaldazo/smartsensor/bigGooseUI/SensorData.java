/*
 * Holds one sensor row as ten public String fields. Each field has a plain getter and setter.
 * compareTo orders rows by the text of RowCreatedDateTime, so sorting a list of rows puts them in
 * that string order.
 */
package com.jaldazo.smartsensor.bigGooseUI;

/**
 * Holds the values of one sensor data row.
 */
public class SensorData implements Comparable<SensorData>
{
    /**
     * Every value, including the timestamp and temperature, is kept as unparsed text. Callers
     * convert it themselves.
     */
    public String DeviceID;
    public String RowCreatedDateTime;
    public String  SensorName;
    public String SensorStatus;
    public String BatteryStatus;
    public String SensorTemp;
    public String PrimaryContactPhone;
    public String PrimarySensorStatus;
    public String ExternalSensorStatus;
    public String TiltSensor;


    //this compare function sorts by the row creation date
    @Override
    public int compareTo(SensorData another)
    {
        String dateHeader = this.getRowCreatedDateTime();
        String anotherDateHeader = another.getRowCreatedDateTime();

        // The comparison is by character, not by time. For example "10" sorts before "9" because
        // '1' < '9'. So rows come out in time order only when every timestamp has the same
        // fixed-width layout. Both rows need a non-null RowCreatedDateTime, or String.compareTo
        // throws a NullPointerException.
        return dateHeader.compareTo(anotherDateHeader);
    }

    public String getDeviceID()
    {
        return DeviceID;
    }

    public void setDeviceID(String deviceID)
    {
        DeviceID = deviceID;
    }

    public String getRowCreatedDateTime()
    {
        return RowCreatedDateTime;
    }

    public void setRowCreatedDateTime(String rowCreatedDateTime)
    {
        RowCreatedDateTime = rowCreatedDateTime;
    }

    public String getSensorName()
    {
        return SensorName;
    }

    public void setSensorName(String sensorName)
    {
        SensorName = sensorName;
    }

    public String getSensorStatus()
    {
        return SensorStatus;
    }

    public void setSensorStatus(String sensorStatus)
    {
        SensorStatus = sensorStatus;
    }

    public String getBatteryStatus()
    {
        return BatteryStatus;
    }

    public void setBatteryStatus(String batteryStatus)
    {
        BatteryStatus = batteryStatus;
    }

    public String getSensorTemp()
    {
        return SensorTemp;
    }

    public void setSensorTemp(String sensorTemp)
    {
        SensorTemp = sensorTemp;
    }

    public String getPrimaryContactPhone()
    {
        return PrimaryContactPhone;
    }

    public void setPrimaryContactPhone(String primaryContactPhone)
    {
        PrimaryContactPhone = primaryContactPhone;
    }

    public String getPrimarySensorStatus()
    {
        return PrimarySensorStatus;
    }

    public void setPrimarySensorStatus(String primarySensorStatus)
    {
        PrimarySensorStatus = primarySensorStatus;
    }

    public String getExternalSensorStatus()
    {
        return ExternalSensorStatus;
    }

    public void setExternalSensorStatus(String externalSensorStatus)
    {
        ExternalSensorStatus = externalSensorStatus;
    }

    public String getTiltSensor()
    {
        return TiltSensor;
    }

    public void setTiltSensor(String tiltSensor)
    {
        TiltSensor = tiltSensor;
    }
}
