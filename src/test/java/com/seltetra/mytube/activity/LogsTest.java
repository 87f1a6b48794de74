/*
 * Robolectric tests for the log viewer: which log each menu item loads into its WebView, uploading
 * the logs and then emptying them, clearing them without an upload, and writing an exception to
 * the main log. writeLogs fills the main log, the play log and the crash file before each test,
 * with text that names each file so uploaded copies can be matched back. Uploads are counted by
 * the numbered directories that appear under UPLOADS, and loggingOn turns the static logging
 * switch back on after each test.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.elvishew.xlog.XlogInstance;
import com.elvishew.xlog.XlogInstance2;
import com.seltetra.config.AssembleConstants;
import com.seltetra.util.Utils;
import com.tubicast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /**
     * Each upload adds a subdirectory named by the next number; uploads() returns the highest one.
     */
    private static final File UPLOADS = new File("target/backend/state/collCrash");
    /**
     * Order matters: 0 is the main log, 1 the play log and 2 the crash file, as the shown[]
     * indexes and the checks assume.
     */
    private File[] mLogs;

    @Before
    public void writeLogs() throws Exception {
        mLogs = new File[]{new File(XlogInstance.getInstance().getLogFilePath()),
                new File(XlogInstance2.getInstance().getLogFilePath()), new File(XlogInstance2.getInstance().getCrashFilePath())};
        for (File log : mLogs) {
            log.getParentFile().mkdirs();
            // The content "log of <name>" lets a test match an uploaded copy to the file it came
            // from.
            Files.write(log.toPath(), ("log of " + log.getName()).getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void loggingOn() {
        // Turning the switch back on here also covers a test that fails while logging is off.
        AssembleConstants.sOpenXLog = true;
    }

    @Test
    public void logViewerShowsEachLogThenUploadsAndDeletesThem() throws Exception {
        LogReadingActivity viewer = Robolectric.setupActivity(LogReadingActivity.class);
        WebView web = viewer.findViewById(R.id.guide_webview);
        // On opening, the viewer shows the main log.
        assertEquals(Uri.fromFile(mLogs[0]).toString(), shadowOf(web).getLastLoadedUrl());
        int[] items = {R.id.action_settings1, R.id.action_settings3, R.id.action_settings2};
        // settings1 shows the play log, settings3 the crash file, and settings2 the main log
        // again.
        int[] shown = {1, 2, 0};
        for (int i = 0; i < items.length; i++) {
            shadowOf(viewer).clickMenuItem(items[i]);
            assertEquals(Uri.fromFile(mLogs[shown[i]]).toString(), shadowOf(web).getLastLoadedUrl());
        }

        // The play log's printer is open on this run's storage, as after a cast.
        java.lang.reflect.Field instance = XlogInstance2.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        XlogInstance2.getInstance().init();
        logged("cast one");
        int before = uploads();
        // settings5 uploads: a dialog shows while it runs, then closes, and the viewer finishes.
        shadowOf(viewer).clickMenuItem(R.id.action_settings5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppDriver.idleUntil(() -> !dialog.isShowing(), 20000));
        assertTrue(viewer.isFinishing());
        assertEquals(before + 1, uploads());
        for (File log : mLogs) {
            // The copy in the new numbered directory keeps the original text, and the local file
            // is emptied.
            assertTrue(read(new File(UPLOADS, String.valueOf(before + 1) + "/" + log.getName())).startsWith("log of " + log.getName()));
            assertEquals(0, log.length());
        }
        assertTrue(AssembleConstants.sOpenXLog);
        // The play log is still writable after being emptied.
        logged("cast two");

        Files.write(mLogs[0].toPath(), "new".getBytes(StandardCharsets.UTF_8));
        Files.write(mLogs[1].toPath(), "new".getBytes(StandardCharsets.UTF_8));
        LogReadingActivity again = Robolectric.setupActivity(LogReadingActivity.class);
        // settings4 empties the main and play logs without uploading, then finishes.
        shadowOf(again).clickMenuItem(R.id.action_settings4);
        assertEquals(0, mLogs[0].length());
        assertEquals(0, mLogs[1].length());
        assertTrue(again.isFinishing());
        logged("cast three");
    }

    /** Logs to the play log and waits until its file holds the line. */
    private void logged(String line) throws Exception {
        XlogInstance2.i(line);
        // Writes may finish asynchronously, so the file is polled for up to 5 s.
        assertTrue(AppDriver.idleUntil(() -> read(mLogs[1]).contains(line), 5000));
    }

    /**
     * Logging off, no log files, the server unreachable: the dialog closes and logging is on after.
     */
    @Test
    public void uploadDialogClosesWhenNothingIsSent() throws Exception {
        int before = uploads();
        AssembleConstants.sOpenXLog = false;
        // With logging off, and then with the log files deleted, an upload must still close its
        // dialog.
        assertUploadEnds();
        AssembleConstants.sOpenXLog = true;
        for (File log : mLogs) log.delete();
        assertUploadEnds();
        assertTrue(AssembleConstants.sOpenXLog);

        writeLogs();
        String port = System.getProperty("https.proxyPort");
        // Proxy port 1, with pooled connections evicted so a new connection must be opened, makes
        // the upload fail. The old value is restored in finally.
        System.setProperty("https.proxyPort", "1");
        Utils.sOkHttpClient.connectionPool().evictAll();
        try {
            assertUploadEnds();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        assertTrue(AssembleConstants.sOpenXLog);
        // A failed upload adds no directory and keeps the logs.
        assertEquals(before, uploads());
        assertFalse(mLogs[0].length() == 0);
    }

    @Test
    public void errorLogKeepsTheException() throws Exception {
        // The permission is granted before init, and the error's exception text must reach the
        // main log within 5 s.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XlogInstance.init(RuntimeEnvironment.getApplication());
        XlogInstance.e("cast failed", new IllegalStateException("no renderer"));
        assertTrue(AppDriver.idleUntil(() -> read(mLogs[0]).contains("IllegalStateException: no renderer"), 5000));
    }

    private static void assertUploadEnds() throws Exception {
        LogReadingActivity viewer = Robolectric.setupActivity(LogReadingActivity.class);
        shadowOf(viewer).clickMenuItem(R.id.action_settings5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.idleUntil(() -> !dialog.isShowing(), 20000));
        assertTrue(viewer.isFinishing());
    }

    private static int uploads() {
        // list() returns null when the directory does not exist yet, which counts as 0. Every name
        // is parsed as a number.
        String[] dirs = UPLOADS.list();
        int max = 0;
        for (String dir : dirs == null ? new String[0] : dirs) max = Math.max(max, Integer.parseInt(dir));
        return max;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
