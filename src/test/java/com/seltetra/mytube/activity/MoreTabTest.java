/*
 * Drives the More tab of MainActivity under Robolectric. moreTab builds a fresh activity and opens
 * the tab, and click taps a row and returns the Intent that tap started, which each test checks or
 * starts itself. The tests cover the version lookup, sharing, the support and terms pages, the
 * settings screen writing SETTING_PRE, the logging rows that follow AssembleConstants.sOpenXLog,
 * and the history screen replaying a web entry and a local clip on a TV added to org.cybergarage
 * Network. Network and sOpenXLog are static, so the @After hook resets both after every test.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.config.AssembleConstants;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.service.PlayListService;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.cybergarage.upnp.Network;
import org.cybergarage.upnp.Tv;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mMain;

    @After
    public void tvsOff() {
        Network.clear();
        // logRowsShowOnlyWithLoggingOn sets this flag to false; restoring it keeps later tests
        // from building the tab with the logging rows hidden.
        AssembleConstants.sOpenXLog = true;
    }

    private void moreTab() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.tab_more).performClick();
        // Runs the tab switch and the work it posts to the main looper before the caller looks up
        // the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int id) throws Exception {
        mMain.findViewById(id).performClick();
        return AppDriver.waitForStartedActivity(mMain, 5000);
    }

    @Test
    public void moreTabSharesOpensPagesAndSettingsAndChecksTheVersion() throws Exception {
        moreTab();
        MoreFragment more = (MoreFragment) mMain.getSupportFragmentManager().findFragmentByTag("tab4");
        // The version entity arrives after the tab opens, so the test polls for it before reading
        // versionCode.
        assertTrue(AppDriver.idleUntil(() -> more.mAppVersionEntity != null, 10000));
        assertEquals(10023, more.mAppVersionEntity.versionCode);

        Intent share = click(R.id.layout4);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.demostream", shared.getStringExtra(Intent.EXTRA_TEXT));
        shared = click(R.id.layout4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        assertTrue(new File(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7)).length() > 100);

        assertEquals("http://www.demostream.example/support", click(R.id.layout6).getDataString());
        assertEquals("http://www.demostream.example/terms/", click(R.id.layout8).getDataString());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, click(R.id.layout2)).setup();
        ((Switch) settings.get().findViewById(R.id.setting_adult_lock)).setChecked(true);
        ((EditText) settings.get().findViewById(R.id.setting_task_num)).setText("3");
        // The two preference checks below pass only if pausing the screen stores the switch and
        // the typed task count, which is read back as the int 3.
        settings.pause();
        Context prefs = mApp;
        assertTrue(prefs.getSharedPreferences("SETTING_PRE", 0).getBoolean("setting_adult_lock", false));
        assertEquals(3, prefs.getSharedPreferences("SETTING_PRE", 0).getInt("setting_task_num", 0));
    }

    @Test
    public void logRowsShowOnlyWithLoggingOn() {
        moreTab();
        assertTrue(mMain.findViewById(R.id.layout9).isShown());
        AssembleConstants.sOpenXLog = false;
        // A new activity is built after clearing the flag, so the tab is laid out under the new
        // value.
        moreTab();
        assertFalse(mMain.findViewById(R.id.layout7).isShown());
        assertFalse(mMain.findViewById(R.id.layout9).isShown());
    }

    @Test
    public void historyListsWhatWasPlayedNewestFirstAndPlaysIt() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Makes the WifiManager report Network.ADDRESS as both the connection and the DHCP address
        // before initIp runs; MemoDeviceService.mIp later builds the expected cast URL.
        shadowOf(info).setInetAddress(InetAddress.getByName(Network.ADDRESS));
        WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = info.getIpAddress();
        shadowOf(wm).setDhcpInfo(dhcp);
        MemoDeviceService.initIp(mApp);
        mApp.startService(new Intent(mApp, PlayListService.class));
        // Robolectric only records startService, so runStartedServices is needed for
        // PlayListService to be created.
        AppDriver.runStartedServices();
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/history clip.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        // Emptying play_history first leaves exactly the two rows inserted next, which the row
        // count of 2 depends on.
        TubicastDatabaseHelper.getInstance(mApp).getWritableDatabase().delete("play_history", null, null);
        PlayHistoryManager.getInstance().insert(clip.getAbsolutePath(), "", clip.getName(), 100, "");
        // Inserted with lastTime 200 against the clip's 100, so Web video is the newer entry and
        // takes the first row.
        PlayHistoryManager.getInstance().insert("https://video.demo.example/watch", "", "Web video", 200, "");
        Tv tv = Network.add("Living Room", "chip-m1", 0);
        MemoTVCastSDK.startSearchLiveDevice(mApp);
        assertTrue(AppDriver.idleUntil(() -> DeviceContainer.getInstance().getDeviceFromChipId("chip-m1") != null, 10000));

        moreTab();
        HistoryActivity history = (HistoryActivity) AppDriver.start(click(R.id.layout_history));
        RecyclerView list = history.findViewById(R.id.rv_history);
        assertTrue(AppDriver.idleUntil(() -> list.getChildCount() == 2, 5000));
        assertEquals("Web video", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("history clip.mp4", ((TextView) list.getChildAt(1).findViewById(R.id.tv_video_title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent web = shadowOf(history).getNextStartedActivity();
        assertEquals(ChromeTabbedActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://video.demo.example/watch", web.getDataString());

        list.getChildAt(1).performClick();
        // The clip is expected through the app's own server on port 5000 at the wifi address set
        // above, with its path in encoded form; the space in the file name must survive that
        // encoding.
        String url = "http://" + MemoDeviceService.mIp + ":5000" + IOUtil.encodeUrl(clip.getAbsolutePath());
        assertTrue(AppDriver.idleUntil(() -> {
            // Each poll moves the main looper clock 200 ms forward so delayed casting steps run;
            // the wait ends when the TV holds the URL, reports PLAYING and the panel shows
            // playing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return url.equals(tv.uri) && "PLAYING".equals(tv.getState()) && AppDriver.panelPlaying();
        }, 20000));
    }
}
