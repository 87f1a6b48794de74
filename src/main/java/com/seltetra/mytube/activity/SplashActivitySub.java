package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.seltetra.util.ManifestUtil;
import com.tubicast.R;

import java.util.Timer;
import java.util.TimerTask;

import layout.StepByStepActivity;

/**
 * Shows the version and, after 2 s, opens StepByStepActivity or MainActivity and finishes.
 */
public class SplashActivitySub extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_sub);
		initView();
		initTrans();
	}

    private void initView(){
        TextView tvVersion = findViewById(R.id.tv_version_splash);
        TextView tvTubi = findViewById(R.id.tv_tubi_splash);
        tvVersion.setText("Version " + ManifestUtil.getVersionName(this));
        tvTubi.setText("Copyright @ ExampleSoft");
    }

	private void initTrans(){
		Timer timer = new Timer();
		// The task fires once on the Timer's own background thread, and startActivity and finish
		// are called from there.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The flag defaults to true, so the step-by-step screen shows until it is stored
				// as false.
				if(PreferenceManager.getDefaultSharedPreferences(SplashActivitySub.this).getBoolean("is_forward_step",true))
					startActivity(new Intent(SplashActivitySub.this, StepByStepActivity.class));
				else
					startActivity(new Intent(SplashActivitySub.this, MainActivity.class));
				finish();
				timer.cancel();
			}
		}, 2000);
	}
}
