package com.seltetra.connection;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.http.MyTask;
import com.seltetra.util.LogUtil;
import com.seltetra.utils.IOUtil;

import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Talks to the dongles over UDP on their port: asks the network for their status and keeps each
 * answer (JSON) in sDevicePacketMap by chip id.
 */
public class ConnectInfoSender {
    public static final int PORT = 48899;
    private static final int ROUNDS = 10;
    public static HashMap<String, MemoStatusPacket> sDevicePacketMap = new HashMap<>();
    private static final ConnectInfoSender sInstance = new ConnectInfoSender();
    private volatile boolean mRunning;

    public static ConnectInfoSender getInstance() {
        return sInstance;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Asks the Wi-Fi's broadcast address for the dongles' status once a second, ten times.
     */
    public synchronized void startDeviceApWork() {
        if (mRunning) return;
        mRunning = true;
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    socket.setSoTimeout(1000);
                    WifiManager wm = (WifiManager) ChromeApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                    DhcpInfo dhcp = wm.getDhcpInfo();
                    InetAddress broadcast = InetAddress.getByName(IOUtil.intIP2StringIP((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask));
                    byte[] query = "GetStatus:".getBytes(StandardCharsets.UTF_8);
                    byte[] buf = new byte[2048];
                    for (int round = 0; round < ROUNDS; round++) {
                        socket.send(new DatagramPacket(query, query.length, broadcast, PORT));
                        try {
                            while (true) {
                                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                                socket.receive(reply);
                                putPacket(new JSONObject(new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8)));
                            }
                        } catch (SocketTimeoutException ignored) {
                        }
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(e);
                } finally {
                    mRunning = false;
                }
            }
        }, false);
    }

    private static void putPacket(JSONObject json) {
        MemoStatusPacket packet = new MemoStatusPacket();
        packet.chipId = json.optString("chipId");
        packet.status = json.optInt("status");
        packet.wifi_status = json.optInt("wifi_status");
        packet.apName = json.optString("apName");
        packet.reciveSSID = json.optString("reciveSSID");
        packet.pw = json.optString("pw");
        packet.deviceName = json.optString("deviceName");
        packet.ip = json.optString("ip");
        synchronized (sDevicePacketMap) {
            sDevicePacketMap.put(packet.chipId, packet);
        }
    }
}
