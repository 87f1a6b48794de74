// Stand-in for the home network the TV dongles are on, as a run sets it: which dongles are on it
// (Network.add/remove), their SSDP announcements (alive, byebye) to the started control points,
// and the dongles' UDP status answers at ADDRESS:PORT. The dongles and the phone share ADDRESS, a
// loopback address picked per run, so runs on one machine do not meet.
package org.cybergarage.upnp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Network {
    private static final Random RANDOM = new Random();
    public static final String ADDRESS = "127." + (1 + RANDOM.nextInt(254)) + "." + RANDOM.nextInt(256) + "." + (1 + RANDOM.nextInt(254));
    /** The dongles' UDP port for status (and provisioning) datagrams. */
    public static final int PORT = 48899;
    /** The Wi-Fi the dongles join when they come on the network, and its password. */
    public static String ssid = "HomeWiFi";
    public static String password = "home-password";
    /** True when the router turns new devices away. */
    public static boolean rejecting;

    private static final List<Tv> sTvs = new CopyOnWriteArrayList<>();
    private static final List<ControlPoint> sControlPoints = new CopyOnWriteArrayList<>();
    private static DatagramSocket sSocket;
    /** Counts the clears: a dongle coming back after one does not join the cleared run's network. */
    private static volatile int sClears;

    private Network() {
    }

    /** Puts a dongle on the network; chipLimit 101 makes it report the chip limit. */
    public static Tv add(String name, String chipId, int chipLimit) {
        Tv tv = new Tv(name, chipId, chipLimit);
        join(tv);
        return tv;
    }

    static void join(Tv tv) {
        join(tv, true);
    }

    /** Without the announcement the dongle is found only by the next search. */
    static void join(Tv tv, boolean announce) {
        listen();
        tv.ssid = ssid;
        sTvs.add(tv);
        if (announce) {
            for (ControlPoint cp : sControlPoints) cp.alive(tv);
        }
    }

    /** Takes the dongle off the network: it says byebye. */
    public static void remove(Tv tv) {
        if (sTvs.remove(tv)) {
            for (ControlPoint cp : sControlPoints) cp.byebye(tv);
        }
    }

    public static void clear() {
        sClears++;
        for (Tv tv : sTvs) remove(tv);
    }

    static int clears() {
        return sClears;
    }

    public static boolean isOn(Tv tv) {
        return sTvs.contains(tv);
    }

    static List<Tv> tvs() {
        return sTvs;
    }

    static void attach(ControlPoint cp) {
        sControlPoints.add(cp);
    }

    /** Each datagram to ADDRESS:PORT is answered by every dongle on the network with its status (JSON). */
    private static synchronized void listen() {
        if (sSocket != null) return;
        try {
            sSocket = new DatagramSocket(new InetSocketAddress(ADDRESS, PORT));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (true) {
                    try {
                        DatagramPacket request = new DatagramPacket(buf, buf.length);
                        sSocket.receive(request);
                        for (Tv tv : sTvs) {
                            byte[] status = new JSONObject().put("chipId", tv.chipId).put("status", 3)
                                    .put("reciveSSID", tv.ssid).put("deviceName", tv.name).put("ip", ADDRESS)
                                    .put("apName", tv.apName).toString().getBytes(StandardCharsets.UTF_8);
                            sSocket.send(new DatagramPacket(status, status.length, request.getSocketAddress()));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "dongle-udp");
        thread.setDaemon(true);
        thread.start();
    }
}
