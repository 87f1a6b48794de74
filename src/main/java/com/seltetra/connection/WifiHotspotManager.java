package com.seltetra.connection;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.seltetra.util.LogUtil;

/**
 * The phone's own hotspot, through WifiManager's hidden hotspot calls (before Android 8 an app
 * may turn it on; later the user does it in the settings).
 */
public class WifiHotspotManager {
    private static WifiHotspotManager sInstance;
    private final WifiManager mWifiManager;

    private WifiHotspotManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHotspotManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiHotspotManager(context);
        }
        return sInstance;
    }

    /**
     * The hotspot's settings (its SSID and password), or null when they cannot be read.
     */
    public WifiConfiguration getAPConfiguration() {
        try {
            return (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(mWifiManager);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Turns the hotspot on with its settings; false when the system does not let the app.
     */
    public boolean setWifiApEnabled(boolean enabled) {
        try {
            return (Boolean) WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(mWifiManager, getAPConfiguration(), enabled);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }
}
