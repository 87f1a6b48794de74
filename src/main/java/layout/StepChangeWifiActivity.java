/*
 * Moves an already known device, looked up in DeviceContainer by the chipid extra, onto another
 * Wi-Fi network, and finishes at once when no device is found. The steps run from the Wi-Fi list
 * to the reset editor to the reset confirm step. The list's result is kept in targetAp, and each
 * result from the current step shows the next one through showFragment, which stacks steps by
 * class-name tag on the back stack. getTargetDevice exposes the matched device.
 */
package layout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.connection.AccessPoint;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.mytube.activity.BaseImersiveActivity;
import com.seltetra.mytube.activity.MainActivity;
import com.seltetra.mytube.activity.SplashActivity;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.Utils;
import com.tubicast.R;

import org.cybergarage.upnp.Device;

import unnamed.StepFragmentListener;

public class StepChangeWifiActivity extends BaseImersiveActivity implements StepFragmentListener {

    private String tag = StepChangeWifiActivity.class.getSimpleName();


    /**
     * Puts the chip id in the chipid extra that onCreate resolves to a device.
     */
    public static void start(Context context, String chipid) {
        Intent starter = new Intent(context, StepChangeWifiActivity.class);
        starter.putExtra("chipid", chipid);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps are not restored: a recreated screen starts again at the list, so no restored
        // step stands beside the new one.
        super.onCreate(null);
        MemoTVCastSDK.openWifi();
        // Button 0 opens location settings, falling back to the general settings screen; the
        // dialog shows only on API 23 and up while location is off.
        final MemoSimpleTextDialog openGpsDialog = new MemoSimpleTextDialog(this, getString(R.string.tip_open_gps));
        openGpsDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Activity whichActivity = StepChangeWifiActivity.this;
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        whichActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            whichActivity.startActivity(intent);
                        } catch (Exception ignored2) {
                        }
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.isLocationEnabled(this)) {
            openGpsDialog.setButtonText(getString(R.string.open_gps), null);
            openGpsDialog.show();
        }
        // An empty or missing chip id leaves device null, and a null device, from that or from the
        // lookup, finishes the activity without setting a layout.
        String chipid = getIntent().getStringExtra("chipid");
        if (!TextUtils.isEmpty(chipid)) {
            device = DeviceContainer.getInstance().getDeviceFromChipId(chipid);
        }

        if (null == device) {
            finish();
        } else {
            setContentView(R.layout.activity_step_by_step);
            fragmentManager = getSupportFragmentManager();
            wifiListFragment = StepWifiListFragment.newInstance(1);
            resetEditorFragment = new ReSetWifiEditorFragment();
            resetConfirmFragment = new ReSetWifiConfirmFragment();
            setTitleText(getTitleResFor(wifiListFragment.getClass()));
            // Added without a tag, so a later showFragment lookup by tag misses it, but the
            // instance is already added and is simply shown again; it is not on the back stack.
            fragmentManager.beginTransaction().add(R.id.frag_content, wifiListFragment)
                    .show(wifiListFragment)
                    .commitAllowingStateLoss();
            currentFragment = wifiListFragment;
        }

    }

    FragmentManager fragmentManager;

    Fragment wifiListFragment;
    Fragment resetEditorFragment;
    Fragment resetConfirmFragment;
    /**
     * The step whose results onFragmentResult accepts; set by showFragment and re-derived in
     * onBackPressed.
     */
    private Fragment currentFragment;
    /**
     * The access point chosen in the Wi-Fi list step.
     */
    public AccessPoint targetAp;
    public Device device;

    public Device getTargetDevice() {
        return device;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        active = false;
    }

    /**
     * Only the Wi-Fi list has its own title here; the reset steps get the app name, which
     * onFragmentResult then overwrites with pair_device.
     */
    private int getTitleResFor(Class fragmentClass) {
        if (fragmentClass == StepWifiListFragment.class) {
            return R.string.pair_device;
        } else {
            return com.gggl.vg.R.string.app_name;
        }
    }

    /**
     * An added step is just shown, while a new one is added with slide animations and a back-stack
     * entry; nothing earlier is hidden.
     */
    public void showFragment(Fragment fragment) {
        Fragment found = fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName());
        if (null == found) {
            found = fragment;
        }
        currentFragment = found;
        setTitleText(getTitleResFor(fragment.getClass()));
        if (found.isAdded()) {
            fragmentManager.beginTransaction()
                    .show(found)
                    .commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left, R.anim.slide_right)
                    .add(R.id.frag_content, found, fragment.getClass().getSimpleName())
                    .show(found)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFragmentResult(Fragment fragment, Object result) {

        Class fragmentClass = fragment.getClass();
        // Results from a step that is no longer current are ignored; a result from the confirm
        // step has no branch and changes nothing.
        if (currentFragment != fragment) {
            return;
        }
        if (fragmentClass == StepWifiListFragment.class) {
            // The stored forward-step flag is cleared through SplashActivity as soon as a network
            // is picked.
            SplashActivity.setStepForwardStep(this, false);
            targetAp = (AccessPoint) result;
            showFragment(resetEditorFragment);
            setTitleText(R.string.pair_device);
        } else if (fragmentClass == ReSetWifiEditorFragment.class) {
            showFragment(resetConfirmFragment);
            setTitleText(R.string.pair_device);
        }

    }


    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_step, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.skip:
                goToMain();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the forward-step flag, replaces the task with the main screen alone, and finishes.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SplashActivity.setStepForwardStep(this, false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
            // After the pop, the visible step becomes current again; every title is pair_device,
            // and if several steps are visible the last in this array wins.
            Fragment fragments[] = {wifiListFragment, resetEditorFragment, resetConfirmFragment};
            int[] rids = {R.string.pair_device, R.string.pair_device, R.string.pair_device};
            for (int i = 0; i < fragments.length; i++) {
                Fragment fragment = fragments[i];
                if (fragment != null && fragment.isVisible()) {
                    setTitleText(rids[i]);
                    currentFragment = fragment;

                }
            }
    }

    boolean active = true;

    @Override
    protected void onResume() {
        super.onResume();
        // A remote-device scan is started on every resume, including the first.
        RemoteDevice.getInstance().startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
