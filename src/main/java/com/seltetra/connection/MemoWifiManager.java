/*
 * Wraps the system WifiManager for three jobs. It joins a network and reports the outcome on the
 * main thread. It fans Wi-Fi connection-state broadcasts out to static listeners through one
 * receiver on the application context. It also reads the current SSID and signal level. connect
 * learns the outcome by polling getWifiSSID from a background thread rather than by waiting for a
 * broadcast. Once registered, the receiver stays registered; removing a listener only stops it
 * from being called.
 */
package com.seltetra.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.seltetra.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoWifiManager {
    private static final String TAG = "MemoWifiManager";
    /** How long a join may take: 30 checks, 500 ms apart. */
    private static final int JOIN_CHECKS = 30;
    private static final List<OnNetworkStateChangedListener> sNetworkListeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver sNetworkReceiver;

    public interface IConnectWifiListener {
        void connectComlete(String ssid);

        void connectFaild(String ssid);
    }

    public interface OnNetworkStateChangedListener {
        void onNetworkStateChanged(boolean connected);
    }

    /**
     * The application context, so an instance does not hold on to an Activity.
     */
    private final Context mContext;

    public MemoWifiManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public WifiInfo getConnectionInfo() {
        return getConnectionInfo(mContext);
    }

    /**
     * Asks Wi-Fi to join the network (cipher: a WifiAdmin.WifiCipherType value) and tells the
     * listener, on the main thread, once the phone is on it, or that it did not get on it in 15 s.
     */
    public void connect(final String ssid, String password, int cipher, final IConnectWifiListener listener) {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Stays -1 for an invalid cipher, and addNetwork also returns -1 on failure; either way
        // asked ends up false.
        int netId = -1;
        if (cipher != WifiAdmin.WifiCipherType.WIFICIPHER_INVALID.value()) {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID and a text key wrapped in double quotes.
            config.SSID = "\"" + ssid + "\"";
            if (cipher == WifiAdmin.WifiCipherType.WIFICIPHER_WPA.value()) {
                config.preSharedKey = "\"" + password + "\"";
            } else {
                // Open and WEP networks both use no key management; WEP then puts the key in slot
                // 0.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                if (cipher == WifiAdmin.WifiCipherType.WIFICIPHER_WEP.value()) {
                    config.wepKeys[0] = "\"" + password + "\"";
                }
            }
            netId = wm.addNetwork(config);
        }
        // Short-circuit: enableNetwork is never called with -1, and its true argument asks the
        // system to prefer this network over others.
        final boolean asked = netId != -1 && wm.enableNetwork(netId, true);
        LogUtil.d(TAG, "connect " + ssid + " asked " + asked);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean joined = false;
                // joined is checked before each 500 ms sleep, so at most 30 checks span about 15
                // s. When asked is false the loop never runs and the failure is reported at once.
                // An interrupt keeps the result of the last check.
                for (int i = 0; asked && i < JOIN_CHECKS && !(joined = ssid.equals(getWifiSSID(mContext))); i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // An effectively final copy, so the posted Runnable can read the result.
                final boolean complete = joined;
                // The result is posted to the main looper, so listeners may touch the UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (complete) {
                            listener.connectComlete(ssid);
                        } else {
                            listener.connectFaild(ssid);
                        }
                    }
                });
            }
        }, "wifi-connect").start();
    }

    /**
     * The listener hears each change of the Wi-Fi connection (connected or not).
     */
    public static synchronized void addOnNetworkStateChangedListener(Context context, OnNetworkStateChangedListener listener) {
        // One receiver serves every listener and is registered on the application context, so it
        // outlives any Activity.
        if (sNetworkReceiver == null) {
            sNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without network info is reported as disconnected.
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    for (OnNetworkStateChangedListener l : sNetworkListeners) {
                        l.onNetworkStateChanged(info != null && info.isConnected());
                    }
                }
            };
            context.getApplicationContext().registerReceiver(sNetworkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
        if (!sNetworkListeners.contains(listener)) sNetworkListeners.add(listener);
    }

    public static void removeOnNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        sNetworkListeners.remove(listener);
    }

    /**
     * Signal level 0-4 of the current Wi-Fi connection.
     */
    public static int getWifiStrength(Context context) {
        WifiInfo info = getConnectionInfo(context);
        // Gives 0 to 4, and 0 when there is no connection info; AccessPoint's scale is 1 to 5.
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    /**
     * The current network's SSID without quotes, or "" when none.
     */
    public static String getWifiSSID(Context context) {
        WifiInfo info = getConnectionInfo(context);
        if (info == null || info.getSSID() == null) return "";
        String ssid = info.getSSID();
        // The length check keeps a lone quote character from matching both ends; substring(1, 0)
        // would throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The system reports "<unknown ssid>" when it cannot give a name, which is treated the
        // same as no network.
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    private static WifiInfo getConnectionInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With no WifiManager the result is null, which callers treat as not connected.
        return wm == null ? null : wm.getConnectionInfo();
    }
}
