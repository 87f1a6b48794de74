/*
 * A test screen that casts a typed URL. The button passes the trimmed text to testCast, which
 * falls back to the first found device when none is selected. It then either hands the URL to the
 * panel already on screen or opens the shared TubiRemoteDialogFragment with fresh arguments.
 */
package com.seltetra.mytube.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.util.ToastUtil;
import com.tubicast.R;

import org.cybergarage.upnp.Device;

import java.util.List;

/**
 * The dongle test screen: casts the URL typed in to the selected TV, or to the first one found.
 */
public class TestTubicastActivity extends BaseImersiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tubicast);
        initActionBar(getString(R.string.more_test_dongle));
        findViewById(R.id.test_cast_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so text of only spaces counts as empty.
                testCast(((EditText) findViewById(R.id.test_url_et)).getText().toString().trim());
            }
        });
    }

    private void testCast(String url) {
        List<Device> devices = DeviceContainer.getInstance().getDevices();
        // The fallback choice is stored in DeviceContainer, so it stays the selected device after
        // this screen closes.
        if (DeviceContainer.getInstance().getSelectedDevice() == null && !devices.isEmpty()) {
            DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
        }
        // Nothing is cast without both a URL and a device; a toast reports it instead.
        if (TextUtils.isEmpty(url) || DeviceContainer.getInstance().getSelectedDevice() == null) {
            ToastUtil.showToast(R.string.test_cast_nothing, true);
            return;
        }
        TubiRemoteDialogFragment panel = TubiRemoteDialogFragment.getInstance();
        // A panel already added plays the new URL in place, and its arguments are not changed.
        if (panel.isAdded()) {
            panel.playNewUrl(url, url);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("rawUrl", "");
        bundle.putString("name", url);
        bundle.putString("picUrl", "");
        // A new cast has is_new set to true and rawUrl and picUrl left empty; the URL also serves
        // as the name.
        bundle.putBoolean("is_new", true);
        panel.setArguments(bundle);
        panel.show(getSupportFragmentManager(), "");
    }
}
