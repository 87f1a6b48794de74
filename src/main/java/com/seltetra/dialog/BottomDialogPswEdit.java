package com.seltetra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.seltetra.connection.AccessPoint;
import com.seltetra.remote.StepConfig;
import com.tubicast.R;

import layout.StepByStepActivity;

/**
 * Asks, at the bottom of the screen, for what the dongle is to join: the password of the chosen
 * network, or in hotspot mode the phone's hotspot name and password, and the name the dongle is
 * to take (TubiCast when left empty). OK writes them into the setup's StepConfig, then runs the
 * listener.
 */
public class BottomDialogPswEdit {
    private static final String DEFAULT_DEVICE_NAME = "TubiCast";
    private final Dialog mDialog;

    public BottomDialogPswEdit(final Activity activity, final View.OnClickListener onOk, final boolean hotspotMode, final AccessPoint ap) {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_psw_edit);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        final EditText hotspotEdt = mDialog.findViewById(R.id.et_4g_ssid_edt);
        final EditText passwordEdt = mDialog.findViewById(R.id.password_edt);
        final EditText nameEdt = mDialog.findViewById(R.id.tv_name_edt);
        ((TextView) mDialog.findViewById(R.id.ready_connect_ssid_tv)).setText(hotspotMode ? activity.getString(R.string.fg_mode) : ap.ssid);
        hotspotEdt.setVisibility(hotspotMode ? View.VISIBLE : View.GONE);
        mDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hotspot = hotspotEdt.getText().toString().trim();
                if (hotspotMode && hotspot.isEmpty()) {
                    hotspotEdt.setError(activity.getString(R.string.hotspot_name_hint));
                    return;
                }
                String name = nameEdt.getText().toString().trim();
                StepConfig config = ((StepByStepActivity) activity).stepConfig;
                config.psw = passwordEdt.getText().toString();
                config.deviceName = TextUtils.isEmpty(name) ? DEFAULT_DEVICE_NAME : name;
                if (hotspotMode) {
                    config.fgHotSpotName = hotspot;
                } else {
                    config.mLiveWifiAp = ap;
                }
                mDialog.dismiss();
                onOk.onClick(v);
            }
        });
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
