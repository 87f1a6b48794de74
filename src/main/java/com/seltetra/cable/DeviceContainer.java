/*
 * Holds the process-wide list of discovered UPnP devices and the current selection. The list is
 * guarded by its own lock, while listeners sit in a copy-on-write list and are called outside that
 * lock. addDevice and removeDevice notify only when the list really changed, and removing the
 * selected device clears the selection. getDevices and getDeviceFromChipId work on a snapshot.
 */
package com.seltetra.cable;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The renderers found on the network and the one selected to cast to. Listeners hear each device
 * arrive and leave; a device that leaves is no longer selected.
 */
public class DeviceContainer {
    public interface DeviceChangeListener {
        void onDeviceAdd(Device device);

        void onDeviceRemove(Device device);
    }

    private static final DeviceContainer sInstance = new DeviceContainer();
    private final List<Device> mDevices = new ArrayList<>();
    private final List<DeviceChangeListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so every thread sees the latest selection without locking; setSelectedDevice does
     * not check that the device is in the list.
     */
    private volatile Device mSelectedDevice;

    public static DeviceContainer getInstance() {
        return sInstance;
    }

    /**
     * A copy: callers read it on any thread while devices come and go.
     */
    public List<Device> getDevices() {
        synchronized (mDevices) {
            return new ArrayList<>(mDevices);
        }
    }

    public Device getSelectedDevice() {
        return mSelectedDevice;
    }

    public void setSelectedDevice(Device device) {
        mSelectedDevice = device;
    }

    public Device getDeviceFromChipId(String chipId) {
        for (Device device : getDevices()) {
            // The first device whose chip id equals the argument wins; with no match the result is
            // null.
            if (device.getChipId().equals(chipId)) {
                return device;
            }
        }
        return null;
    }

    public void addDevice(Device device) {
        synchronized (mDevices) {
            // contains compares with Device.equals, so an equal device added again is ignored and
            // no listener is told.
            if (mDevices.contains(device)) return;
            mDevices.add(device);
        }
        // Called after the lock is released, so a slow listener does not block other threads
        // reading the list.
        for (DeviceChangeListener listener : mListeners) listener.onDeviceAdd(device);
    }

    public void removeDevice(Device device) {
        synchronized (mDevices) {
            if (!mDevices.remove(device)) return;
            // Identity comparison: only the exact removed object clears the selection.
            if (mSelectedDevice == device) mSelectedDevice = null;
        }
        for (DeviceChangeListener listener : mListeners) listener.onDeviceRemove(device);
    }

    public void registDeviceChangeListener(DeviceChangeListener listener) {
        // A listener registered twice is still called once per event.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unRegistDeviceChangeListener(DeviceChangeListener listener) {
        mListeners.remove(listener);
    }
}
