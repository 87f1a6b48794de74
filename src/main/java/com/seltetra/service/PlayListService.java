/*
 * A sticky started service that keeps one NanoHTTPD file server on port 5000 and casts favorites.
 * onStartCommand routes each intent by its action: start the server, log a manual cast, or run
 * castItem on a background task, which starts the server itself when the favorite is a local path.
 * startHttpServer and onDestroy lock on the same class object, so the static server is started and
 * stopped under one lock.
 */
package com.seltetra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.databases.FavoriteManager;
import com.seltetra.databases.VideoBean;
import com.seltetra.http.MyTask;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.LogUtil;
import com.seltetra.utils.IOUtil;

import org.cybergarage.upnp.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the phone's files over HTTP on port 5000, at http://ip:5000 + the file's absolute path as
 * IOUtil.encodeUrl gives it (a leading "//" is taken too), with byte ranges for players that seek.
 * It also casts a favorite (cast.item, extra raw_url) to the selected device and notes the casts
 * made from the remote-control panel (cast.manual).
 */
public class PlayListService extends Service {
    private static final String TAG = "PlayListService";
    public static final String sActionStartHttpServer = "com.seltetra.action.service.starthttpserver";
    public static final String sActionCastManual = "com.seltetra.action.service.cast.manual";
    public static final String sActionCastItem = "com.seltetra.action.service.cast.item";
    public static final int PORT = 5000;

    /**
     * One server for the process: it outlives a service instance that is dropped without onDestroy.
     */
    private static FileServer sServer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and with no action the server is started again.
        String action = intent == null ? null : intent.getAction();
        if (action == null || sActionStartHttpServer.equals(action)) {
            startHttpServer();
        } else if (sActionCastManual.equals(action)) {
            LogUtil.d(TAG, "cast from the remote: " + intent.getStringExtra("raw_url"));
        } else if (sActionCastItem.equals(action)) {
            castItem(intent.getStringExtra("raw_url"));
        }
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the server through the null-intent branch.
        return START_STICKY;
    }

    /**
     * Plays the favorite with this rowUrl on the selected device (a file path is served from here)
     * and posts EventVideoBean: 1 when the device loaded it (its media info then read into the
     * device), 2 when not.
     */
    private void castItem(final String rawUrl) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Every favorite with an equal rowUrl is cast and reported, so duplicates are cast
                // one after another; a rawUrl that matches none posts nothing.
                for (VideoBean video : FavoriteManager.getInstance().getAllFavorites()) {
                    if (!TextUtils.equals(video.rowUrl, rawUrl)) continue;
                    String url = rawUrl;
                    // Only paths starting with "/" are served from here; any other rawUrl goes to
                    // the device unchanged.
                    if (rawUrl.startsWith("/")) {
                        startHttpServer();
                        // The phone's IP is looked up only when it is not yet known.
                        if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
                            MemoDeviceService.initIp(PlayListService.this);
                        }
                        url = "http://" + MemoDeviceService.mIp + ":" + PORT + IOUtil.encodeUrl(rawUrl);
                    }
                    Device device = DeviceContainer.getInstance().getSelectedDevice();
                    MemoTVCastController controller = new MemoTVCastController();
                    // Each check runs only if the one before passed: a selected device, a chip id
                    // for which checkChipid does not return -1, an answered play, and a
                    // GetPlayResult answer other than "2".
                    boolean played = device != null && ChipidChecker.getInstace().checkChipid(device.getChipId()) != -1
                            && controller.play(device, url, video.name)
                            && !"2".equals(controller.getWifi(device, "GetPlayResult"));
                    if (played) controller.getMediaInfo(device);
                    EventBus.getDefault().post(new EventVideoBean(rawUrl, played ? 1 : 2, video.name));
                }
            }
        }, true);
    }

    private static synchronized void startHttpServer() {
        // A server that failed to start or has stopped is replaced; a live one is kept.
        if (sServer != null && sServer.isAlive()) {
            return;
        }
        sServer = new FileServer();
        try {
            // The second argument makes NanoHTTPD run its threads as daemons.
            sServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            LogUtil.d(TAG, "http server started on " + PORT);
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (PlayListService.class) {
            if (sServer != null) {
                sServer.stop();
                sServer = null;
            }
        }
    }

    static class FileServer extends NanoHTTPD {
        FileServer() {
            super(PORT);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String path = session.getUri();
            // A URI like "//storage/a.mp4" becomes "/storage/a.mp4", the file's absolute path.
            while (path.startsWith("//")) {
                path = path.substring(1);
            }
            File file = new File(path);
            if (!file.isFile() || !file.canRead()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
            String mime = getMimeType(file.getName());
            long length = file.length();
            try {
                String range = session.getHeaders().get("range");
                if (range != null && range.startsWith("bytes=")) {
                    // A limit of -1 keeps empty parts: "bytes=200-" gives ["200", ""] and
                    // "bytes=-300" gives ["", "300"]. A list such as "0-1,5-6" fails to parse and
                    // gets 400.
                    String[] parts = range.substring("bytes=".length()).split("-", -1);
                    // For a 1000-byte file, "200-" gives 200 to 999 and "-300" gives the last 300
                    // bytes, 700 to 999. "500-2000" is clipped to 500 to 999.
                    long start = parts[0].isEmpty() ? Math.max(0, length - Long.parseLong(parts[1])) : Long.parseLong(parts[0]);
                    long end = parts[0].isEmpty() || parts[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(parts[1]), length - 1);
                    if (start >= length || start > end) {
                        Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                        response.addHeader("Content-Range", "bytes */" + length);
                        return response;
                    }
                    InputStream in = new FileInputStream(file);
                    long skipped = 0;
                    // skip may pass over fewer bytes than asked, so it is repeated until start is
                    // reached.
                    while (skipped < start) {
                        skipped += in.skip(start - skipped);
                    }
                    // The stream is handed to NanoHTTPD with a length of end - start + 1 bytes,
                    // for example 800 for 200 to 999.
                    Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
                    response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
                    response.addHeader("Accept-Ranges", "bytes");
                    return response;
                }
                Response response = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), length);
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            } catch (IOException | NumberFormatException e) {
                LogUtil.e(e);
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad Request");
            }
        }

        private static String getMimeType(String name) {
            // Spaces become underscores because getFileExtensionFromUrl gives no extension for
            // names with characters it does not accept. The result is lower-cased, so "Movie.MP4"
            // looks up "mp4".
            String ext = MimeTypeMap.getFileExtensionFromUrl(name.replace(' ', '_')).toLowerCase(Locale.US);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // Unknown extensions are served as application/octet-stream.
            return TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
        }
    }
}
