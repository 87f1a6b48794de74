package com.seltetra.remote;

import android.support.v4.app.FragmentActivity;

import com.seltetra.cast.R;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.http.MyTask;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.ToastUtil;

import org.cybergarage.upnp.Device;

/**
 * A dongle's own Wi-Fi: which network it joined, and leaving it.
 */
public class RemoteDevice {
    private static final RemoteDevice sInstance = new RemoteDevice();

    public static RemoteDevice getInstance() {
        return sInstance;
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
