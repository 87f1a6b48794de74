package com.seltetra.mytube.activity;

import android.app.Application;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.sdk.MemoTVCastSDK;
import com.umeng.analytics.MobclickAgent;

/**
 * Holds the process-wide instance returned by getInstance().
 */
public class MyTubeApplication extends Application {
	private static MyTubeApplication sContext = null;

	public static MyTubeApplication getInstance() {
		return sContext;
	}

	/**
	 * Assigned in the constructor, so getInstance() is non-null even before onCreate runs.
	 */
	public MyTubeApplication() {
		sContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		XlogInstance.init(this);
		MobclickAgent.a(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MemoTVCastSDK.init(this);
	}
}
