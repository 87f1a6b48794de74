/*
 * Robolectric tests that drive the local media screens end to end: the Local tab tiles, the video,
 * music and picture lists, the picture viewer and the now-playing bar, each casting to a Tv added
 * to Network. Every test writes real files under external storage and registers rows through
 * media(), which the MediaProvider installed in setUp hands back to the app's MediaStore queries.
 * setUp clears the static state the tests share (network devices, the remote panel instance, the
 * selected device, provider rows) and fixes the wifi address before the device IP is initialised.
 * tearDown destroys every activity opened through start(). Loading and casting finish
 * asynchronously, so each step waits on waitFor, which keeps advancing the main looper and started
 * services until its condition holds.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.config.Constant;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.databases.VideoBean;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.WeakDataHolder;
import com.seltetra.service.PlayListService;
import com.seltetra.utils.IOUtil;
import com.seltetra.view.ShowImagesDialog;
import com.seltetra.view.ShowImagesViewPager;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The Local tab and the phone's videos, music and pictures cast to the TV stand-in. The phone's
 * media come from a MediaStore provider (Android's part) that lists the files each test writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalMediaTest.AndroidActivityManager.class)
public class LocalMediaTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened through start(), kept so tearDown can pause, stop and destroy each
     * one in the order they were started.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    /** MediaStore as Android keeps it: rows by content path, each column by name. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Keyed by the content URI's path, so every query on that path sees the same list. It is
         * static because Robolectric creates the provider instance, not the test, and setUp clears
         * it before each test.
         */
        static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the requested projection; a column a row never set
            // comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Map<String, Object>> rows = ROWS.get(uri.getPath());
            // Rows are added from last to first, so the most recently registered file is row 0.
            // For example, video(1) and then video(2) lists new.mp4 first, which the refresh and
            // bitrate tests rely on. With nothing registered for the path, r starts at -1 and the
            // cursor is empty. Selection, arguments and sort order are ignored.
            for (int r = rows == null ? -1 : rows.size() - 1; r >= 0; r--) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) values[i] = rows.get(r).get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * onCreate returns true so the registered provider is usable; insert, delete and update
         * change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Android answers the running services in an ArrayList (IOUtil casts it). */
    @Implements(ActivityManager.class)
    public static class AndroidActivityManager extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int max) {
            // Copies the shadow's answer into a new ArrayList, whatever list type setServices was
            // given, such as the singletonList in the last test.
            return new ArrayList<>(super.getRunningServices(max));
        }
    }

    @Before
    public void setUp() throws Exception {
        Network.clear();
        // Clears the panel's static instance by reflection, so getInstance() in a test never
        // returns a panel left over from an earlier test's destroyed activity.
        Field panel = TubiRemoteDialogFragment.class.getDeclaredField("sInstance");
        panel.setAccessible(true);
        panel.set(null, null);
        // Drops the device an earlier test cast to, so a cast in this test has no selection
        // carried over.
        DeviceContainer.getInstance().setSelectedDevice(null);
        // A static counter that would otherwise carry across tests.
        ShowImagesDialog.sGetWifiFailTimes = 0;
        MediaProvider.ROWS.clear();
        // Installs MediaProvider under MediaStore.AUTHORITY, so the app's media content URIs
        // resolve to the rows in ROWS.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The wifi connection gets Network.ADDRESS before initIp runs, so the IP it records in
        // mIp, which url() builds on, is set from this connection.
        WifiManager wm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(Network.ADDRESS));
        shadowOf(wm).setConnectionInfo(info);
        MemoDeviceService.initIp(mApp);
    }

    @After
    public void tearDown() {
        // Activities are torn down in the order they were started; lifecycle callbacks must still
        // run on them before Network is cleared.
        for (ActivityController<?> c : mStarted) c.pause().stop().destroy();
        Network.clear();
    }

    /** Runs the main looper ten times faster than the wall clock until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 20 s of wall-clock time the assertion fails with "timed out". Each pass advances
        // the looper 200 ms and sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Also drives services the app started since the previous pass.
            AppDriver.runStartedServices();
            Thread.sleep(20);
        }
        // Once the condition holds, a short real pause and a final idle let background work that
        // finished just before the check post its results. waitFor(() -> true) uses only this
        // settling step.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume. The intent must name its
        // component, or the lookup above throws.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(controller);
        return controller.get();
    }

    /** The activity the given one started: checked, then started itself. */
    private <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // Pops the next activity the given one started and fails if it is of another class; a null
        // intent, meaning nothing was started, throws here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    private static Intent listOf(Class<? extends Fragment> fragment) {
        Bundle bundle = new Bundle();
        // LocalResActivity reads the bundle under "local_category" and shows the fragment named by
        // "class_name" in content_fl, as the first test checks.
        bundle.putString("class_name", fragment.getName());
        return new Intent(RuntimeEnvironment.getApplication(), LocalResActivity.class).putExtra("local_category", bundle);
    }

    private Tv findTv(String name, String chipId) throws Exception {
        Tv tv = Network.add(name, chipId, 0);
        // Discovery runs asynchronously; the wait ends once DeviceContainer knows the chip id, so
        // a test can cast to it at once.
        MemoTVCastSDK.startSearchLiveDevice(mApp);
        waitFor(() -> DeviceContainer.getInstance().getDeviceFromChipId(chipId) != null);
        return tv;
    }

    private static File file(String path) {
        // Resolved under the external storage directory, with the parent folders created so the
        // file can be written directly.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** An MP4 whose mvhd box gives its duration, listed in MediaStore with a thumbnail; bitrate 0: none known. */
    private static File video(long id, String name, int seconds, int bitrate) throws Exception {
        File file = file("Movies/" + name);
        // A 116-byte moov box that holds a 108-byte mvhd box. After its header come version and
        // flags (0), creation and modification time (0, 0), a timescale of 1000, and the duration
        // in those units. For example, 60 seconds gives 60000/1000 = 60 s. The rest of the buffer
        // stays zero, and the file's 116 bytes are what the list shows as "116B".
        ByteBuffer box = ByteBuffer.allocate(116).putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box.array());
        }
        // Bitrate metadata is keyed by the file's path; with 0 nothing is registered, so the
        // retriever knows no bitrate for the file.
        if (bitrate > 0) ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "" + bitrate);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", id, "_display_name", name, "_data", file.getPath());
        // The thumbnail row is linked by video_id. Its picture gets an empty album, so it is not
        // also listed as an image.
        media(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, "video_id", id, "_data", picture("DCIM/.thumbnails/" + id + ".jpg", 16, 9, "").getPath());
        return file;
    }

    /** A picture of this size, listed in MediaStore in the album when one is given. */
    private static File picture(String path, int width, int height, String album) throws Exception {
        File file = file(path);
        // A JPEG of all-black pixels at the given size; only its dimensions matter to the
        // assertions.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (!album.isEmpty()) {
            // The path's hashCode serves as the row id.
            media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", (long) path.hashCode(), "_data", file.getPath(),
                    "bucket_display_name", album, "_display_name", file.getName());
        }
        return file;
    }

    private static void media(Uri uri, Object... columns) {
        Map<String, Object> row = new HashMap<>();
        // The arguments alternate column name and value; an odd count throws when the last value
        // is read.
        for (int i = 0; i < columns.length; i += 2) row.put((String) columns[i], columns[i + 1]);
        MediaProvider.ROWS.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(row);
    }

    private static String url(File file) {
        // file.getPath() is absolute, so no slash is added after the port here, unlike the cache
        // URLs the picture tests build.
        return "http://" + MemoDeviceService.mIp + ":5000" + IOUtil.encodeUrl(file.getPath());
    }

    private static RecyclerView list(Activity activity) {
        // Assumes the list is the first child of content_fl.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.content_fl)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        // Waits for both the type and isShowing, since the latest dialog may be an older one or
        // one not yet shown.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The Local tab's tiles, shown. */
    private RecyclerView tiles(MainActivity main) {
        main.findViewById(R.id.tab_local).performClick();
        // The tab switch posts its work to the looper; the tiles exist only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The Local tab's fragment is looked up by its tag "tab1".
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.content_rv);
    }

    /** Taps the Local tab's tile of this name: the screen it starts. */
    private <T extends Activity> T tap(int name, Class<T> expected) throws Exception {
        MainActivity main = start(new Intent(mApp, MainActivity.class));
        RecyclerView tiles = tiles(main);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Every tile whose label matches is clicked. If none matches, no activity starts and
            // next() fails.
            if (mApp.getString(name).equals(text(tiles.getChildAt(i), R.id.name_tv))) tiles.getChildAt(i).performClick();
        }
        return next(main, expected);
    }

    @Test
    public void localTabTilesOpenTheListsAndLaunchAnAppOrItsPage() throws Exception {
        MainActivity main = start(new Intent(mApp, MainActivity.class));
        RecyclerView tiles = tiles(main);
        // Fourteen tiles in all, with video first.
        assertEquals(14, tiles.getAdapter().getItemCount());
        assertEquals(mApp.getString(R.string.home_item_local_content_video), text(tiles.getChildAt(0), R.id.name_tv));

        tiles.getChildAt(0).performClick();
        LocalResActivity videos = next(main, LocalResActivity.class);
        assertTrue(videos.getSupportFragmentManager().findFragmentById(R.id.content_fl) instanceof LocalVideoFragment);
        tiles.getChildAt(1).performClick();
        LocalResActivity music = next(main, LocalResActivity.class);
        assertTrue(music.getSupportFragmentManager().findFragmentById(R.id.content_fl) instanceof LocalMusicFragment);
        assertEquals(mApp.getString(R.string.home_item_local_content_audio), ((TextView) music.findViewById(R.id.tv_title_toolbar)).getText().toString());

        // iQIYI is not installed: its page opens in the browser.
        tiles.getChildAt(4).performClick();
        // The package behind tile 4 is not installed, so the tap opens its web page instead.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ChromeTabbedActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.iqiyi.com/mobile/player/index.html", page.getDataString());
        // Kugou is: it is launched.
        ComponentName kugou = new ComponentName("com.kugou.android", "com.kugou.android.Main");
        // Registering a launcher activity with ACTION_MAIN and CATEGORY_LAUNCHER makes the package
        // manager report a launch intent for that package, so tile 5 starts it directly.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(kugou);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(kugou, launcher);
        tiles.getChildAt(5).performClick();
        assertEquals(kugou, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void videosListCastToTheTvAreRecordedAndRefresh() throws Exception {
        Tv tv = findTv("Living Room", "chip-v");
        // 60 seconds long, with 800000 as its known bitrate.
        File clip = video(1, "clip.mp4", 60, 800000);
        LocalResActivity activity = start(listOf(LocalVideoFragment.class));
        RecyclerView list = list(activity);
        // The row is complete only once its size text and thumbnail have loaded, which happens
        // after the row first appears.
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.tv_video_size).endsWith(" 116B")
                && ((ImageView) list.getChildAt(0).findViewById(R.id.thumnail_iv)).getDrawable() != null);
        assertEquals("clip.mp4", text(list.getChildAt(0), R.id.tv_video_name));
        // The size line is the file's date and time followed by its size.
        assertTrue(text(list.getChildAt(0), R.id.tv_video_size).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 116B"));

        list.getChildAt(0).performClick();
        // The cast counts as done only when the TV is playing, the remote panel is resumed, and
        // AppDriver reports the panel as playing.
        waitFor(() -> "PLAYING".equals(tv.getState()) && TubiRemoteDialogFragment.getInstance().isResumed() && AppDriver.panelPlaying());
        assertEquals(url(clip), tv.uri);
        assertEquals("1", tv.playResult);
        // The newest history entry is the clip: its path and its display name.
        VideoBean played = PlayHistoryManager.getInstance().getAllHistory().get(0);
        assertEquals(clip.getPath() + " clip.mp4", played.rowUrl + " " + played.name);

        File fresh = video(2, "new.mp4", 30, 0);
        // The refresh shows a loading dialog straight away, which closes once the list is
        // reloaded.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> list.getChildCount() == 2 && !loading.isShowing());
        // new.mp4 is row 0 because the provider returns the newest row first.
        assertEquals("new.mp4", text(list.getChildAt(0), R.id.tv_video_name));

        // A video with no known bitrate is cast; one whose file is gone is not.
        list.getChildAt(0).performClick();
        waitFor(() -> url(fresh).equals(tv.uri) && "PLAYING".equals(tv.getState()) && AppDriver.panelPlaying());
        // The retriever fails for the clip's path and the file is deleted. Tapping its row, now
        // row 1, must leave the TV on the fresh video.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(clip.getPath()), new IllegalArgumentException("does not exist"));
        clip.delete();
        list.getChildAt(1).performClick();
        waitFor(() -> true);
        assertEquals(url(fresh), tv.uri);
    }

    @Test
    public void musicListShowsTitleDurationAndTypeAndCastsToTheChosenTv() throws Exception {
        // Two TVs are found and none is selected, so a tap on a song opens a chooser instead of
        // casting.
        findTv("Living Room", "chip-m1");
        Tv bedroom = findTv("Bedroom", "chip-m2");
        File song = file("Music/song.flac");
        // An empty file; only its .flac extension and the MediaStore row matter.
        new FileOutputStream(song).close();
        // duration is in milliseconds: 185000 ms is 185 s, or 3 min 5 s, shown as "3:05".
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "Song", "_data", song.getPath(), "duration", 185000L);
        LocalResActivity activity = start(listOf(LocalMusicFragment.class));
        RecyclerView list = list(activity);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Song 3:05", text(list.getChildAt(0), R.id.name_tv) + " " + text(list.getChildAt(0), R.id.times_tv));
        ImageView type = list.getChildAt(0).findViewById(R.id.iv_audio_type);
        assertEquals(R.drawable.ic_audio_flac, shadowOf(type.getDrawable()).getCreatedFromResId());

        list.getChildAt(0).performClick();
        AlertDialog choose = dialog(AlertDialog.class);
        // The chooser lists devices in DeviceContainer's order, so the Bedroom device's index
        // there is its row in the dialog.
        int index = DeviceContainer.getInstance().getDevices().indexOf(DeviceContainer.getInstance().getDeviceFromChipId("chip-m2"));
        assertEquals("Bedroom", choose.getListView().getAdapter().getItem(index).toString());
        choose.getListView().performItemClick(null, index, index);
        waitFor(() -> "PLAYING".equals(bedroom.getState()) && AppDriver.panelPlaying());
        assertEquals(url(song), bedroom.uri);
    }

    @Test
    public void albumsOpenTheirWallAndAPictureIsShownAndCastToTheTv() throws Exception {
        Tv tv = findTv("Living Room", "chip-p");
        // Three pictures in two albums; the album list shows one row per album with its count.
        picture("DCIM/Camera/a.jpg", 40, 30, "Camera");
        picture("DCIM/Camera/b.jpeg", 60, 20, "Camera");
        picture("Pictures/Screenshots/s.jpg", 10, 10, "Screenshots");
        LocalActivity local = tap(R.string.home_item_local_content_album, LocalActivity.class);
        assertEquals(mApp.getString(R.string.home_item_local_content_album), ((TextView) local.findViewById(R.id.tv_title_toolbar)).getText().toString());
        RecyclerView albums = list(local);
        waitFor(() -> albums.getChildCount() == 2);
        assertEquals("Camera 2", text(albums.getChildAt(1), R.id.name_tv) + " " + text(albums.getChildAt(1), R.id.num_tv));

        albums.getChildAt(1).performClick();
        LocalPictureWallActivity wall = next(local, LocalPictureWallActivity.class);
        assertEquals("Camera", ((TextView) wall.findViewById(R.id.tv_title_toolbar)).getText().toString());
        RecyclerView pictures = wall.findViewById(R.id.content_rv);
        waitFor(() -> pictures.getChildCount() == 2);
        // The wall lists Camera newest first (b.jpeg, then a.jpg), so child 1 is a.jpg, 40 pixels
        // wide. The left button then moves to b.jpeg, 60 pixels wide.
        pictures.getChildAt(1).performClick();
        LocalPictureCastActivity cast = next(wall, LocalPictureCastActivity.class);
        ImageView shown = cast.findViewById(R.id.pic_iv);
        waitFor(() -> shown.getDrawable() != null && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
        cast.findViewById(R.id.left_btn).performClick();
        waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60);

        cast.findViewById(R.id.cast_btn).performClick();
        waitFor(() -> "PLAYING".equals(tv.getState()) && cast.findViewById(R.id.stop_btn).isShown());
        // The cast sends a copy in the image cache named b.jpg, although the source is b.jpeg.
        File copy = new File(Constant.IMAGECACHE_PATH, "b.jpg");
        assertEquals("http://" + MemoDeviceService.mIp + ":5000/" + IOUtil.encodeUrl(copy.getPath()), tv.uri);
        assertEquals("1", tv.playResult);
        // The cast options carry the picture's own size, 60x20, along with a goto_pic_play key.
        assertEquals("60x20", tv.options.get("width") + "x" + tv.options.get("height"));
        assertTrue(tv.options.containsKey("goto_pic_play"));

        cast.findViewById(R.id.stop_btn).performClick();
        waitFor(() -> "STOPPED".equals(tv.getState()) && cast.isFinishing());

        // Reopened with its list gone (as after the process was ended), the viewer closes.
        WeakDataHolder.getInstance().saveData("3", null);
        assertTrue(start(new Intent(mApp, LocalPictureCastActivity.class)).isFinishing());
    }

    @Test
    public void viewerCastsTheShownAndNextPicturesRecastsOnSwipeAndStopsOnClose() throws Exception {
        Tv tv = findTv("Living Room", "chip-i");
        // Added as c, b, a, so the grid shows a, b, c; child 1 and pager page 1 are b.jpeg.
        picture("DCIM/Camera/c.jpg", 30, 30, "Camera");
        picture("DCIM/Camera/b.jpeg", 60, 20, "Camera");
        picture("DCIM/Camera/a.jpg", 40, 30, "Camera");
        LocalResActivity photos = tap(R.string.home_item_local_content_image, LocalResActivity.class);
        RecyclerView grid = list(photos);
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();
        ShowImagesDialog viewer = dialog(ShowImagesDialog.class);
        ShowImagesViewPager pager = viewer.findViewById(R.id.vp_images);
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.cast_btn).performClick();
        waitFor(() -> "PLAYING".equals(tv.getState()) && tv.uri.endsWith("/b.jpg"));
        String cache = "http://" + MemoDeviceService.mIp + ":5000/" + IOUtil.encodeUrl(Constant.IMAGECACHE_PATH);
        // Casting sends the shown picture plus a list of cache URLs, each tagged with #width and
        // #height, starting from the shown picture.
        assertEquals("[" + cache + "b.jpg#width:60#height:20, " + cache + "a.jpg#width:40#height:30, "
                + cache + "c.jpg#width:30#height:30]", tv.images.toString());

        // Moving to page 2 (c.jpg) recasts without another press of the cast button.
        pager.setCurrentItem(2);
        waitFor(() -> tv.uri.endsWith("/c.jpg") && "PLAYING".equals(tv.getState()));
        // Leaving the viewer stops the TV and closes the dialog.
        viewer.findViewById(R.id.btn_back).performClick();
        waitFor(() -> "STOPPED".equals(tv.getState()) && !viewer.isShowing());
    }

    @Test
    public void nowPlayingBarFollowsTheTvAndOpensTheRemote() throws Exception {
        Tv tv = findTv("Living Room", "chip-b");
        video(1, "clip.mp4", 60, 800000);
        LocalResActivity videos = start(listOf(LocalVideoFragment.class));
        RecyclerView list = list(videos);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        View bar = videos.findViewById(R.id.mediainfo_ll);
        // 00:01:00 comes from the 60-second duration in the video's mvhd box.
        waitFor(() -> "PLAYING".equals(tv.getState()) && bar.isShown() && "00:01:00".equals(text(bar, R.id.media_duration)));
        assertEquals("clip.mp4", text(bar, R.id.media_name));
        // The panel is dismissed so that the second screen's bar, not the panel, is what is
        // checked next.
        TubiRemoteDialogFragment.getInstance().dismiss();

        LocalActivity local = start(new Intent(mApp, LocalActivity.class));
        View localBar = local.findViewById(R.id.mediainfo_ll);
        // The bar reflects the TV's state, so a newly started screen shows it without a new cast.
        waitFor(localBar::isShown);
        assertEquals("clip.mp4", text(localBar, R.id.media_name));
        localBar.performClick();
        TubiRemoteDialogFragment panel = TubiRemoteDialogFragment.getInstance();
        // Tapping the bar opens the remote panel inside the screen whose bar was tapped.
        waitFor(() -> panel.isResumed() && panel.getActivity() == local);
        panel.getView().findViewById(R.id.exit_play_btn).performClick();
        // Ending playback from the panel hides the bars on both screens.
        waitFor(() -> "STOPPED".equals(tv.getState()) && !localBar.isShown() && !bar.isShown());
    }

    @Test
    public void aVideoOverTheBitrateLimitIsNotCastAndWithNoTvTheWizardIsOffered() throws Exception {
        // The two bitrates differ by 8 and sit on either side of the app's limit. Newest first,
        // small.mp4 is row 0 and big.mp4 is row 1.
        video(1, "big.mp4", 60, 3276808);
        video(2, "small.mp4", 60, 3276800);
        LocalResActivity activity = start(listOf(LocalVideoFragment.class));
        RecyclerView list = list(activity);
        waitFor(() -> list.getChildCount() == 2);
        // Tapping big.mp4 is refused silently: no dialog appears.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // small.mp4 may be cast, but with no TV found the no-device dialog appears instead.
        list.getChildAt(0).performClick();
        MemoSimpleTextDialog offer = dialog(MemoSimpleTextDialog.class);
        assertEquals(mApp.getString(R.string.label_no_device_tip), ((TextView) offer.findViewById(R.id.tv_msg)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        assertEquals(layout.StepByStepActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerPagesLeaveWhenSwipedAwayAndATapOnThePictureClosesIt() throws Exception {
        for (int i = 0; i < 5; i++) picture("DCIM/Camera/" + i + ".jpg", 40, 30, "Camera");
        LocalResActivity photos = start(listOf(LocalPhotoFragment.class));
        RecyclerView grid = list(photos);
        waitFor(() -> grid.getChildCount() == 5);
        grid.getChildAt(0).performClick();
        ShowImagesDialog viewer = dialog(ShowImagesDialog.class);
        ShowImagesViewPager pager = viewer.findViewById(R.id.vp_images);
        // Swiped through faster than the pages load.
        for (int i = 1; i < 5; i++) pager.setCurrentItem(i, false);
        assertEquals(2, pager.getChildCount());

        waitFor(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        View page = pager.getChildAt(1);
        // A down and an up at the page's centre, 50 ms apart, make a tap that closes the viewer.
        long now = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> !viewer.isShowing());
    }

    @Test
    public void localScreensStartTheFileServerOnlyWhenItIsNotRunning() throws Exception {
        start(new Intent(mApp, LocalActivity.class));
        // With no service running, the first LocalActivity starts PlayListService.
        assertEquals(PlayListService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, PlayListService.class);
        // Now reported as running through AndroidActivityManager, so neither LocalActivity nor
        // LocalResActivity should start it again.
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        start(new Intent(mApp, LocalActivity.class));
        start(listOf(LocalVideoFragment.class));
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
