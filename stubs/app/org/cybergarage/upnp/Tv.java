// Stand-in for one TV dongle: a UPnP media renderer (AVTransport, RenderingControl) with the
// vendor command service. It keeps its own renderer state, fetches the media it is told to play
// (the duration is read from an MP4's mvhd box; other media play with it unknown) and plays it on
// the wall clock, and answers the vendor commands in COMMANDS.
package org.cybergarage.upnp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Tv {
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String COMMAND = "urn:schemas-memo-com:service:MemoCommand:1";
    public static final int MAX_VOLUME = 100;
    public static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    public interface Command {
        String run(Tv tv, String value);
    }

    /**
     * Vendor commands ("key:value", or a bare key) by key, each answering a string.
     */
    public static final Map<String, Command> COMMANDS = new HashMap<>();

    static {
        COMMANDS.put("GetPlayResult", (tv, value) -> tv.playResult);
        COMMANDS.put("GetVolume", (tv, value) -> String.valueOf(tv.volume));
        COMMANDS.put("option", (tv, value) -> {
            for (String pair : value.split("#")) {
                String[] kv = pair.split(":", 2);
                tv.options.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            return "1";
        });
        // UPnP asks friendly names to stay under 64 characters; the dongle refuses longer ones.
        COMMANDS.put("resetname", (tv, value) -> {
            if (value.isEmpty() || value.length() >= 64) return "0";
            tv.name = value;
            return "1";
        });
        COMMANDS.put("restart", (tv, value) -> {
            int clears = Network.clears();
            new Thread(() -> {
                Network.remove(tv);
                synchronized (tv) {
                    tv.uri = null;
                    tv.stop();
                }
                sleep(5000);
                if (clears == Network.clears()) Network.join(tv);
            }).start();
            return "1";
        });
        // Moves to another Wi-Fi, given as URL-encoded JSON {ssid, key, wifi_name_pic}: the dongle
        // fetches the picture of the SSID it shows while it switches, leaves the network, and is
        // back after a while when that Wi-Fi and password are the network's.
        COMMANDS.put("changewifi", (tv, value) -> {
            try {
                JSONObject json = new JSONObject(URLDecoder.decode(value, "UTF-8"));
                String ssid = json.getString("ssid");
                String key = json.getString("key");
                tv.ssidPicture = load(json.getString("wifi_name_pic"));
                int clears = Network.clears();
                new Thread(() -> {
                    Network.remove(tv);
                    tv.ssid = ssid;
                    if (ssid.equals(Network.ssid) && key.equals(Network.password)) {
                        sleep(5000);
                        if (clears == Network.clears()) Network.join(tv);
                    }
                }).start();
                return "1";
            } catch (IOException | JSONException e) {
                return "0";
            }
        });
        // Forgets the home Wi-Fi: the dongle leaves the network.
        COMMANDS.put("disconnectwifi", (tv, value) -> {
            Network.remove(tv);
            tv.ssid = "";
            return "1";
        });
        // The picture player's list, {"images":["url#width:W#height:H", ...]}: the dongle loads
        // each picture and answers "1" when it has them all.
        COMMANDS.put("imagelist", (tv, value) -> {
            List<String> images = new ArrayList<>();
            try {
                JSONArray list = new JSONObject(value).getJSONArray("images");
                for (int i = 0; i < list.length(); i++) {
                    fetch(list.getString(i).split("#")[0]);
                    images.add(list.getString(i));
                }
            } catch (JSONException | IOException e) {
                return "0";
            }
            tv.images = images;
            return "1";
        });
    }

    public final String chipId;
    public final int chipLimit;
    public volatile String name;
    public volatile String ssid;
    /** The dongle's own access point it was set up from ("" for one set up before the run). */
    public volatile String apName = "";
    /** The SSID picture fetched by the last changewifi. */
    public volatile byte[] ssidPicture;
    public volatile String uri;
    public volatile String metaData;
    public volatile int volume = 50;
    public volatile boolean mute;
    public final Map<String, String> options = new HashMap<>();
    /** The pictures of the last image list it loaded. */
    public volatile List<String> images = new ArrayList<>();
    /** "1" when the last Play loaded its media, "2" when it could not, "0" before any. */
    public volatile String playResult = "0";
    private String mState = "NO_MEDIA_PRESENT";
    private int mDuration = -1;
    private long mPositionMs;
    private long mPlayingSince;

    Tv(String name, String chipId, int chipLimit) {
        this.name = name;
        this.chipId = chipId;
        this.chipLimit = chipLimit;
    }

    public synchronized String getState() {
        getPositionMs();
        return mState;
    }

    /** Seconds played; reaching the end stops the media. */
    public synchronized int getPosition() {
        return (int) (getPositionMs() / 1000);
    }

    public synchronized int getDuration() {
        return mDuration;
    }

    private long getPositionMs() {
        long pos = mPositionMs + ("PLAYING".equals(mState) ? System.currentTimeMillis() - mPlayingSince : 0);
        if (mDuration >= 0 && pos >= mDuration * 1000L) {
            mState = "STOPPED";
            mPositionMs = pos = 0;
        }
        return pos;
    }

    /**
     * Runs one control action; the arguments map holds its in-arguments and receives its
     * out-arguments. False answers a UPnP error.
     */
    synchronized boolean invoke(String action, Map<String, String> args) {
        switch (action) {
            case "SetAVTransportURI":
                uri = args.get("CurrentURI");
                metaData = args.get("CurrentURIMetaData");
                mDuration = -1;
                stop();
                return uri != null;
            case "Play":
                return play();
            case "Pause":
                if (!"PLAYING".equals(getState())) return false;
                mPositionMs = getPositionMs();
                mState = "PAUSED_PLAYBACK";
                return true;
            case "Stop":
                stop();
                return true;
            case "Seek":
                if (uri == null) return false;
                mPositionMs = Math.max(0, seconds(args.get("Target")) * 1000L);
                mPlayingSince = System.currentTimeMillis();
                return true;
            case "GetTransportInfo":
                args.put("CurrentTransportState", getState());
                return true;
            case "GetPositionInfo":
                args.put("RelTime", uri == null ? NOT_IMPLEMENTED : time(getPosition()));
                args.put("TrackDuration", mDuration < 0 ? NOT_IMPLEMENTED : time(mDuration));
                return true;
            case "GetMediaInfo":
                args.put("CurrentURI", uri);
                args.put("CurrentURIMetaData", metaData);
                args.put("MediaDuration", mDuration < 0 ? NOT_IMPLEMENTED : time(mDuration));
                return true;
            case "GetVolume":
                args.put("CurrentVolume", String.valueOf(volume));
                return true;
            case "SetVolume":
                volume = Math.max(0, Math.min(MAX_VOLUME, Integer.parseInt(args.get("DesiredVolume"))));
                return true;
            case "GetMute":
                args.put("CurrentMute", mute ? "1" : "0");
                return true;
            case "SetMute":
                mute = "1".equals(args.get("DesiredMute"));
                return true;
            case "GetWifi":
                args.put("Result", command(args.get("Command")));
                return true;
            case "SetWifi":
                return "1".equals(command(args.get("Command")));
        }
        return false;
    }

    private String command(String line) {
        String[] kv = line.split(":", 2);
        Command command = COMMANDS.get(kv[0]);
        return command == null ? null : command.run(this, kv.length > 1 ? kv[1] : "");
    }

    private void stop() {
        mState = uri == null ? "NO_MEDIA_PRESENT" : "STOPPED";
        mPositionMs = 0;
    }

    /** Resumes paused media, or fetches the URI and starts it from the beginning. */
    private boolean play() {
        if (uri == null) return false;
        if (!"PAUSED_PLAYBACK".equals(getState())) {
            mPositionMs = 0;
            mDuration = -1;
            try {
                mDuration = fetch(uri);
                playResult = "1";
            } catch (IOException e) {
                playResult = "2";
                mState = "STOPPED";
                return true;
            }
        }
        mState = "PLAYING";
        mPlayingSince = System.currentTimeMillis();
        return true;
    }

    /** Loads the start of the media; answers its duration in seconds, or -1 when unknown. */
    private static int fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[256 * 1024];
            int n = 0;
            for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0; ) n += r;
            // mvhd (version 0): size, "mvhd", version+flags, created, modified, timescale, duration
            for (int i = 4; i + 24 <= n; i++) {
                if (buf[i] == 'm' && buf[i + 1] == 'v' && buf[i + 2] == 'h' && buf[i + 3] == 'd' && buf[i + 4] == 0) {
                    ByteBuffer box = ByteBuffer.wrap(buf);
                    return (int) ((box.getInt(i + 20) & 0xffffffffL) / box.getInt(i + 16));
                }
            }
            return -1;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] load(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    static String time(int sec) {
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    private static int seconds(String time) {
        int sec = 0;
        for (String part : time.split(":")) sec = sec * 60 + Integer.parseInt(part.trim());
        return sec;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
