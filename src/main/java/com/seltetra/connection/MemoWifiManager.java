package com.seltetra.connection;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MemoWifiManager {

    /**
     * Signal level 0-4 of the current Wi-Fi connection.
     */
    public static int getWifiStrength(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    /**
     * The current network's SSID without quotes, or "" when none.
     */
    public static String getWifiSSID(Context context) {
        WifiInfo info = getConnectionInfo(context);
        if (info == null || info.getSSID() == null) return "";
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    private static WifiInfo getConnectionInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
