package com.seltetra.cable;

import com.seltetra.EventDeviceCheat;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices that reported the chip limit; casting to them is refused.
 */
public class ChipidChecker {
    private static final ChipidChecker sInstance = new ChipidChecker();
    private final List<EventDeviceCheat> mCheatDevices = new ArrayList<>();

    public static ChipidChecker getInstace() {
        return sInstance;
    }

    /**
     * -1 for a device on the cheat list, 0 otherwise.
     */
    public synchronized int checkChipid(String chipId) {
        for (EventDeviceCheat device : mCheatDevices) {
            if (device.deviceChipId.equals(chipId)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * A copy, which the caller may change.
     */
    public synchronized List<EventDeviceCheat> getCheatDevices() {
        return new ArrayList<>(mCheatDevices);
    }

    public synchronized void addCheatDevice(String deviceName, String deviceChipId) {
        if (checkChipid(deviceChipId) == 0) {
            mCheatDevices.add(new EventDeviceCheat(deviceName, deviceChipId));
        }
    }
}
