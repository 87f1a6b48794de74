package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.databases.FavoriteManager;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.sdk.IMemoDeviceListener;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.service.PlayListService;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Network;
import org.cybergarage.upnp.Tv;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finding TVs, casting to them and remote-controlling them, on the TV stand-in (Network/Tv).
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Shared application from Robolectric, used for services, strings and the Wi-Fi shadow.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Only created by showPanel; tests that never show the panel leave it null.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        Network.clear();
        // The panel is kept in a static field; clearing it makes getInstance build a new fragment
        // instead of handing out one tied to the last test's activity.
        java.lang.reflect.Field panel = TubiRemoteDialogFragment.class.getDeclaredField("sInstance");
        panel.setAccessible(true);
        panel.set(null, null);
        // The phone is on the stand-in's network: its address and broadcast address are ADDRESS.
        WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(Network.ADDRESS));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Both addresses come from the same WifiInfo, so the DHCP address matches the connection
        // info.
        dhcp.ipAddress = info.getIpAddress();
        dhcp.netmask = -1;
        shadowOf(wm).setDhcpInfo(dhcp);
        // Must run after the Wi-Fi shadow is filled, since clip builds its URLs from the mIp this
        // sets.
        MemoDeviceService.initIp(mApp);
        mApp.startService(new Intent(mApp, PlayListService.class));
        // startService only records the intent under Robolectric; this creates the service and
        // runs its start command.
        AppDriver.runStartedServices();
    }

    @After
    public void tearDown() {
        // Tears the activity down so its panel and timers do not run into the next test.
        if (mMain != null) mMain.pause().stop().destroy();
        Network.clear();
    }

    /**
     * Runs the main looper ten times faster than the wall clock until the condition holds, then
     * lets the answers already on their way arrive.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 20 s, independent of how far the looper clock is pushed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper clock, so delayed posts such as position polling fire, while the
            // sleep lets the network threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Posts that arrive just after the condition holds are run now rather than in the next
        // step.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(int resId) throws Exception {
        // Only the newest toast counts; an earlier matching one followed by another never
        // satisfies it.
        waitFor(() -> mApp.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private Tv findTv(String name, String chipId, int limit) throws Exception {
        Tv tv = Network.add(name, chipId, limit);
        // A search is started for each TV, and the wait ends once DeviceContainer can look it up
        // by chip id.
        MemoTVCastSDK.startSearchLiveDevice(mApp);
        waitFor(() -> DeviceContainer.getInstance().getDeviceFromChipId(chipId) != null);
        return tv;
    }

    /** An MP4 whose mvhd box gives the duration, served by PlayListService; returns [path, url]. */
    private static String[] clip(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        // A 116-byte moov box holding a 108-byte mvhd: version and flags 0, creation and
        // modification 0, timescale 1000 and duration seconds*1000, then 80 zero bytes. For 600
        // seconds the duration is 600000 at timescale 1000, which the panel shows as 00:10:00.
        ByteBuffer box = ByteBuffer.allocate(116).putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box.array());
        }
        // Index 0 is the file path, used as a favorite's row_url; index 1 is the URL on port 5000
        // that the TV is told to play.
        return new String[]{file.getAbsolutePath(), "http://" + MemoDeviceService.mIp + ":5000" + IOUtil.encodeUrl(file.getAbsolutePath())};
    }

    /** Shows the remote-control panel over MainActivity as its callers do. */
    private TubiRemoteDialogFragment showPanel(String url, String rawUrl, String name) throws Exception {
        // One MainActivity per test hosts every panel shown in it.
        if (mMain == null) mMain = Robolectric.buildActivity(MainActivity.class).setup();
        TubiRemoteDialogFragment panel = TubiRemoteDialogFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("rawUrl", rawUrl);
        bundle.putString("name", name);
        bundle.putString("picUrl", "");
        bundle.putBoolean("is_new", true);
        panel.setArguments(bundle);
        // The panel starts casting on its own once shown; the wait only ensures its views exist.
        panel.show(mMain.get().getSupportFragmentManager(), "");
        waitFor(() -> panel.getView() != null);
        return panel;
    }

    /**
     * Reads the text of a TextView inside a shown dialog fragment.
     */
    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static void click(DialogFragment dialog, int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // the test here.
        assertTrue(dialog.getView().findViewById(id).performClick());
    }

    /**
     * Parses HH:MM:SS, so "00:10:00" gives 600; any other shape throws.
     */
    private static int seconds(String time) {
        String[] t = time.split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    @Test
    public void searchFindsTheTvsAndOneOverItsChipLimitIsNotCastTo() throws Exception {
        // Copy-on-write because the device callbacks can arrive off the test thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        IMemoDeviceListener listener = new IMemoDeviceListener() {
            public void onDeviceAdd(Device device) { heard.add("+" + device.getFriendlyName()); }
            public void onDeviceRemove(Device device) { heard.add("-" + device.getFriendlyName()); }
            public void onDeviceLimit(String name, String chipId, int limit) { heard.add(name + " " + chipId + " " + limit); }
        };
        MemoTVCastSDK.registerDeviceListener(listener);
        Tv living = findTv("Living Room", "chip-1", 0);
        Tv bedroom = findTv("Bedroom", "chip-2", 101);
        assertEquals(2, DeviceContainer.getInstance().getDevices().size());
        // chip-1 with limit 0 checks as 0; chip-2 with limit 101 checks as -1 and is the first
        // cheat device.
        assertEquals(0, ChipidChecker.getInstace().checkChipid("chip-1"));
        assertEquals(-1, ChipidChecker.getInstace().checkChipid("chip-2"));
        assertEquals("Bedroom", ChipidChecker.getInstace().getCheatDevices().get(0).deviceName);

        DeviceContainer.getInstance().setSelectedDevice(DeviceContainer.getInstance().getDeviceFromChipId("chip-2"));
        showPanel(clip("bedroom.mp4", 60)[1], "", "Bedroom clip");
        // Gives the panel three seconds of wall clock; a TV on the cheat list must still have been
        // sent no URI.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(bedroom.uri);

        Network.remove(living);
        waitFor(() -> DeviceContainer.getInstance().getDevices().size() == 1);
        MemoTVCastSDK.unRegisterDeviceListener(listener);
        // The limit event for Bedroom is heard before its add, and the removal comes last.
        assertEquals("[+Living Room, Bedroom chip-2 101, +Bedroom, -Living Room]", heard.toString());
    }

    @Test
    public void panelCastsTheUrlAndItsControlsFollowTheTv() throws Exception {
        Tv tv = findTv("Living Room", "chip-3", 0);
        // 600 seconds, so the total time checked below is 00:10:00.
        String url = clip("clip.mp4", 600)[1];
        TubiRemoteDialogFragment panel = showPanel(url, "", "Clip");
        // The button and the TV state are awaited together so the panel's view follows the TV, not
        // just the click.
        waitFor(() -> "PLAYING".equals(tv.getState()) && panel.getView().findViewById(R.id.btn_pause).isShown());
        assertEquals(url, tv.uri);
        waitFor(() -> text(panel, R.id.bottom_time).equals("00:10:00") && seconds(text(panel, R.id.bottom_time_current)) > 0);
        assertEquals("Clip", text(panel, R.id.title_tv));

        click(panel, R.id.btn_pause);
        waitFor(() -> "PAUSED_PLAYBACK".equals(tv.getState()) && panel.getView().findViewById(R.id.btn_0).isShown());
        click(panel, R.id.btn_0);
        waitFor(() -> "PLAYING".equals(tv.getState()) && panel.getView().findViewById(R.id.btn_pause).isShown());

        // Forward jumps 20 s: shown 00:00:07 gives target 27, and 27 to 30 is accepted since the
        // clip keeps playing.
        int target = seconds(text(panel, R.id.bottom_time_current)) + 20;
        click(panel, R.id.btn_2);
        waitFor(() -> tv.getPosition() >= target && tv.getPosition() <= target + 3);
        SeekBar bar = panel.getView().findViewById(R.id.bottom_seekbar);
        bar.setProgress(300);
        // setProgress alone sends nothing; the seek goes out when the listener hears the touch
        // end, in seconds, so 300 lands at 300 to 303.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> tv.getPosition() >= 300 && tv.getPosition() <= 303);
        // The panel's clock has to catch up with the TV's position after the seek.
        waitFor(() -> Math.abs(seconds(text(panel, R.id.bottom_time_current)) - tv.getPosition()) <= 1);

        // Holding the forward button steps the bar; a cancelled touch ends the hold and seeks there.
        View forward = panel.getView().findViewById(R.id.btn_2);
        long down = SystemClock.uptimeMillis();
        // A press with no release starts the hold, which keeps moving the bar forward.
        forward.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        int held = bar.getProgress();
        waitFor(() -> bar.getProgress() >= held + 30);
        forward.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // After the cancel the TV is at the bar's final second, give or take the three seconds it
        // plays on.
        waitFor(() -> tv.getPosition() >= bar.getProgress() && tv.getPosition() <= bar.getProgress() + 3);

        click(panel, R.id.btn_1);
        waitFor(() -> tv.volume == 60);
        click(panel, R.id.btn_3);
        waitFor(() -> tv.volume == 50);

        click(panel, R.id.exit_play_btn);
        // Exit both stops the TV and removes the panel.
        waitFor(() -> "STOPPED".equals(tv.getState()) && !panel.isAdded());
    }

    @Test
    public void theTvLeavingClosesThePanelAndAUrlTheTvCannotLoadShowsPlayFailed() throws Exception {
        Tv living = findTv("Living Room", "chip-4", 0);
        // Bedroom stays on the network so the second panel has a TV to send to after Living Room
        // leaves.
        Tv bedroom = findTv("Bedroom", "chip-9", 0);
        TubiRemoteDialogFragment panel = showPanel(clip("clip2.mp4", 60)[1], "", "Clip");
        waitFor(() -> "PLAYING".equals(living.getState()) && panel.getView().findViewById(R.id.btn_pause).isShown());
        Network.remove(living);
        waitFor(() -> !panel.isAdded());

        // A path the phone's server has no file for, so the TV cannot load it.
        showPanel("http://" + MemoDeviceService.mIp + ":5000/no/such/clip.mp4", "", "Gone");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MemoSimpleTextDialog && ShadowDialog.getLatestDialog().isShowing());
        MemoSimpleTextDialog failed = (MemoSimpleTextDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.label_controller_play_fail), ((TextView) failed.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("2", bedroom.playResult);
        failed.findViewById(R.id.btn_ok).performClick();
        // Confirming the failure dialog closes the panel and stops Bedroom.
        waitFor(() -> !panel.isAdded() && "STOPPED".equals(bedroom.getState()));
    }

    @Test
    public void favoritesInThePanelCastAndAreRemovedInEditMode() throws Exception {
        Tv tv = findTv("Living Room", "chip-5", 0);
        String[] a = clip("a.mp4", 100);
        String[] b = clip("b.mp4", 200);
        // Empties the favorite table so only the two rows below are listed.
        TubicastDatabaseHelper.getInstance(mApp).getWritableDatabase().delete("favorite", null, null);
        // Clip A gets last_time 2 and Clip B 1; the list shows Clip B as its second row.
        for (String[] row : new String[][]{{a[0], "Clip A", "2"}, {b[0], "Clip B", "1"}}) {
            ContentValues cv = new ContentValues();
            cv.put("row_url", row[0]);
            cv.put("name", row[1]);
            cv.put("last_time", Long.parseLong(row[2]));
            TubicastDatabaseHelper.getInstance(mApp).getWritableDatabase().insert("favorite", null, cv);
        }
        TubiRemoteDialogFragment panel = showPanel(a[1], a[0], "Clip A");
        RecyclerView list = panel.getView().findViewById(R.id.rv_favorites);
        waitFor(() -> list.getChildCount() == 2 && "PLAYING".equals(tv.getState()) && text(panel, R.id.bottom_time).equals("00:01:40"));
        assertEquals("Clip B", ((TextView) list.getChildAt(1).findViewById(R.id.tv_video_title)).getText().toString());

        // Picking a favorite toasts and starts a service, which Robolectric only records, so the
        // test runs it.
        list.getChildAt(1).performClick();
        waitForToast(R.string.start_play_video);
        AppDriver.runStartedServices();
        waitFor(() -> b[1].equals(tv.uri) && "PLAYING".equals(tv.getState()) && text(panel, R.id.title_tv).equals("Clip B"));
        SeekBar bar = panel.getView().findViewById(R.id.bottom_seekbar);
        // Clip B's 200 seconds become both the total time and the seek bar's maximum.
        waitFor(() -> text(panel, R.id.bottom_time).equals("00:03:20") && bar.getMax() == 200);

        // Enters edit mode, where each row shows a check box.
        click(panel, R.id.image_right);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.layout_item_check).isShown());
        list.getChildAt(0).performClick();
        click(panel, R.id.btn_remove);
        // The row goes from both the list and FavoriteManager, leaving Clip B.
        waitFor(() -> list.getChildCount() == 1 && FavoriteManager.getInstance().getAllFavorites().size() == 1);
        assertEquals("Clip B", FavoriteManager.getInstance().getAllFavorites().get(0).name);
        waitForToast(R.string.delete_success);
        // The edit bar hides once the removal is done.
        assertFalse(panel.getView().findViewById(R.id.layout_edit_bar).isShown());
    }

    @Test
    public void renameSendsTheNameAndReturnsIt() throws Exception {
        Tv tv = findTv("Living Room", "chip-6", 0);
        Activity rename = AppDriver.start(layout.ReSetNameEditorActivity.createIntent(mApp, "chip-6"));
        // The name field's hint is the TV's current name.
        assertEquals("Living Room", ((EditText) rename.findViewById(R.id.tv_name_edt)).getHint().toString());
        ((EditText) rename.findViewById(R.id.tv_name_edt)).setText("Kitchen");
        rename.findViewById(R.id.ok_btn).performClick();
        waitFor(rename::isFinishing);
        assertEquals("Kitchen", tv.name);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        assertEquals("Kitchen", shadowOf(rename).getResultIntent().getStringExtra("name"));
        assertEquals("Kitchen", DeviceContainer.getInstance().getDeviceFromChipId("chip-6").getFriendlyName());
    }

    @Test
    public void renameRefusesAnEmptyNameAndShowsTheTvsRefusal() throws Exception {
        Tv tv = findTv("Living Room", "chip-7", 0);
        Activity rename = AppDriver.start(layout.ReSetNameEditorActivity.createIntent(mApp, "chip-7"));
        // With the field empty, the refusal is a toast shown at once, without waiting on the
        // network.
        rename.findViewById(R.id.ok_btn).performClick();
        assertEquals(mApp.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.tv_name_edt)).setText(new String(new char[64]).replace('\0', 'x'));
        rename.findViewById(R.id.ok_btn).performClick();
        waitForToast(R.string.rename_faild);
        assertEquals("Living Room", tv.name);
        assertFalse(rename.isFinishing());
    }

    @Test
    public void deviceInfoShowsTheTvsWifiAndDisconnectsIt() throws Exception {
        Tv tv = findTv("Living Room", "chip-8", 0);
        TubiRemoteDialogFragment panel = showPanel(clip("clip3.mp4", 60)[1], "", "Clip");
        // The toolbar subtitle opens DeviceDetailFragment.
        click(panel, R.id.toolbar_title_sub);
        DialogFragment info = waitForDialog("DeviceDetailFragment");
        assertEquals("Living Room", text(info, R.id.tv_device));
        // Its Wi-Fi is not known yet: asking the network for it starts.
        assertEquals(mApp.getString(R.string.cast_loading), text(info, R.id.device_connect_ssid_tv));
        // The request for the TV's Wi-Fi is under way once ConnectInfoSender has a packet entry
        // for chip-8.
        waitFor(() -> ConnectInfoSender.sDevicePacketMap.containsKey("chip-8"));
        click(info, R.id.tip_iv);
        waitFor(() -> !info.isAdded());

        click(panel, R.id.toolbar_title_sub);
        DialogFragment info2 = waitForDialog("DeviceDetailFragment");
        assertEquals(Network.ssid, text(info2, R.id.device_connect_ssid_tv));
        click(info2, R.id.btn_ok);
        DialogFragment alert = waitForDialog("CastAlertDialog");
        assertEquals(mApp.getString(R.string.cast_really_disconnect), text(alert, R.id.tv_msg));
        click(alert, R.id.btn_ok);
        // Confirming takes the TV off the network and closes both dialogs and the panel.
        waitFor(() -> !Network.isOn(tv) && !info2.isAdded() && !panel.isAdded());
        // The TV's ssid is cleared and DeviceContainer lists no device.
        assertEquals("", tv.ssid);
        assertTrue(DeviceContainer.getInstance().getDevices().isEmpty());
    }

    /**
     * Ready means added with a view and resumed; it is looked up again because the lambda cannot
     * hand out what it found.
     */
    private DialogFragment waitForDialog(String tag) throws Exception {
        waitFor(() -> {
            DialogFragment f = (DialogFragment) mMain.get().getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.isResumed();
        });
        return (DialogFragment) mMain.get().getSupportFragmentManager().findFragmentByTag(tag);
    }
}
