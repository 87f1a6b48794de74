/*
 * Settings screen for one cast device, opened with its chip id, showing the device's friendly name
 * and the phone's current Wi-Fi SSID. If the chip id matches no device in DeviceContainer, the
 * activity closes at once. Tapping the name opens a rename editor whose result updates both the
 * label and the device, and tapping Wi-Fi opens the change-Wi-Fi flow. Restart sends a command on
 * a background thread and, on success, waits, drops the device from the container and closes.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.sdk.MemoTVCastController;
import com.tubicast.R;

import layout.ReSetNameEditorActivity;
import layout.StepChangeWifiActivity;

import org.chromium.ui.widget.Toast;
import org.cybergarage.upnp.Device;

public class DeviceSetActivity extends BaseImersiveActivity implements View.OnClickListener {
    private LinearLayout deviceNameLl;
    private LinearLayout wifiLl;
    private TextView mDeviceNameTv;
    private TextView mSSIDTv;
    private TextView mDeviceTv;
    private TextView mRestartTv;
    private Device device;
    /**
     * Request code for the rename editor, matched in onActivityResult.
     */
    public static final int CODE_RESET_NAME = 1;
    private MemoTVCastController mController;
    private MemoLoadingSimpleDialog mProgressDialog;


    /**
     * Puts the chip id in the chipid extra that onCreate reads to find the device.
     */
    public static void intentTo(Context context, String chipid) {
        Intent intent = new Intent(context, DeviceSetActivity.class);
        intent.putExtra("chipid", chipid);
        context.startActivity(intent);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);
        String chipid = getIntent().getStringExtra("chipid");
        setToolbarSub(getString(R.string.device));
        // A null lookup, such as for a missing or unknown id, finishes the activity before any
        // views are bound, so the click handlers can assume device is set.
        device = DeviceContainer.getInstance().getDeviceFromChipId(chipid);
        if (device == null) {
            finish();
            return;
        }
        deviceNameLl = findViewById(R.id.device_name_ll);
        wifiLl = findViewById(R.id.wifi_ll);
        mDeviceTv = findViewById(R.id.device_tv);
        mDeviceNameTv = findViewById(R.id.device_name_tv);
        mSSIDTv = findViewById(R.id.ssid_name_tv);
        mRestartTv = findViewById(R.id.restart_btn);
        mDeviceTv.setText(getString(R.string.device) + ":");
        mDeviceNameTv.setText(device.getFriendlyName());
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiInfo.getSSID() usually returns the name in double quotes, and it is shown as
        // returned.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            mSSIDTv.setText(wifiInfo.getSSID());
        }

        deviceNameLl.setOnClickListener(this);
        wifiLl.setOnClickListener(this);
        mRestartTv.setOnClickListener(this);
        mController = new MemoTVCastController();
    }


    @Override protected void onResume() {
        super.onResume();
    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_name_ll:
                startActivityForResult(ReSetNameEditorActivity.createIntent(this, device.getChipId()), CODE_RESET_NAME);
                break;
            case R.id.wifi_ll:
                StepChangeWifiActivity.start(this,device.getChipId());
                break;
            case R.id.restart_btn:
                restart();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it; a dialog that is already showing is dismissed first
     * so show() redisplays it rather than stacking a second one.
     */
    private void showWaitDlg() {
        if (mProgressDialog == null) {
            mProgressDialog = new MemoLoadingSimpleDialog(this, getString(R.string.wait_restart));
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog.show();
    }

    private void dismissWaitDlg() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * The controller call runs off the main thread, and only a reply of exactly "1" counts as
     * success; any other reply, including null, shows a failure toast. On success it waits 3.5
     * seconds, then on the UI thread hides the dialog, removes the device from the container and
     * finishes.
     */
    private void restart() {
        showWaitDlg();
        new Thread() {
            @Override public void run() {
                boolean ret = TextUtils.equals("1", mController.getWifi(device, "restart:"));
                if (ret) {
                    try {
                        sleep(3500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override public void run() {

                            dismissWaitDlg();
                            DeviceContainer.getInstance().removeDevice(device);
                            finish();
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissWaitDlg();
                            Toast.makeText(DeviceSetActivity.this, R.string.resart_faild, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }.start();
    }

    /**
     * Applies the rename only for CODE_RESET_NAME with RESULT_OK, copying the name extra to the
     * label and to the Device this screen holds.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_RESET_NAME && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            mDeviceNameTv.setText(name);
            device.setFriendlyName(name);
        }
    }
}
