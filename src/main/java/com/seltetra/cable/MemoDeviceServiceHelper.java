/*
 * A thin singleton that reads and sets the selection held by DeviceContainer, picking a device by
 * its position in a snapshot of the device list.
 */
package com.seltetra.cable;

import org.cybergarage.upnp.Device;

import java.util.List;

/**
 * Selects devices by their place in DeviceContainer's list; the selection is DeviceContainer's.
 */
public class MemoDeviceServiceHelper {
    private static final MemoDeviceServiceHelper sInstance = new MemoDeviceServiceHelper();

    public static MemoDeviceServiceHelper getInstance() {
        return sInstance;
    }

    public Device getSelectedDevice() {
        return DeviceContainer.getInstance().getSelectedDevice();
    }

    public void selectDevice(int index) {
        List<Device> devices = DeviceContainer.getInstance().getDevices();
        // An out-of-range index, such as 3 with three devices or -1, is ignored and the previous
        // selection stays.
        if (index >= 0 && index < devices.size()) {
            DeviceContainer.getInstance().setSelectedDevice(devices.get(index));
        }
    }
}
