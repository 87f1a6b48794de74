/*
 * Runs the device pairing wizard. It starts at the access-point list, and each step reports back
 * through onFragmentResult, which records the choice in stepConfig and shows the next step: access
 * point, then mode select, then either the Wi-Fi list followed by the connect editor, or the
 * connect editor directly. showFragment stacks the steps in one container, tagged by class name.
 * currentFragment marks the only step whose results are accepted, and onBackPressed re-derives it
 * after the back stack pops. While the wizard is open, a newly found device can raise a prompt
 * offering to skip to the main screen.
 */
package layout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.MemoWifiManager;
import com.seltetra.connection.WifiAdmin;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.mytube.activity.BaseImersiveActivity;
import com.seltetra.mytube.activity.MainActivity;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.StepConfig;
import com.seltetra.sdk.IMemoDeviceListener;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.PermissionUtils;
import com.seltetra.util.Utils;
import com.seltetra.utils.TestXlog;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeApplication;
import org.cybergarage.upnp.Device;

import unnamed.StepFragmentListener;

public class StepByStepActivity extends BaseImersiveActivity implements IMemoDeviceListener, StepFragmentListener {
	private String tag = StepByStepActivity.class.getSimpleName();
	/**
	 * Choices gathered by the steps: the picked access point and the mode, where 0 leads to the
	 * Wi-Fi list and any other value to the connect editor.
	 */
	public StepConfig stepConfig = new StepConfig();
	/**
	 * Bound to the main looper so the delayed skip prompt runs on the UI thread, where dialogs can
	 * be shown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set once the user taps continue on the skip prompt; from then on no further skip prompt is
	 * shown for this activity.
	 */
	private boolean continueClicked = false;
	/**
	 * Read from the step_manual extra; when true, found devices never raise the skip prompt.
	 */
	private boolean manualStep = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps are not restored: a recreated wizard starts again at its first step, so no
		// restored step stands beside the new one.
		super.onCreate(null);
		MemoTVCastSDK.openWifi();
		returnFromWifiSettings = false;
		// Shown only on API 23 and up while location is off; button 0 opens location settings,
		// falls back to the general settings screen if nothing handles that action, and swallows a
		// second failure.
		final MemoSimpleTextDialog openGpsDialog = new MemoSimpleTextDialog(this, getString(R.string.tip_open_gps));
		openGpsDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Activity whichActivity = StepByStepActivity.this;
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

		manualStep = getIntent().getBooleanExtra("step_manual", false);
		setContentView(R.layout.activity_step_by_step);
		fragmentManager = getSupportFragmentManager();


		// All step fragments except mode select are built once here, so later showFragment calls
		// reuse these instances and their class-name tags.
		pairFragment = StepPairFragment.newInstance("", "");
		apListFragment = StepApListFragment.newInstance(1);
		wifiListFragment = StepWifiListFragment.newInstance(1);
		connectEditorFragment = new DLNADeviceConnectEditorFragment();
		setTitleText(getTitleResFor(apListFragment.getClass()));
		// The first step is added without addToBackStack, so popping the back stack never removes
		// it.
		fragmentManager.beginTransaction().add(R.id.frag_content, apListFragment, apListFragment.getClass().getSimpleName())
				.show(apListFragment)
				.commitAllowingStateLoss();
		currentFragment = apListFragment;

		PermissionUtils.requestMultiPermissions(this, mPermissionGrant);

