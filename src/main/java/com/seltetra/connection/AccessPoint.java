/*
 * Keeps one scan result's SSID and raw signal level and turns the level into a strength bucket;
 * toString gives just the SSID.
 */
package com.seltetra.connection;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

/**
 * A network from the Wi-Fi scan.
 */
public class AccessPoint {
    public String ssid;
    private final int mLevel;

    public AccessPoint(ScanResult scanResult) {
        ssid = scanResult.SSID;
        mLevel = scanResult.level;
    }

    /**
     * Signal strength 1 (weakest) to 5.
     */
    public int getStrength() {
        // calculateSignalLevel with 5 levels gives 0 to 4; adding 1 shifts this to 1 to 5.
        return WifiManager.calculateSignalLevel(mLevel, 5) + 1;
    }

    @Override
    public String toString() {
        return ssid;
    }
}
