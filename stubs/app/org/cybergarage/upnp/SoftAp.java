// Stand-in for a new TV dongle that is on no network yet: it opens its own Wi-Fi access point
// ("tubicast<chip>_<password>"), answering at a loopback address of its own (the gateway the phone
// gets when it joins), and takes Wi-Fi provisioning there over UDP on Network.PORT:
// "SetWifi:{ssid, pw, deviceName}" makes it join that Wi-Fi, "GetStatus:" asks how it went; each
// is answered with its status (JSON): 1 not set up, 2 joining, then 3 joined (ip: its address on
// the network), or 1 with wifi_status 1 (the router turned it away), 2 (no such network) or 3
// (wrong password), as the run set the network up (Network.ssid, password, rejecting). Once it
// joined it has the name it was given and is found by the next search.
package org.cybergarage.upnp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public final class SoftAp {
    private static final Random RANDOM = new Random();
    /** How long joining the Wi-Fi takes, and looking for a network that is not there. */
    private static final long JOIN_MS = 1500;
    private static final long LOOK_MS = 10000;

    public final Tv tv;
    public final String ssid;
    public final String password;
    public final String address = "127." + (1 + RANDOM.nextInt(254)) + "." + RANDOM.nextInt(256) + "." + (1 + RANDOM.nextInt(254));
    private final DatagramSocket mSocket;
    private volatile int mStatus = 1;
    private volatile int mWifiStatus;
    private volatile String mReceivedSsid = "";

    private SoftAp(String chipId) throws IOException {
        tv = new Tv("tubicast", chipId, 0);
        password = String.format("%08d", RANDOM.nextInt(100000000));
        ssid = "tubicast" + chipId + "_" + password;
        mSocket = new DatagramSocket(new InetSocketAddress(address, Network.PORT));
        Thread thread = new Thread(this::serve, "softap-udp");
        thread.setDaemon(true);
        thread.start();
    }

    /** A new dongle with its access point open. */
    public static SoftAp open(String chipId) throws IOException {
        return new SoftAp(chipId);
    }

    public void close() {
        mSocket.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                mSocket.receive(request);
                String line = new String(buf, 0, request.getLength(), StandardCharsets.UTF_8);
                if (line.startsWith("SetWifi:") && mStatus == 1) {
                    JSONObject config = new JSONObject(line.substring("SetWifi:".length()));
                    mStatus = 2;
                    mWifiStatus = 0;
                    mReceivedSsid = config.getString("ssid");
                    new Thread(() -> join(config.optString("ssid"), config.optString("pw"), config.optString("deviceName"))).start();
                }
                byte[] status = new JSONObject().put("chipId", tv.chipId).put("status", mStatus).put("wifi_status", mWifiStatus)
                        .put("apName", ssid).put("reciveSSID", mReceivedSsid).put("deviceName", tv.name)
                        .put("ip", mStatus == 3 ? Network.ADDRESS : "").toString().getBytes(StandardCharsets.UTF_8);
                mSocket.send(new DatagramPacket(status, status.length, request.getSocketAddress()));
            } catch (IOException | JSONException e) {
                if (!mSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void join(String wifi, String pw, String name) {
        int clears = Network.clears();
        // It looks for the network for a while (a hotspot may be turned on meanwhile).
        for (long waited = 0; waited < JOIN_MS || !wifi.equals(Network.ssid) && waited < LOOK_MS; waited += 250) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException ignored) {
            }
        }
        mWifiStatus = !wifi.equals(Network.ssid) ? 2 : Network.rejecting ? 1 : !pw.equals(Network.password) ? 3 : 0;
        if (mWifiStatus != 0 || clears != Network.clears()) {
            mStatus = 1;
            return;
        }
        tv.name = name;
        tv.apName = ssid;
        Network.join(tv, false);
        mStatus = 3;
    }
}
