package com.seltetra;

/**
 * A device that reported the chip limit.
 */
public class EventDeviceCheat {
    public String deviceName;
    public String deviceChipId;

    public EventDeviceCheat(String deviceName, String deviceChipId) {
        this.deviceName = deviceName;
        this.deviceChipId = deviceChipId;
    }
}
