/*
 * Application object that publishes itself for static access and, after the base class has
 * initialised, starts logging, sets the analytics scenario and initialises the cast SDK.
 */
package com.seltetra.mytube.activity;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.sdk.MemoTVCastSDK;
import com.umeng.analytics.MobclickAgent;

import org.chromium.chrome.browser.ChromeApplication;

public class MyTubeApplication extends ChromeApplication {
	private static MyTubeApplication sContext = null;

	public static MyTubeApplication getInstance() {
		return sContext;
	}

	/**
	 * Set in the constructor, so getInstance already works before onCreate and returns null only
	 * before this object exists.
	 */
	public MyTubeApplication() {
		sContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		XlogInstance.init(this);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MemoTVCastSDK.init(this);
	}
}
