package com.seltetra.mytube.activity.event;

import org.cybergarage.upnp.Device;

/**
 * A device's transport state changed (PLAYING, PAUSED_PLAYBACK, STOPPED).
 */
public class EventDeviceState {
    public Device device;
    public String state;

    public EventDeviceState(Device device, String state) {
        this.device = device;
        this.state = state;
    }
}