		// Also re-registered in onResume and dropped in onPause, so after the first pause device
		// callbacks stop until the next resume.
		MemoTVCastSDK.registerDeviceListener(this);
		MemoTVCastSDK.startSearchLiveDevice(this);
		RemoteDevice.getInstance().clearHistoryData();
	}

	FragmentManager fragmentManager;
	Fragment pairFragment;
	Fragment apListFragment;
	/**
	 * Created lazily the first time mode select is needed, after an access point is picked or on
	 * return from Wi-Fi settings.
	 */
	Fragment modeSelectFragment;
	Fragment wifiListFragment;
	Fragment connectEditorFragment;
	/**
	 * The step whose results onFragmentResult acts on; set by showFragment and repaired by
	 * onBackPressed.
	 */
	private Fragment currentFragment;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared in both onDestroy and finish so a pending skip prompt or device callback does
		// nothing once the wizard closes.
		active = false;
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
	 * Mode-dependent steps get fg_mode when stepConfig.mode is 1 and wifi_mode otherwise; other
	 * classes get the app name, which onFragmentResult then overwrites with pair_device.
	 */
	private int getTitleResFor(Class fragmentClass) {
		if (fragmentClass == StepPairFragment.class) {
			return R.string.pair_device;
		} else if (fragmentClass == StepApListFragment.class) {
			return R.string.pair_device;
		} else if (fragmentClass == DLNADeviceConnectEditorFragment.class) {
			return 1 == stepConfig.mode ? R.string.fg_mode : R.string.wifi_mode;
		} else if (fragmentClass == StepTurnOnFgModeFragment.class) {
			return 1 == stepConfig.mode ? R.string.fg_mode : R.string.wifi_mode;
		} else {
			return com.gggl.vg.R.string.app_name;
		}

	}

	/**
	 * A step already added is just shown again, while a new one is added with slide animations and
	 * a back-stack entry so Back removes it. Nothing is hidden, so the new step sits above earlier
	 * ones in the same container. Commits allow state loss, so a late transaction is not rejected.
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

	/**
	 * Does nothing when no step with that class-name tag was added; the removal is not put on the
	 * back stack.
	 */
	public void removeFragment(Fragment fragment) {
		Fragment found = fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName());
		if (null != found && found.isAdded()) {
			fragmentManager.beginTransaction()
					.remove(found)
					.commitAllowingStateLoss();
		}
	}


	@Override
	public void onFragmentResult(Fragment fragment, Object result) {

		Class fragmentClass = fragment.getClass();
		// Results from any step other than the current one are dropped, so a step left lower on
		// the stack cannot advance the wizard.
		if (currentFragment != fragment) {
			return;
		}
		if (fragmentClass == StepPairFragment.class) {
			showFragment(apListFragment);
			setTitleText(R.string.pair_device);
		} else if (fragmentClass == StepModeSelectFragment.class) {
			// The result must be an Integer to unbox here; StepModeSelectFragment sends 0 for its
			// Wi-Fi button, leading to the Wi-Fi list, and 1 after its password dialog, leading
			// straight to the connect editor.
			stepConfig.mode = (int) result;
			if (stepConfig.mode == 0) {
				showFragment(wifiListFragment);
				setTitleText(R.string.pair_device);
			} else {
				showFragment(connectEditorFragment);
				setTitleText(R.string.pair_device);
			}

		} else if (fragmentClass == StepWifiListFragment.class) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_forward_step", false).commit();
			showFragment(connectEditorFragment);
			setTitleText(R.string.pair_device);
		} else if (fragmentClass == StepApListFragment.class) {
			stepConfig.mTubiAp = (AccessPoint) result;
			if (isTubicastConnected()) {
				showConnectFailed(stepConfig.mTubiAp.ssid, 1);
			} else {
				if (null == modeSelectFragment) {
					modeSelectFragment = new StepModeSelectFragment();
				}
				showFragment(modeSelectFragment);
				setTitleText(R.string.pair_device);
			}
		}

	}

	public StepConfig getStepConfig() {
		return stepConfig;
	}

	@Override
	public boolean isConnecting() {
		return connecting;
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
				goToMainAndSkip();
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Clears the is_forward_step preference synchronously, makes the main screen the only activity
	 * in a new task, then finishes the wizard.
	 */
	private void goToMainAndSkip() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_forward_step", false).commit();
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back stack is popped first, so the checks below see the step now showing.
		super.onBackPressed();
		if (currentFragment == pairFragment) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_forward_step", false).commit();
			startActivity(intent);
		} else {
			// The visible step is found again to set currentFragment and the title; if several are
			// visible, the last one in this array wins.
			Fragment fragments[] = {pairFragment, apListFragment, modeSelectFragment, wifiListFragment, connectEditorFragment};
			int[] rids = {R.string.pair_device, R.string.pair_device, R.string.pair_device, R.string.wifi_mode, R.string.pair_device};
			for (int i = 0; i < fragments.length; i++) {
				Fragment fragment = fragments[i];
				if (fragment != null && fragment.isVisible()) {
					setTitleText(rids[i]);
					currentFragment = fragment;
				}
			}
		}

	}

	/**
	 * On grant, logging is initialised and then the SDK scan starts.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			XlogInstance.init(getApplicationContext());
			MemoTVCastSDK.startScan();
		}
	};
	boolean active = true;
	MemoSimpleTextDialog connectFailDialog = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Set by the connection-failure dialog before it opens Wi-Fi settings; coming back resumes
		// at mode select, and clearing the flag keeps a later resume from repeating this.
		if (returnFromWifiSettings) {
			if (null == modeSelectFragment) {
				modeSelectFragment = new StepModeSelectFragment();
			}
			showFragment(modeSelectFragment);
			setTitleText(R.string.pair_device);
		}
		returnFromWifiSettings = false;
		RemoteDevice.getInstance().startScan();
		MemoTVCastSDK.registerDeviceListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MemoTVCastSDK.unRegisterDeviceListener(this);
	}

	@Override
	public void onDeviceAdd(Device d) {
		// Each guard suppresses the prompt: after continue, after closing, in manual mode, or when
		// the connect editor is missing or already on screen.
		if (continueClicked) {
			return;
		}
		if (!active) {
			return;
		}

		if (manualStep) {
			return;
		}

		if (connectEditorFragment == null || connectEditorFragment.isVisible()) {
			return;
		}
		// After 3000 ms active and continueClicked are checked again, since either may change
		// during the delay; an earlier skip prompt is dismissed so only the newest shows.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!active || continueClicked) {
					return;
				}
				if (skipDialog != null && skipDialog.isShowing()) {
					skipDialog.dismiss();
				}

				// Joins the friendly names of all devices in DeviceContainer with commas, so
				// devices A and B give A,B, shown with the current SSID in colored HTML.
				StringBuilder names = new StringBuilder();
				for (int i = 0; i < DeviceContainer.getInstance().getDevices().size(); i++) {
					Device d = DeviceContainer.getInstance().getDevices().get(i);
					if (i != 0) {
						names.append(",");
					}
					names.append(d.getFriendlyName());
				}
				String unifiedInformationForWifiAndName = getString(R.string.label_step_page_skip,
						"<font color=\"#D71559\">" + names + "</font>", "<font color=\"#D71559\">" + MemoTVCastSDK.getSSID() + "</font>");
				skipDialog = new MemoSimpleTextDialog(StepByStepActivity.this, Html.fromHtml(unifiedInformationForWifiAndName));
				skipDialog.setButtonText(getString(R.string.continue_str), getString(R.string.skip));
				skipDialog.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Button 0 stops further prompts; the other button leaves the wizard as
						// goToMainAndSkip does.
						if (which == 0) {
							continueClicked = true;
						} else {
							goToMainAndSkip();
						}
					}
				});
				skipDialog.show();
			}
		}, 3000);
	}

	MemoSimpleTextDialog skipDialog;

	@Override
	public void onDeviceRemove(Device d) {

	}

	@Override
	public void onDeviceLimit(String udn, String name, int protocol) {

	}

	boolean connecting = false;
	private boolean returnFromWifiSettings = false;

	public boolean isTubicastConnected() {
		return false;
	}

	/**
	 * A failure dialog still showing is replaced by a new one naming the SSID; its button marks
	 * returnFromWifiSettings and opens Wi-Fi settings, so onResume moves on to mode select.
	 */
	public void showConnectFailed(String pswSsid, int errorCode) {
		if (connectFailDialog != null && connectFailDialog.isShowing()) {
			connectFailDialog.dismiss();
		}
		String tip = getString(R.string.connect_tubicast_faild_g, pswSsid);

		connectFailDialog = new MemoSimpleTextDialog(this, tip);
		connectFailDialog.setButtonText(getResources().getString(R.string.go_to_wlan), null);
		connectFailDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnFromWifiSettings = true;
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		connectFailDialog.show();
	}

	/**
	 * connecting stays true until connectAp calls back with success or failure, and falls back to
	 * false at once when the cipher type is invalid. When ManifestUtil.isAZCastChannel is true, a
	 * fixed password replaces the SSID suffix.
	 */
	public void connectTubicastAp() {
		final StepConfig stepConfig = getStepConfig();
		connecting = true;
		TestXlog.i2("connectTubicastAp start " + stepConfig.mTubiAp);
		WifiAdmin.WifiCipherType type = MemoTVCastSDK.getCipherType(this, stepConfig.mTubiAp.ssid);
		if (type != WifiAdmin.WifiCipherType.WIFICIPHER_INVALID) {
			String psw = "";
			if (ManifestUtil.isAZCastChannel(ChromeApplication.getInstance())) {
				psw = "12345678";
			} else {
				// the access point's password is the part of its SSID after the underscore
				String[] parts = stepConfig.mTubiAp.ssid.split("_");
				// Any other number of parts leaves the password empty; for example X_abc gives
				// abc, while X or X_a_b gives an empty password.
				if (parts.length == 2) {
					psw = parts[1];
				}
			}
			MemoTVCastSDK.connectAp(this, stepConfig.mTubiAp.ssid, psw, type.value(), new MemoWifiManager.IConnectWifiListener() {
				@Override
				public void connectComlete(String bssid) {
					TestXlog.i(DLNADeviceConnectEditorFragment.TAG, "activity,connectTubicastAp connectComlete " + stepConfig.mTubiAp);
					connecting = false;

				}

				@Override
				public void connectFaild(String bssid) {
					TestXlog.i(DLNADeviceConnectEditorFragment.TAG, "activity,connectTubicastAp connectFaild " + stepConfig.mTubiAp);
					connecting = false;
				}
			});
		} else {
			connecting = false;
		}

	}


}
