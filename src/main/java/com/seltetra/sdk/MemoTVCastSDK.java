package com.seltetra.sdk;

import android.content.Context;

import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.SearchThread;
import com.seltetra.connection.MemoWifiManager;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoTVCastSDK {
    /**
     * The chip limit a device reports when it may not be cast to.
     */
    public static final int CHIP_LIMIT = 101;
    private static Context sContext;
    private static final List<IMemoDeviceListener> sListeners = new CopyOnWriteArrayList<>();
    private static ControlPoint sControlPoint;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void registerDeviceListener(IMemoDeviceListener listener) {
        if (!sListeners.contains(listener)) sListeners.add(listener);
    }

    public static void unRegisterDeviceListener(IMemoDeviceListener listener) {
        sListeners.remove(listener);
    }

    /**
     * The phone's Wi-Fi, without quotes; "" when none.
     */
    public static String getSSID() {
        return MemoWifiManager.getWifiSSID(sContext);
    }

    /**
     * Searches the network for renderers. Each one found goes into DeviceContainer and to the
     * listeners, and one that reports the chip limit also onto ChipidChecker's list; each one lost
     * leaves them.
     */
    public static synchronized void startSearchLiveDevice(Context context) {
        if (sControlPoint == null) {
            sControlPoint = new ControlPoint();
            sControlPoint.addDeviceChangeListener(new ControlPoint.DeviceChangeListener() {
                @Override
                public void deviceAdded(Device device) {
                    if (device.getChipLimit() == CHIP_LIMIT) {
                        ChipidChecker.getInstace().addCheatDevice(device.getFriendlyName(), device.getChipId());
                        for (IMemoDeviceListener listener : sListeners) {
                            listener.onDeviceLimit(device.getFriendlyName(), device.getChipId(), CHIP_LIMIT);
                        }
                    }
                    DeviceContainer.getInstance().addDevice(device);
                    for (IMemoDeviceListener listener : sListeners) listener.onDeviceAdd(device);
                }

                @Override
                public void deviceRemoved(Device device) {
                    DeviceContainer.getInstance().removeDevice(device);
                    for (IMemoDeviceListener listener : sListeners) listener.onDeviceRemove(device);
                }
            });
            sControlPoint.start();
        }
        new SearchThread(sControlPoint).start();
    }
}
