package com.seltetra.cable;

import org.cybergarage.upnp.ControlPoint;

/**
 * One SSDP search on the control point, off the UI thread.
 */
public class SearchThread extends Thread {
    private final ControlPoint mControlPoint;

    public SearchThread(ControlPoint controlPoint) {
        mControlPoint = controlPoint;
    }

    @Override
    public void run() {
        mControlPoint.search();
    }
}
