package com.seltetra.remote;

import android.net.wifi.ScanResult;
import android.support.v4.app.FragmentActivity;

import com.seltetra.cast.R;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.http.MyTask;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.ToastUtil;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The dongles' Wi-Fi: their own access points and the networks they can join (from the phone's
 * scan), which network a dongle joined, and leaving it.
 */
public class RemoteDevice {
    /** The dongles' own access points are named "tubicast…". */
    private static final String AP_PREFIX = "tubicast";
    private static final RemoteDevice sInstance = new RemoteDevice();
    private final List<AccessPoint> mWifiList = new ArrayList<>();

    public static RemoteDevice getInstance() {
        return sInstance;
    }

    public void startScan() {
        MemoTVCastSDK.startScan();
    }

    /**
     * The dongles' access points in the last scan.
     */
    public List<AccessPoint> getApList() {
        List<AccessPoint> aps = new ArrayList<>();
        for (ScanResult result : MemoTVCastSDK.getScanResults()) {
            if (result.SSID.startsWith(AP_PREFIX)) aps.add(new AccessPoint(result));
        }
        return aps;
    }

    /**
     * Keeps the other networks of the last scan (the ones a dongle can be put on) for getWifiList.
     */
    public synchronized void collectWifilist() {
        mWifiList.clear();
        for (ScanResult result : MemoTVCastSDK.getScanResults()) {
            if (!result.SSID.trim().isEmpty() && !result.SSID.startsWith(AP_PREFIX)) mWifiList.add(new AccessPoint(result));
        }
    }

    public synchronized List<AccessPoint> getWifiList() {
        return new ArrayList<>(mWifiList);
    }

    public synchronized void clearHistoryData() {
        mWifiList.clear();
    }

    /**
     * The Wi-Fi the dongle last said it joined (its status datagram), or "" when not known.
     */
    public String getDeviceWifiSSID(Device device) {
        MemoStatusPacket packet = ConnectInfoSender.sDevicePacketMap.get(device.getChipId());
        return packet == null || packet.reciveSSID == null ? "" : packet.reciveSSID.replace("\"", "");
    }

    /**
     * Tells the dongle to forget its Wi-Fi, which takes it off the network.
     */
    public void disConnectDeviceWifi(FragmentActivity activity, final Device device) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (new MemoTVCastController().setWifi(device, "disconnectwifi:")) {
                    ConnectInfoSender.sDevicePacketMap.remove(device.getChipId());
                } else {
                    ToastUtil.showToast(R.string.cast_disconnect_fail, true);
                }
            }
        }, false);
    }
}
