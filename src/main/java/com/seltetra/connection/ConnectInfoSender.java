package com.seltetra.connection;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.http.MyTask;
import com.seltetra.sdk.MemoTVCastSDK;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Talks to the dongles over UDP on their port: asks the network for their status, hands a new
 * dongle the Wi-Fi to join, and keeps each answer (JSON) in sDevicePacketMap by chip id.
 */
public class ConnectInfoSender {
    public static final int PORT = 48899;
    private static final int ROUNDS = 10;
    private static final byte[] QUERY = "GetStatus:".getBytes(StandardCharsets.UTF_8);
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
                    for (int round = 0; round < ROUNDS; round++) {
                        ask(socket, QUERY, broadcast);
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(e);
                } finally {
                    mRunning = false;
                }
            }
        }, false);
    }

    /**
     * Hands the dongle whose access point the phone is on (the Wi-Fi's gateway) the network to
     * join, its password and the name to take, then asks it for its status once a second for up
     * to a minute, until it joined (3) or failed (1 after 2). Each answer goes into sDevicePacketMap
     * and, as a copy of its own, to the listener; no answer in the first three seconds is told as
     * null (handed over, no reply).
     */
    public void sendHomeLiveWifi(final String ssid, final String psw, final String deviceName, final boolean hotspot,
                                 final MemoTVCastSDK.ISetTvWifiListener listener) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(1000);
                    WifiManager wm = (WifiManager) ChromeApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                    InetAddress dongle = InetAddress.getByName(IOUtil.intIP2StringIP(wm.getDhcpInfo().gateway));
                    byte[] request = ("SetWifi:" + new JSONObject().put("ssid", ssid).put("pw", psw).put("deviceName", deviceName)
                            .put("mode", hotspot ? 1 : 0)).getBytes(StandardCharsets.UTF_8);
                    int lastStatus = 0;
                    boolean done = false;
                    for (int round = 0; round < 60 && !done; round++) {
                        for (MemoStatusPacket packet : ask(socket, round == 0 ? request : QUERY, dongle)) {
                            listener.onApStateChanged(copy(packet), true);
                            done |= packet.status == 3 || packet.status == 1 && lastStatus == 2;
                            lastStatus = packet.status;
                        }
                        if (round == 2 && lastStatus == 0) {
                            listener.onApStateChanged(null, false);
                        }
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e(e);
                    listener.onSendFail();
                }
            }
        }, false);
    }

    /**
     * Sends the request and reads the answers until a second passes without one; each goes into
     * sDevicePacketMap.
     */
    private static List<MemoStatusPacket> ask(DatagramSocket socket, byte[] request, InetAddress to) throws IOException, JSONException {
        socket.send(new DatagramPacket(request, request.length, to, PORT));
        List<MemoStatusPacket> answers = new ArrayList<>();
        byte[] buf = new byte[2048];
        try {
            while (true) {
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                socket.receive(reply);
                answers.add(putPacket(new JSONObject(new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8))));
            }
        } catch (SocketTimeoutException ignored) {
        }
        return answers;
    }

    private static MemoStatusPacket copy(MemoStatusPacket packet) {
        MemoStatusPacket copy = new MemoStatusPacket();
        copy.chipId = packet.chipId;
        copy.status = packet.status;
        copy.wifi_status = packet.wifi_status;
        copy.apName = packet.apName;
        copy.reciveSSID = packet.reciveSSID;
        copy.pw = packet.pw;
        copy.deviceName = packet.deviceName;
        copy.ip = packet.ip;
        return copy;
    }

    private static MemoStatusPacket putPacket(JSONObject json) {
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
        return packet;
    }
}
