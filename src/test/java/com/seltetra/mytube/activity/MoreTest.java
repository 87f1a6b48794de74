/*
 * Two Robolectric tests: one types a URL into TestTubicastActivity and expects a TV registered on
 * org.cybergarage Network to end up playing it, the other checks how PlayHistoryManager orders and
 * merges entries. The @After hook clears Network, which is static, so no TV carries over into a
 * later test.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.databases.VideoBean;
import com.seltetra.sdk.MemoTVCastSDK;
import com.tubicast.R;

import org.cybergarage.upnp.Network;
import org.cybergarage.upnp.Tv;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @After
    public void tvsOff() {
        Network.clear();
    }

    @Test
    public void dongleTestScreenCastsTheTypedUrlToTheTv() throws Exception {
        Tv tv = Network.add("Test TV", "chip-t1", 0);
        MemoTVCastSDK.startSearchLiveDevice(RuntimeEnvironment.getApplication());
        assertTrue(AppDriver.idleUntil(() -> DeviceContainer.getInstance().getDeviceFromChipId("chip-t1") != null, 10000));
        // Clears the device the search may have selected, so the cast starts with none chosen.
        DeviceContainer.getInstance().setSelectedDevice(null);

        TestTubicastActivity screen = Robolectric.setupActivity(TestTubicastActivity.class);
        String url = "http://api.backend.example/KXGApi/icon.png";
        ((EditText) screen.findViewById(R.id.test_url_et)).setText(url);
        screen.findViewById(R.id.test_cast_btn).performClick();
        assertTrue(AppDriver.idleUntil(() -> {
            // Advances the main looper 200 ms per poll so delayed steps of the cast get to run
            // before the TV state is checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return url.equals(tv.uri) && "PLAYING".equals(tv.getState()) && AppDriver.panelPlaying();
        }, 20000));
    }

    /**
     * The play history the history screen lists: newest first, a replayed item once, at its latest play.
     */
    @Test
    public void playHistoryIsNewestFirstAndHoldsEachItemOnce() {
        // Starts from an empty table so only the three inserts below count.
        TubicastDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("play_history", null, null);
        PlayHistoryManager history = PlayHistoryManager.getInstance();
        history.insert("/sdcard/Movies/a.mp4", "http://1.2.3.4:5000/sdcard/Movies/a.mp4", "a.mp4", 100, "");
        history.insert("https://video.demo.example/b", "https://video.demo.example/b.m3u8", "B", 200, "http://pic/b.png");
        // a.mp4 is played again at 300, so it must appear once, first, with lastTime 300, ahead of
        // B at 200.
        history.insert("/sdcard/Movies/a.mp4", "http://1.2.3.4:5000/sdcard/Movies/a.mp4", "a.mp4", 300, "");
        List<String> rows = new ArrayList<>();
        // Each row joins name, rowUrl, lastTime and picUrl with spaces; a.mp4's empty picUrl
        // leaves the trailing space seen as "300 ," in the expected string.
        for (VideoBean video : history.getAllHistory()) rows.add(video.name + " " + video.rowUrl + " " + video.lastTime + " " + video.picUrl);
        assertEquals("[a.mp4 /sdcard/Movies/a.mp4 300 , B https://video.demo.example/b 200 http://pic/b.png]", rows.toString());
    }
}
