package com.seltetra.mytube.activity;

import android.os.Bundle;

import com.tubicast.R;

/**
 * The dongle test screen: casts the URL typed in to the TV.
 */
public class TestTubicastActivity extends BaseImersiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tubicast);
        initActionBar(getString(R.string.more_test_dongle));
    }
}
