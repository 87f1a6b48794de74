/*
 * Launches the app as the launcher would and follows the splash screen to MainActivity. startApp,
 * shared by the first three tests, checks the splash content, runs the services the splash starts,
 * waits for the next Intent and requires the splash to finish. After launch the tests check the
 * local HTTP server on port 5000, including byte ranges and missing files, the backend data stored
 * in DefaultSitesManager, NewTabAdBlockManager and preferences, the cache directories, and
 * reaching MainActivity when the backend is down; the last test checks that loadUrlByHomePage
 * opens the built-in browser.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltetra.config.Constant;
import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.databases.NewTabAdBlockManager;
import com.seltetra.util.Utils;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Starts the app as Android does and returns the activity the splash hands on to.
     */
    private static Intent startApp(String screenName) throws Exception {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);
        // The splash must have put a view into frag_container before it hands on.
        assertNotNull(((ViewGroup) splash.findViewById(R.id.frag_container)).getChildAt(0));
        if (screenName != null) AppDriver.saveScreen(splash, screenName);
        // Robolectric only records startService, so the splash's services are run here before
        // waiting for it to move on.
        AppDriver.runStartedServices();
        // 30000 is the limit passed for the splash to start its next screen.
        Intent next = AppDriver.waitForStartedActivity(splash, 30000);
        assertNotNull("splash never moved on", next);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void launcherShowsSplashThenMainActivityWithTabBar() throws Exception {
        Intent next = startApp("1_splash");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = AppDriver.start(next);
        assertTrue(main.findViewById(R.id.tab_home).isShown());
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertTrue(main.findViewById(R.id.tab_more).isShown());
        AppDriver.saveScreen(main, "2_main");
    }

    @Test
    public void splashServesLocalFilesAndStoresBackendData() throws Exception {
        byte[] data = new byte[5000];
        // Each byte holds its index cast to a byte, so values cycle 0 to 255 and wrap, e.g. index
        // 300 holds 44; a range served from the wrong offset shows up.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // The space and brackets in the name must be encoded by IOUtil.encodeUrl and still found
        // by the server.
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/my clip [1].mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(data);
        }

        startApp(null);

        String path = IOUtil.encodeUrl(video.getAbsolutePath());
        assertArrayEquals(data, fetch("http://127.0.0.1:5000" + path, null, 200));
        // The range bytes=100-199 covers both ends, so a 206 answer holds 100 bytes starting with
        // data[100], which is 100.
        byte[] part = fetch("http://127.0.0.1:5000/" + path, "bytes=100-199", 206);
        assertEquals(100, part.length);
        assertEquals(data[100], part[0]);
        fetch("http://127.0.0.1:5000/no/such/file.mp4", null, 404);

        // The site list may fill after startApp returns, so it is polled.
        assertTrue(AppDriver.idleUntil(() -> !DefaultSitesManager.getInstance().getAllSites().isEmpty(), 10000));
        assertEquals("Demo Video", DefaultSitesManager.getInstance().getAllSites().get(0).name);
        assertTrue(NewTabAdBlockManager.getInstance().query("ads.example.com"));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(5, app.getSharedPreferences("TubePrefsFile", Context.MODE_PRIVATE).getInt("youtubelib_versioncode", 0));
        assertEquals(3, app.getSharedPreferences("SETTING_PRE", Context.MODE_PRIVATE).getInt("new_tab_ad_block_version", 0));
        assertTrue(new File(Constant.IMAGECACHE_PATH).isDirectory());
        assertTrue(new File(Constant.VIDEOCACHE_PATH).isDirectory());
    }

    @Test
    public void startReachesMainActivityWithBackendDown() throws Exception {
        // Empties the site table first, so an empty list afterwards shows nothing was fetched.
        DefaultSitesManager.getInstance().replaceAll(java.util.Collections.emptyList());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        // Evicts pooled OkHttp connections so no request reuses one opened before the proxy port
        // changed.
        Utils.sOkHttpClient.connectionPool().evictAll();
        try {
            Intent next = startApp(null);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(DefaultSitesManager.getInstance().getAllSites().isEmpty());
        } finally {
            // Restores the earlier port so later tests reach the backend again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void loadUrlByHomePageOpensTheBuiltInBrowser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loadUrlByHomePage("https://video.demo.example/watch", true);
        Activity browser = AppDriver.start(shadowOf(main).getNextStartedActivity());
        assertTrue(browser instanceof ChromeTabbedActivity);
        // The browser's WebView is taken as the first child of its content view.
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://video.demo.example/watch", shadowOf(webView).getLastLoadedUrl());
    }

    private static byte[] fetch(String url, String range, int expectedCode) throws Exception {
        // Proxy.NO_PROXY sends the request straight to the local server, whatever the http.proxy
        // properties say.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        if (range != null) conn.setRequestProperty("Range", range);
        assertEquals(expectedCode, conn.getResponseCode());
        // For error codes getInputStream would throw, so the body is skipped and null returned.
        if (expectedCode >= 400) return null;
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
