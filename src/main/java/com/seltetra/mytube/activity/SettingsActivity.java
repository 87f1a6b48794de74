/*
 * Shows and saves four settings through SharePreferenceDataManager. The adult lock switch is read
 * in onCreate and written on every toggle. The three numbers are read into text fields in onCreate
 * and written back in onPause, with mIntKeys and mIntFieldIds read side by side by index.
 */
package com.seltetra.mytube.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.SharePreferenceDataManager.SettingsXml;
import com.tubicast.R;

import java.util.Arrays;
import java.util.List;

/**
 * The user's settings kept in SETTING_PRE: the adult content lock and the caching numbers.
 */
public class SettingsActivity extends BaseImersiveActivity {
    /**
     * This list is parallel to mIntFieldIds: entry i of each belongs to the same setting, so both
     * must keep the same length and order.
     */
    private final List<SharePreferenceDataManager.KEY<Integer>> mIntKeys = Arrays.asList(
            SettingsXml.KEY_TRAFFICE_SAVING_TYPE, SettingsXml.KEY_SETTING_MOBILE_LIMIT, SettingsXml.KEY_SETTING_TASK_NUM);
    private final int[] mIntFieldIds = {R.id.setting_traffic_saving_type, R.id.setting_mobile_limit, R.id.setting_task_num};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initActionBar(getString(R.string.more_settings));
        Switch adultLock = findViewById(R.id.setting_adult_lock);
        // An unset key falls back to its defaultValue, here and for the numbers below.
        adultLock.setChecked(SharePreferenceDataManager.getBoolean(this, SettingsXml.XML_NAME,
                SettingsXml.KEY_SETTING_ADULT_LOCK.key, SettingsXml.KEY_SETTING_ADULT_LOCK.defaultValue));
        adultLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The lock is written at once, unlike the numbers, which wait for onPause.
                SharePreferenceDataManager.setBoolean(SettingsActivity.this, SettingsXml.XML_NAME,
                        SettingsXml.KEY_SETTING_ADULT_LOCK.key, isChecked);
            }
        });
        // Each field shows the stored number, or the key's default if nothing was stored.
        for (int i = 0; i < mIntKeys.size(); i++) {
            SharePreferenceDataManager.KEY<Integer> key = mIntKeys.get(i);
            ((EditText) findViewById(mIntFieldIds[i])).setText(String.valueOf(
                    SharePreferenceDataManager.getInt(this, SettingsXml.XML_NAME, key.key, key.defaultValue)));
        }
    }

    /**
     * The numbers are saved when the screen is left; an emptied field keeps the stored value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when the activity finishes, so leaving the screen with back saves too.
        for (int i = 0; i < mIntKeys.size(); i++) {
            String text = ((EditText) findViewById(mIntFieldIds[i])).getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // The text must be a whole number in int range for Integer.parseInt; for example,
                // "5" stores 5.
                SharePreferenceDataManager.setInt(this, SettingsXml.XML_NAME, mIntKeys.get(i).key, Integer.parseInt(text));
            }
        }
    }
}
