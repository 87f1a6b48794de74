package com.seltetra.remote;

import com.seltetra.connection.AccessPoint;

/**
 * What the setup steps chose: the mode (0 home Wi-Fi, 1 the phone's hotspot), the dongle's access
 * point, the home network or the hotspot's name, its password and the name the dongle gets.
 */
public class StepConfig {
    public int mode;
    public AccessPoint mTubiAp;
    public AccessPoint mLiveWifiAp;
    public String psw;
    public String deviceName;
    public String fgHotSpotName;
}
