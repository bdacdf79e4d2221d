package com.calderia.MSGSend.model;

/**
 * One device in the connection list: its name (the host it is reached at, or "Self"), model,
 * battery level and whether it is selected.
 */
public class DeviceConnection {

    private String deviceName;
    private String deviceInfo;
    private String deviceBattery;
    private Boolean deviceSelect;

    public DeviceConnection(String deviceName, String deviceInfo, String deviceBattery, Boolean deviceSelect) {
        this.deviceName = deviceName;
        this.deviceInfo = deviceInfo;
        this.deviceBattery = deviceBattery;
        this.deviceSelect = deviceSelect;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceBattery() {
        return deviceBattery;
    }

    public Boolean getDeviceSelect() {
        return deviceSelect;
    }

    public void setDeviceSelect(Boolean deviceSelect) {
        this.deviceSelect = deviceSelect;
    }
}
