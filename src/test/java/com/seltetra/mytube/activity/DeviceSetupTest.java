package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.connection.AccessPoint;
import com.seltetra.databases.WifiInfoManager;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.service.PlayListService;
import com.seltetra.uiwidget.CastAlertDialog;
import com.seltetra.uiwidget.StepDeviceWiFiEditorFragment;
import com.tubicast.R;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Network;
import org.cybergarage.upnp.SoftAp;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import layout.ReSetNameEditorActivity;
import layout.StepByStepActivity;
import layout.StepChangeWifiActivity;

/**
 * The Devices tab, a TV's settings and setting a new dongle up (the wizard), on the TV stand-in
 * (Network, Tv, SoftAp). The test plays the phone's Wi-Fi radio: it shows the scan, and joins the
 * network the app asks for when the password fits.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {
    /**
     * Shared application from Robolectric, used for services, strings and preferences.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The Wi-Fi shadow behind this manager is what radio reads and join writes.
     */
    private final WifiManager mWm = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
    /**
     * Every activity controller a test builds, so tearDown can destroy those still alive.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * The dongle's access point; null in tests that never call newDongle.
     */
    private SoftAp mAp;
    /**
     * The id of the network radio last handled; -1 until then, so the first enabled network is
     * always handled.
     */
    private int mJoined = -1;

    @Before
    public void setUp() throws Exception {
        Network.clear();
        // Each test starts on HomeWiFi with this password and a router that accepts joins; tests
        // change these to play a hotspot or a refusing router.
        Network.ssid = "HomeWiFi";
        Network.password = "home-password";
        Network.rejecting = false;
        // ChipidChecker is a singleton whose cheat list outlives a test; cleared so a TV over its
        // limit does not show up in later tests.
        java.lang.reflect.Field cheats = ChipidChecker.class.getDeclaredField("mCheatDevices");
        cheats.setAccessible(true);
        ((List<?>) cheats.get(ChipidChecker.getInstace())).clear();
        // Clears the device a previous test selected, so tests start with no selection.
        DeviceContainer.getInstance().setSelectedDevice(null);
        // Granted so the app's permission checks pass without a prompt.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        // GPS is turned on so location checks in the app pass.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone starts on the home Wi-Fi; join runs before initIp so the app takes the home
        // address.
        join(Network.ssid, Network.ADDRESS);
        MemoDeviceService.initIp(mApp);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Closes the dongle's access point if one was opened.
        if (mAp != null) mAp.close();
        Network.clear();
    }

    /** A new dongle with its access point open, in the scan with the home Wi-Fi and a 5 GHz one. */
    private void newDongle(String chipId) throws Exception {
        // Opens the dongle's access point under this chip id; its ssid, password and address are
        // what radio and the wizard use.
        mAp = SoftAp.open(chipId);
        // 2412 and 2437 MHz are 2.4 GHz channels and 5180 MHz is 5 GHz; the wizard's home list
        // later shows only HomeWiFi, leaving out the dongle and the 5 GHz network.
        shadowOf(mWm).setScanResults(Arrays.asList(scan(mAp.ssid, 2412), scan(Network.ssid, 2437), scan("Office5G", 5180)));
    }

    private static ScanResult scan(String ssid, int frequency) {
        // The BSSID ends with the SSID length mod 10, so HomeWiFi gets 02:00:00:00:00:08; -50 is
        // the level each row shows.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + ssid.length() % 10, "[WPA2-PSK-CCMP][ESS]", -50, frequency);
    }

    /** The radio: joins the network the app last enabled if its password fits. */
    private void radio() throws Exception {
        Pair<Integer, Boolean> last = shadowOf(mWm).getLastEnabledNetwork();
        // Acts once per enable: nothing enabled, or the id already handled, leaves the phone where
        // it is.
        if (last == null || last.first == mJoined) return;
        mJoined = last.first;
        WifiConfiguration config = shadowOf(mWm).getWifiConfiguration(mJoined);
        // Android stores SSID and key in double quotes; they are stripped to compare. A network
        // without a key compares as "".
        String ssid = config.SSID.replace("\"", "");
        String key = config.preSharedKey == null ? "" : config.preSharedKey.replace("\"", "");
        // A wrong password matches neither branch, so the phone stays on the network it was on.
        if (mAp != null && ssid.equals(mAp.ssid) && key.equals(mAp.password)) join(ssid, mAp.address);
        // This branch also covers a hotspot, since the hotspot test points Network.ssid and
        // Network.password at it.
        if (ssid.equals(Network.ssid) && key.equals(Network.password)) join(ssid, Network.ADDRESS);
    }

    /** The phone is on the network at this address, which is also its gateway. */
    private void join(String ssid, String address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(mWm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ByteBuffer.wrap(InetAddress.getByName(address).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // The gateway is the joined address itself, so the app sees the dongle or router at the
        // address the phone has.
        dhcp.gateway = dhcp.ipAddress;
        // An all-ones mask (-1), so the broadcast address equals the joined address.
        dhcp.netmask = -1;
        shadowOf(mWm).setDhcpInfo(dhcp);
    }

    /** Runs the main looper on the wall clock, and the radio, until the condition holds. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // 40 s of wall clock; the wizard's steps take longer than the cast tests' waits.
        long end = System.currentTimeMillis() + 40000;
        long last = System.currentTimeMillis();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The radio runs on every pass, so an enableNetwork made during any wait is answered.
            radio();
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advances the looper by the real time elapsed, so its clock tracks the wall clock and
            // delayed posts fire on time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /**
     * setup runs create, start and resume; the controller is kept for tearDown.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    private Intent started(Activity activity, Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        // A one-slot array because the lambda cannot assign a local. getNextStartedActivity takes
        // the intent off the queue, so each call consumes the next start.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Fails when the app started an activity of another class.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private Tv findTv(String name, String chipId, int limit) throws Exception {
        Tv tv = Network.add(name, chipId, limit);
        com.seltetra.sdk.MemoTVCastSDK.startSearchLiveDevice(mApp);
        waitFor(() -> DeviceContainer.getInstance().getDeviceFromChipId(chipId) != null);
        return tv;
    }

    /** The list row showing this text, once the list shows it. */
    private View row(View list, String text) throws Exception {
        View[] found = new View[1];
        waitFor(() -> {
            RecyclerView rv = (RecyclerView) list;
            // Checks every row because the list can rebuild them; the last row showing the text
            // wins.
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (text.equals(((TextView) rv.getChildAt(i).findViewById(R.id.name_tv)).getText().toString())) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /**
     * Matches exactly this class and only when visible, so a hidden earlier step is skipped.
     */
    private Fragment shown(FragmentActivity activity, Class<?> cls) throws Exception {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getClass() == cls && f.isVisible()) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Dialog dialogShowing(int id) throws Exception {
        // Waits for the newest dialog to be showing and to hold the view with this id.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private boolean forwardStep() {
        // Defaults to true when unset; finishing or skipping the wizard must have written false.
        return PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("is_forward_step", true);
    }

    /**
     * The wizard from its first step to the dongle being handed the Wi-Fi: picks the dongle's
     * access point, the mode, and (Wi-Fi mode) the home network; types into the password dialog.
     */
    private StepByStepActivity wizard(boolean hotspot, String hotspotName, String password, String deviceName) throws Exception {
        StepByStepActivity wizard = start(StepByStepActivity.class, new Intent(mApp, StepByStepActivity.class));
        // Picks the dongle's access point on the first step.
        row(wizard.findViewById(R.id.rv_ap_list), mAp.ssid).performClick();
        Fragment modes = shown(wizard, layout.StepModeSelectFragment.class);
        click(modes.getView(), hotspot ? R.id.btn_4g : R.id.btn_wifi);
        if (!hotspot) {
            Fragment networks = shown(wizard, layout.StepWifiListFragment.class);
            View list = networks.getView().findViewById(R.id.rv_ap_list);
            View home = row(list, Network.ssid);
            // Only HomeWiFi is offered: the dongle's access point and the 5 GHz network are left
            // out.
            assertEquals(1, ((RecyclerView) list).getAdapter().getItemCount());
            // The row for a -50 level shows ic_wifi04.
            assertEquals(R.drawable.ic_wifi04, shadowOf(((ImageView) home.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());
            home.performClick();
        }
        Dialog dialog = dialogShowing(R.id.tv_name_edt);
        // Hotspot mode asks for the hotspot's SSID as well.
        if (hotspot) ((TextView) dialog.findViewById(R.id.et_4g_ssid_edt)).setText(hotspotName);
        ((TextView) dialog.findViewById(R.id.password_edt)).setText(password);
        ((TextView) dialog.findViewById(R.id.tv_name_edt)).setText(deviceName);
        // The dialog's content view serves as the root for the click helper.
        click(dialog.findViewById(android.R.id.content), R.id.btn_ok);
        // The wizard hands the dongle its Wi-Fi on this step; callers wait for what follows.
        shown(wizard, layout.DLNADeviceConnectEditorFragment.class);
        return wizard;
    }

    @Test
    public void devicesTabOffersTheWizardWithNoTvAndListsAndSelectsTheTvs() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(mApp, MainActivity.class));
        // Opens the Devices tab by clicking its view in the window.
        click(main.getWindow().getDecorView(), R.id.tab_devices);
        Fragment tab = shown(main, DeviceListFragment.class);
        View root = tab.getView();
        // With no TV, the empty layout shows and its tip names the home SSID.
        waitFor(() -> root.findViewById(R.id.layout_device_nothing).isShown());
        assertTrue(text(root, R.id.tv_same_wifi_tip).contains(Network.ssid));
        // Next stays disabled until the check box is ticked.
        assertFalse(root.findViewById(R.id.btn_next).isEnabled());
        click(root, R.id.layout_checkbox);
        click(root, R.id.btn_next);
        // The wizard is started with step_manual set to true.
        assertTrue(started(main, StepByStepActivity.class).getBooleanExtra("step_manual", false));
        // The add-device menu item starts the wizard too.
        shadowOf(main).clickMenuItem(R.id.action_device_add);
        started(main, StepByStepActivity.class);

        // Two TVs come on; the search hears them on its own thread.
        Thread on = new Thread(() -> {
            Network.add("Living Room", "chip-a", 0);
            Network.add("Bedroom", "chip-b", 101);
        });
        on.start();
        on.join();
        View living = row(root.findViewById(R.id.connect_device_rv), "Living Room");
        row(root.findViewById(R.id.connect_device_rv), "Bedroom");
        assertFalse(root.findViewById(R.id.layout_device_nothing).isShown());
        // Bedroom's limit of 101 also puts it in the cheat list, showing its chip id.
        View cheat = row(root.findViewById(R.id.connect_device_cheat_rv), "Bedroom");
        assertEquals("Chip id : chip-b", text(cheat, R.id.chip_id_tv));

        living.performClick();
        // The selected row shows its settings icon and the identify icon.
        waitFor(() -> living.findViewById(R.id.device_set_iv).isShown());
        assertEquals("chip-a", DeviceContainer.getInstance().getSelectedDevice().getChipId());
        assertEquals(R.drawable.ic_device_identify,
                shadowOf(((ImageView) living.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());
        row(root.findViewById(R.id.connect_device_rv), "Bedroom").performClick();
        // Selecting Bedroom moves the selection and hides Living Room's settings icon.
        waitFor(() -> !living.findViewById(R.id.device_set_iv).isShown());
        assertEquals("chip-b", DeviceContainer.getInstance().getSelectedDevice().getChipId());
        // MainActivity logs when the selection changes.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("selected device changed")));
    }

    @Test
    public void deviceSettingsShowTheTvRenameItAndRestartIt() throws Exception {
        Tv tv = findTv("Living Room", "chip-s", 0);
        MainActivity main = start(MainActivity.class, new Intent(mApp, MainActivity.class));
        click(main.getWindow().getDecorView(), R.id.tab_devices);
        View row = row(shown(main, DeviceListFragment.class).getView().findViewById(R.id.connect_device_rv), "Living Room");
        click(row, R.id.device_set_iv);
        // Robolectric only records the intent, so the test builds the settings activity from it.
        DeviceSetActivity settings = start(DeviceSetActivity.class, started(main, DeviceSetActivity.class));
        assertEquals("Living Room", text(settings.getWindow().getDecorView(), R.id.device_name_tv));
        // The SSID is shown in double quotes.
        assertEquals("\"HomeWiFi\"", text(settings.getWindow().getDecorView(), R.id.ssid_name_tv));

        click(settings.getWindow().getDecorView(), R.id.device_name_ll);
        Intent renameIntent = started(settings, ReSetNameEditorActivity.class);
        ReSetNameEditorActivity rename = start(ReSetNameEditorActivity.class, renameIntent);
        ((TextView) rename.findViewById(R.id.tv_name_edt)).setText("Kitchen");
        click(rename.getWindow().getDecorView(), R.id.ok_btn);
        waitFor(rename::isFinishing);
        // The rename result is handed to settings by hand, as Android would when the child
        // finishes.
        shadowOf(settings).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Kitchen", text(settings.getWindow().getDecorView(), R.id.device_name_tv));
        assertEquals("Kitchen", tv.name);

        click(settings.getWindow().getDecorView(), R.id.restart_btn);
        // Restart finishes settings, and the TV leaves the network and DeviceContainer.
        waitFor(settings::isFinishing);
        assertFalse(Network.isOn(tv));
        assertNull(DeviceContainer.getInstance().getDeviceFromChipId("chip-s"));
    }

    @Test
    public void wizardSetsTheDongleUpOnTheHomeWifi() throws Exception {
        newDongle("chip-w");
        StepByStepActivity wizard = wizard(false, null, "home-password", "Den TV");
        // A finished wizard goes to MainActivity with the new dongle selected under the typed
        // name.
        started(wizard, MainActivity.class);
        Device device = DeviceContainer.getInstance().getSelectedDevice();
        assertEquals("chip-w", device.getChipId());
        assertEquals("Den TV", device.getFriendlyName());
        assertEquals("HomeWiFi", mAp.tv.ssid);
        // The password typed in the wizard is stored under the home SSID.
        assertEquals("home-password", WifiInfoManager.getInstance().query("HomeWiFi").wifiPwd);
        // Finishing the wizard clears is_forward_step.
        assertFalse(forwardStep());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void wizardSetsTheDongleUpOnThePhoneHotspot() throws Exception {
        newDongle("chip-h");
        StepByStepActivity wizard = wizard(true, "MyPhone", "hotspot-pw", "Hotspot TV");
        Fragment turnOn = shown(wizard, layout.StepTurnOnFgModeFragment.class);
        // The turn-on step names the hotspot in double quotes.
        assertTrue(text(turnOn.getView(), R.id.tv_msg).contains("\"MyPhone\""));
        // Stands in for the user turning the hotspot on: radio now joins MyPhone with hotspot-pw.
        Network.ssid = "MyPhone";
        Network.password = "hotspot-pw";
        started(wizard, MainActivity.class);
        Device device = DeviceContainer.getInstance().getSelectedDevice();
        assertEquals("chip-h", device.getChipId());
        assertEquals("Hotspot TV", device.getFriendlyName());
        // The dongle was handed the hotspot's SSID.
        assertEquals("MyPhone", mAp.tv.ssid);
    }

    @Test
    public void wizardOffersSkippingForFoundTvsUntilContinueAndNotAfterItCloses() throws Exception {
        // Built directly so it can be destroyed without finishing; it is still kept for tearDown.
        ActivityController<StepByStepActivity> gone = Robolectric.buildActivity(StepByStepActivity.class, new Intent(mApp, StepByStepActivity.class)).setup();
        mControllers.add(gone);
        findTv("Living Room", "chip-k1", 0);
        // Destroyed without finishing (a rotation) before the offer is due: it is not made.
        gone.pause().stop().destroy();
        // Advances the main looper four seconds without waiting on the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Nothing showing means the destroyed wizard's pending offer was dropped.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        start(StepByStepActivity.class, new Intent(mApp, StepByStepActivity.class));
        // findTv itself pumps the looper on the wall clock while it waits, so these times are
        // measured loosely.
        findTv("Bedroom", "chip-k2", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findTv("Den", "chip-k3", 0);
        // One second plus 2.1 s after Bedroom is found and 2.1 s after Den, the offer must be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The offer's OK button reads Continue.
        assertEquals(mApp.getString(R.string.continue_str), text(offer.findViewById(android.R.id.content), R.id.btn_ok));
        click(offer.findViewById(android.R.id.content), R.id.btn_ok);
        // The second TV's offer, due after Continue, is not made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same dialog is still the newest and is closed: no second offer appeared.
        assertTrue(offer == ShadowDialog.getLatestDialog() && !offer.isShowing());
    }

    @Test
    public void firstRunSplashOpensTheWizardUntilItIsSkipped() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        // SplashActivitySub is the activity the launcher intent resolves to.
        assertTrue(mApp.getPackageManager().queryIntentActivities(launcher, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(SplashActivitySub.class.getName())));
        SplashActivitySub splash = start(SplashActivitySub.class, new Intent(mApp, SplashActivitySub.class));
        assertEquals("Version 1.0", text(splash.getWindow().getDecorView(), R.id.tv_version_splash));
        // The splash sends a first run to the wizard.
        StepByStepActivity wizard = start(StepByStepActivity.class, started(splash, StepByStepActivity.class));
        // Skipping from the menu goes on to MainActivity and clears is_forward_step.
        shadowOf(wizard).clickMenuItem(R.id.skip);
        started(wizard, MainActivity.class);
        assertFalse(forwardStep());
        // A second splash goes straight to MainActivity.
        started(start(SplashActivitySub.class, new Intent(mApp, SplashActivitySub.class)), MainActivity.class);
    }

    @Test
    public void changeWifiSendsTheNetworkWithItsPictureAndShowsTheConfirmStep() throws Exception {
        Tv tv = findTv("Living Room", "chip-c", 0);
        // The scan has no dongle access point, only the home and 5 GHz networks.
        shadowOf(mWm).setScanResults(Arrays.asList(scan(Network.ssid, 2437), scan("Office5G", 5180)));
        // Stores the home password so the editor can fill it in.
        WifiInfoManager.getInstance().insert(Network.ssid, "home-password");
        DeviceSetActivity settings = start(DeviceSetActivity.class, new Intent(mApp, DeviceSetActivity.class).putExtra("chipid", "chip-c"));
        click(settings.getWindow().getDecorView(), R.id.wifi_ll);
        ActivityController<StepChangeWifiActivity> controller = Robolectric.buildActivity(StepChangeWifiActivity.class,
                started(settings, StepChangeWifiActivity.class)).setup();
        mControllers.add(controller);
        // Recreated, as on a rotation: one list, whose pick goes on.
        StepChangeWifiActivity change = controller.recreate().get();
        View list = change.findViewById(R.id.rv_ap_list);
        row(list, Network.ssid);
        // Rescans find no dongle access point; the home list stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, Network.ssid).performClick();
        View editor = shown(change, layout.ReSetWifiEditorFragment.class).getView();
        assertEquals(Network.ssid, text(editor, R.id.ready_connect_ssid_tv));
        // The editor fills the stored password in on its own.
        waitFor(() -> text(editor, R.id.password_edt).equals("home-password"));
        mApp.startService(new Intent(mApp, PlayListService.class));
        AppDriver.runStartedServices();
        // OK sends the network to the TV and shows the confirm step.
        click(editor, R.id.ok_btn);
        View confirm = shown(change, layout.ReSetWifiConfirmFragment.class).getView();
        assertTrue(text(confirm, R.id.tv_msg).contains(Network.ssid));
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare with the PNG file
        // signature.
        assertEquals("\u0089PNG", new String(tv.ssidPicture, 0, 4, "ISO-8859-1"));
        assertEquals(Network.ssid, tv.ssid);
    }

    @Test
    public void setupDialogPutsTheDongleOnTheHomeWifi() throws Exception {
        newDongle("chip-d");
        // The full scan is kept to be put back after the home network has been asked for.
        List<ScanResult> scan = mWm.getScanResults();
        MainActivity main = start(MainActivity.class, new Intent(mApp, MainActivity.class));
        // With no home network in the scan, OK asks for one; the list is read again later.
        shadowOf(mWm).setScanResults(Arrays.asList(scan(mAp.ssid, 2412)));
        // Opens the setup dialog for the first entry of RemoteDevice's AP list.
        StepDeviceWiFiEditorFragment dialog = StepDeviceWiFiEditorFragment.start(main, RemoteDevice.getInstance().getApList().get(0), 0);
        waitFor(() -> dialog.getView() != null);
        click(dialog.getView(), R.id.btn_ok);
        Fragment[] alert = new Fragment[1];
        // OK without a home network shows CastAlertDialog with cast_set_home_wifi.
        waitFor(() -> (alert[0] = main.getSupportFragmentManager().findFragmentByTag(CastAlertDialog.class.getSimpleName())) != null
                && alert[0].getView() != null && mApp.getString(R.string.cast_set_home_wifi).equals(text(alert[0].getView(), R.id.tv_msg)));
        click(alert[0].getView(), R.id.btn_ok);
        // Puts the home network back before the dialog is filled in.
        shadowOf(mWm).setScanResults(scan);
        setupDialog(dialog, "home-password", "Study TV");
        // The dialog closes once the dongle is set up and selected under the typed name.
        waitFor(() -> !dialog.isAdded());
        assertEquals("Study TV", DeviceContainer.getInstance().getSelectedDevice().getFriendlyName());
        assertEquals("chip-d", DeviceContainer.getInstance().getSelectedDevice().getChipId());
    }

    /** Picks the home network in the setup dialog, types the password and name, and commits. */
    private void setupDialog(StepDeviceWiFiEditorFragment dialog, String password, String name) throws Exception {
        waitFor(() -> dialog.getView() != null);
        // Half a second of looper time lets the dialog load its network list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = dialog.getView();
        Spinner spinner = (Spinner) root.findViewById(R.id.cast_wifi_spinner);
        // Waits for both spinner entries; the home network may be either one.
        waitFor(() -> spinner.getAdapter().getCount() == 2);
        spinner.setSelection(((AccessPoint) spinner.getAdapter().getItem(0)).ssid.equals(Network.ssid) ? 0 : 1);
        // Continues only once the dialog took the picked SSID as its home network.
        waitFor(() -> Network.ssid.equals(dialog.mHomeWifiSSID));
        ((TextView) root.findViewById(R.id.password_edt)).setText(password);
        ((TextView) root.findViewById(R.id.tv_name_edt)).setText(name);
        click(root, R.id.btn_ok);
    }

    @Test
    public void wrongPasswordAndRejectingRouterAreTold() throws Exception {
        newDongle("chip-e");
        // The radio never joins with this password, so setup cannot finish.
        StepByStepActivity wizard = wizard(false, null, "not-the-password", "Den TV");
        Dialog alert = dialogShowing(R.id.tv_msg);
        // The alert shows wifi_psw_wrong, and the dongle is never added.
        waitFor(() -> mApp.getString(R.string.wifi_psw_wrong).equals(text(alert.findViewById(android.R.id.content), R.id.tv_msg)));
        assertNull(DeviceContainer.getInstance().getDeviceFromChipId("chip-e"));

        Network.rejecting = true;
        MainActivity main = start(MainActivity.class, new Intent(mApp, MainActivity.class));
        setupDialog(StepDeviceWiFiEditorFragment.start(main, RemoteDevice.getInstance().getApList().get(0), 0), "home-password", "Den TV");
        waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(CastAlertDialog.class.getSimpleName());
            // CastAlertDialog shows cast_wifi_rounter_reject.
            return f != null && f.getView() != null && mApp.getString(R.string.cast_wifi_rounter_reject).equals(text(f.getView(), R.id.tv_msg));
        });
    }

    @Test
    public void restartOfATvThatWentAwayIsRefused() throws Exception {
        Tv tv = findTv("Living Room", "chip-r", 0);
        DeviceSetActivity settings = start(DeviceSetActivity.class, new Intent(mApp, DeviceSetActivity.class).putExtra("chipid", "chip-r"));
        // The TV leaves after the settings screen opened for it.
        Network.remove(tv);
        click(settings.getWindow().getDecorView(), R.id.restart_btn);
        // Restarting a TV that is gone shows resart_faild and leaves the settings screen open.
        waitFor(() -> mApp.getString(R.string.resart_faild).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
    }
}
