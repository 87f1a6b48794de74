package com.seltetra.cable;

import org.cybergarage.upnp.ControlPoint;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One SSDP search on the control point, off the UI thread: the multicast search plus a direct one
 * of each root device address known (devices there are found even where multicast is dropped),
 * or only a direct one of the given address.
 */
public class SearchThread extends Thread {
    private static final Set<String> sRootDeviceIps = new CopyOnWriteArraySet<>();
    private final ControlPoint mControlPoint;
    private final String mIp;

    public SearchThread(ControlPoint controlPoint) {
        this(controlPoint, null);
    }

    public SearchThread(ControlPoint controlPoint, String ip) {
        mControlPoint = controlPoint;
        mIp = ip;
    }

    public static void addRootDeviceIp(String ip) {
        sRootDeviceIps.add(ip);
    }

    @Override
    public void run() {
        if (mIp != null) {
            mControlPoint.search(mIp);
            return;
        }
        mControlPoint.search();
        for (String ip : sRootDeviceIps) mControlPoint.search(ip);
    }
}
