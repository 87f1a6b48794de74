// Stand-in for CyberLink's org.cybergarage.upnp.ControlPoint: once started it hears the dongles'
// announcements, and search() asks every dongle on the network to answer; each newly found dongle
// becomes a Device told to the listeners, and a dongle's byebye removes it.
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    public interface DeviceChangeListener {
        void deviceAdded(Device device);

        void deviceRemoved(Device device);
    }

    private final List<Device> mDevices = new ArrayList<>();
    private final List<DeviceChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public boolean start() {
        Network.attach(this);
        return true;
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        mListeners.add(listener);
    }

    public void search() {
        for (Tv tv : Network.tvs()) alive(tv);
    }

    void alive(Tv tv) {
        Device device;
        synchronized (mDevices) {
            for (Device d : mDevices) {
                if (d.mTv == tv) return;
            }
            device = new Device(tv);
            mDevices.add(device);
        }
        for (DeviceChangeListener l : mListeners) l.deviceAdded(device);
    }

    void byebye(Tv tv) {
        Device device = null;
        synchronized (mDevices) {
            for (Device d : mDevices) {
                if (d.mTv == tv) device = d;
            }
            mDevices.remove(device);
        }
        if (device != null) {
            for (DeviceChangeListener l : mListeners) l.deviceRemoved(device);
        }
    }
}
