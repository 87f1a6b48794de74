package com.seltetra.sdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.cable.SearchThread;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.connection.MemoWifiManager;
import com.seltetra.connection.WifiAdmin;
import com.seltetra.connection.WifiHotspotManager;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoTVCastSDK {
    /**
     * The chip limit a device reports when it may not be cast to.
     */
    public static final int CHIP_LIMIT = 101;
    private static Context sContext;
    private static final List<IMemoDeviceListener> sListeners = new CopyOnWriteArrayList<>();
    private static ControlPoint sControlPoint;

    /**
     * Hears a new dongle's status while it is given its Wi-Fi (ConnectInfoSender.sendHomeLiveWifi):
     * a null packet when it took the Wi-Fi without answering.
     */
    public interface ISetTvWifiListener {
        void onApStateChanged(MemoStatusPacket packet, boolean isContains);

        void onSendFail();
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getInstance() {
        return sContext;
    }

    public static void registerDeviceListener(IMemoDeviceListener listener) {
        if (!sListeners.contains(listener)) sListeners.add(listener);
    }

    public static void unRegisterDeviceListener(IMemoDeviceListener listener) {
        sListeners.remove(listener);
    }

    public static List<Device> getDevices() {
        return DeviceContainer.getInstance().getDevices();
    }

    /**
     * The phone's Wi-Fi, without quotes; "" when none.
     */
    public static String getSSID() {
        return MemoWifiManager.getWifiSSID(sContext);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiOpen() {
        return wifiManager().isWifiEnabled();
    }

    public static void setWifiEnabled(boolean enabled) {
        wifiManager().setWifiEnabled(enabled);
    }

    public static void openWifi() {
        if (!isWifiOpen()) setWifiEnabled(true);
    }

    public static void startScan() {
        wifiManager().startScan();
    }

    /**
     * The last scan's results; empty before any.
     */
    public static List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager().getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * How the network is secured, from the scan; WIFICIPHER_INVALID when the scan lacks it.
     */
    public static WifiAdmin.WifiCipherType getCipherType(Context context, String ssid) {
        for (ScanResult result : getScanResults()) {
            if (result.SSID.equals(ssid)) {
                String caps = result.capabilities == null ? "" : result.capabilities;
                return caps.contains("WPA") ? WifiAdmin.WifiCipherType.WIFICIPHER_WPA
                        : caps.contains("WEP") ? WifiAdmin.WifiCipherType.WIFICIPHER_WEP : WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS;
            }
        }
        return WifiAdmin.WifiCipherType.WIFICIPHER_INVALID;
    }

    public static void connectAp(Context context, String ssid, String password, int cipher, MemoWifiManager.IConnectWifiListener listener) {
        new MemoWifiManager(context).connect(ssid, password, cipher, listener);
    }

    public static void addOnNetworkStateChangedListener(MemoWifiManager.OnNetworkStateChangedListener listener) {
        MemoWifiManager.addOnNetworkStateChangedListener(sContext, listener);
    }

    public static void removeOnNetworkStateChangedListener(MemoWifiManager.OnNetworkStateChangedListener listener) {
        MemoWifiManager.removeOnNetworkStateChangedListener(listener);
    }

    /**
     * Turns the phone's hotspot on (the system lets an app do so before Android 8).
     */
    public static void setSoftApEnable() {
        WifiHotspotManager.getInstance(sContext).setWifiApEnabled(true);
    }

    public static void startDeviceApWork() {
        ConnectInfoSender.getInstance().startDeviceApWork();
    }

    public static void sendHomeLiveWifi(Context context, String ssid, String psw, String deviceName, boolean hotspot, ISetTvWifiListener listener) {
        ConnectInfoSender.getInstance().sendHomeLiveWifi(ssid, psw, deviceName, hotspot, listener);
    }

    /**
     * Searches the network for renderers. Each one found goes into DeviceContainer and to the
     * listeners, and one that reports the chip limit also onto ChipidChecker's list; each one lost
     * leaves them.
     */
    public static void startSearchLiveDevice(Context context) {
        new SearchThread(controlPoint()).start();
    }

    /**
     * Asks the renderers at this address directly (the listener, if any, hears what is found).
     */
    public static void searchDeviceFromIp(String ip, String chipId, IMemoDeviceListener listener) {
        if (listener != null) registerDeviceListener(listener);
        new SearchThread(controlPoint(), ip).start();
    }

    private static synchronized ControlPoint controlPoint() {
        if (sControlPoint == null) {
            sControlPoint = new ControlPoint();
            sControlPoint.addDeviceChangeListener(new ControlPoint.DeviceChangeListener() {
                @Override
                public void deviceAdded(Device device) {
                    if (device.getChipLimit() == CHIP_LIMIT) {
                        ChipidChecker.getInstace().addCheatDevice(device.getFriendlyName(), device.getChipId());
                        for (IMemoDeviceListener listener : sListeners) {
                            listener.onDeviceLimit(device.getFriendlyName(), device.getChipId(), CHIP_LIMIT);
                        }
                    }
                    DeviceContainer.getInstance().addDevice(device);
                    for (IMemoDeviceListener listener : sListeners) listener.onDeviceAdd(device);
                }

                @Override
                public void deviceRemoved(Device device) {
                    DeviceContainer.getInstance().removeDevice(device);
                    for (IMemoDeviceListener listener : sListeners) listener.onDeviceRemove(device);
                }
            });
            sControlPoint.start();
        }
        return sControlPoint;
    }
}
