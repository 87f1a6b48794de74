package com.seltetra.cable;

import org.cybergarage.upnp.Device;

/**
 * Commands to a renderer. Each call blocks until the device answers, so it runs off the UI thread.
 * Times are "hh:mm:ss".
 */
public interface IController {
    String getTransportState(Device device);

    boolean play(Device device, String url, String title);

    boolean playSimple(Device device, String url, String title);

    boolean pause(Device device);

    boolean goon(Device device, String position);

    boolean stop(Device device, boolean beforePlay);

    boolean seek(Device device, String position);

    String getPositionInfo(Device device);

    MediaInfo getMediaInfo(Device device);

    int getVoice(Device device);

    boolean setVoice(Device device, int volume);

    int getMaxVolumeValue(Device device);

    String getMute(Device device);

    boolean setMute(Device device, String mute);

    String getWifi(Device device, String command);

    boolean setWifi(Device device, String command);
}
