package com.seltetra.sdk;

import org.cybergarage.upnp.Device;

/**
 * Hears the renderers the search finds and loses, and the ones that report a chip limit.
 */
public interface IMemoDeviceListener {
    void onDeviceAdd(Device device);

    void onDeviceRemove(Device device);

    void onDeviceLimit(String deviceName, String deviceChipId, int limit);
}
