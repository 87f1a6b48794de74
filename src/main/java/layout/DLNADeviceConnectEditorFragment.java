/*
 * Runs a setup flow that moves a device onto a network: the phone joins the device's own access
 * point (stepConfig.mTubiAp), sends it the home Wi-Fi or hotspot credentials through
 * MemoTVCastSDK.sendHomeLiveWifi, then rejoins the target network and waits for a device whose
 * friendly name contains deviceName. Status packets delivered to tvWifiListener drive each
 * transition, and StateHandler turns step changes and failures into updates of a four-row progress
 * list and error dialogs. TimeoutHandler runs a 60-second watchdog that is restarted at each
 * stage. lastPacket, connecting, waitCount, failCount and errorCount are shared by the SDK
 * callbacks, a background polling thread and the two handlers. onAttach must run before onCreate,
 * which reads stepConfig, and onCreateView builds the views and calls startConnect.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XlogInstance2;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.cable.SearchThread;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.connection.MemoWifiManager;
import com.seltetra.connection.WifiAdmin;
import com.seltetra.databases.WifiInfoManager;
import com.seltetra.dialog.BottomDialogAlert2;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.http.MyTask;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.mytube.activity.MainActivity;
import com.seltetra.remote.StepConfig;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.ManifestUtil;
import com.seltetra.utils.TestXlog;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeApplication;
import org.cybergarage.upnp.Device;

import unnamed.StepFragmentListener;

/**
 * memo tv配网
 */
public class DLNADeviceConnectEditorFragment extends Fragment implements DeviceContainer.DeviceChangeListener, MemoWifiManager.OnNetworkStateChangedListener {
	public static String TAG = DLNADeviceConnectEditorFragment.class.getSimpleName();
    /**
     * Parallel arrays with one entry per child row of layout_process, so index i in each array
     * refers to the same row.
     */
    private View[] processItems = null;
    private ImageView[] stateIcons = null;
	private ImageView[] errorIcons = null;
    private TextView[] stateTexts = null;
    private ProgressBar[] progressBars = null;
    /**
     * Three alternative loading indicators; showLoadingStep makes exactly one of them visible.
     */
    private View[] loadViews = null;
	
	/**
	 * True when stepConfig.mode is 1; it picks the hotspot name rather than the home Wi-Fi as the
	 * target SSID and changes how status packets are handled.
	 */
	private boolean hotspotMode = false;
    /**
     * Delay in milliseconds used by scheduleTimeout for the CONNECT_TIME_OUT message.
     */
    private int connectTimeout = 60*1000; // 60 seconds
	private String psw, deviceName;
	/**
	 * True while a connectAp call started here is still pending; onNetworkStateChanged checks it
	 * so that it does not start a second connection on top of one in progress.
	 */
	private boolean connecting = false;
	private boolean pswSent = false;
	/**
	 * Poll counter for the background wait in startConnect, which loops while it is below 4; a
	 * status 2 packet pushes it to 5 to end the loop early. Writes to it are made under the class
	 * lock.
	 */
	private int waitCount = 0;
	/**
	 * Records which settings-dialog path sent the user away: 1 means the device access point
	 * failed and 2 means the target network failed. onResume acts on it once and resets it to -1.
	 */
	private  int resumeAction = -1;
	/**
	 * Incremented by every startConnect and reset only in onCreateView; once it reaches 3,
	 * onConnectError shows the final retry layout instead of a dialog.
	 */
	private int failCount = 0;
	private int errorCount = 0;// tubicast连接失败count，连接错误3次以上，需要提示用户检查Wi-Fi。
	private ViewGroup processLayout;
	private View retryLayout;

	private MemoLoadingSimpleDialog loadingDialog;// 用于显示加载中的进度条对话框
	private StepByStepActivity activity;
	private StepConfig stepConfig;
	private StateHandler stateHandler;
	MemoSimpleTextDialog wifiDialog = null;
	BottomDialogAlert2 alertDialog;
	TimeoutHandler timeoutHandler;
	private boolean viewCreated;
	/**
	 * Most recent accepted status packet, where null means no status has arrived yet; startConnect
	 * clears it so each attempt starts from status 0.
	 */
	private MemoStatusPacket lastPacket = null;
	MemoTVCastSDK.ISetTvWifiListener tvWifiListener = new MemoTVCastSDK.ISetTvWifiListener() {
		@Override
		public void onApStateChanged(MemoStatusPacket packet, boolean scan) {
			// Read into a local before the field is overwritten below, so lastStatus is the status
			// of the previous packet. For example, if the previous status was 2 and this packet
			// has status 1, the code reports a router or password error.
			MemoStatusPacket lastPacket = DLNADeviceConnectEditorFragment.this.lastPacket;
			int lastStatus = 0;

			if (lastPacket != null) {
				lastStatus = lastPacket.status;
			}

			// A null packet counts only while no status has been recorded. In station mode the
			// phone goes straight to the target network; in hotspot mode the soft AP is enabled on
			// releases below O.
			if (packet == null) {
				if (lastStatus == 0) {
					TestXlog.i(TAG, "onApStateChanged connectSelectAp");
					if (hotspotMode) {
                        TestXlog.i(TAG, "onApStateChanged setSoftApEnable");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            MemoTVCastSDK.setSoftApEnable();
                        }
                    } else {
						connectSelectAp(false);
						stateHandler.post(new Runnable() {

							@Override
							public void run() {
								// activity is checked again inside the runnable because the
								// fragment may detach before the posted code runs.
								if (activity != null) {
									Toast.makeText(activity, "device start to connect " + getTargetSsid(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}

			} else {
				// 忽略apName与tubicast配置不一致的status 3包
				if (packet.status == 3 && !packet.apName.equalsIgnoreCase(stepConfig.mTubiAp.ssid)) {
					TestXlog.i2(String.format("packet apname:%s is not same as tubiap config:%s", packet.apName,
							stepConfig.mTubiAp.ssid));
					return;
				}
				// The packet is stored only after the apName filter, so rejected packets do not
				// change lastStatus for later comparisons.
				DLNADeviceConnectEditorFragment.this.lastPacket = packet;
				if (packet.status == 1) {
					TestXlog.i(TAG, "onApStateChanged status == 1,wifi status:" + packet.wifi_status);
					// A drop from status 2 back to 1 means the device failed to join the network
					// it was sent. The device's wifi_status goes out as arg1, and onConnectError
					// turns a value of 1 into the router-reject message and any other value into
					// the wrong-password message.
					if (lastStatus == 2) {
						dismissLoading();
						stateHandler.post(new Runnable() {

							@Override
							public void run() {
								if (activity != null && DLNADeviceConnectEditorFragment.this.lastPacket != null) {
									Message message = Message.obtain();
									message.what = StateHandler.CONNECT_STATE_CROSS_SERVER_ERROR;
									message.arg1 = DLNADeviceConnectEditorFragment.this.lastPacket.wifi_status;
									stateHandler.sendMessage(message);//发送连不上家中路由器的错误，并且错误详情为wrong password or open AP
									// Cancels the watchdog so that onTimeout does not raise a
									// second error after this one.
									getTimeoutHandler().removeMessages(TimeoutHandler.CONNECT_TIME_OUT);
								}
							}
						});
					}
				} else if (packet.status == 2) {
                    TestXlog.i2("onApStateChanged status == 2,wifi status:" + packet.wifi_status);
                    synchronized (DLNADeviceConnectEditorFragment.class) {
                        // Any value above the loop bound of 4 stops the polling loop in
                        // startConnect at its next check.
                        waitCount = 5;// 终止无限等待
                    }
                    TestXlog.i2("onApStateChanged status == 2");
                    // Acts only on the first move to status 2 from status 1 or lower, and only in
                    // hotspot mode. On O and later the flow switches to StepTurnOnFgModeFragment
                    // after 2 seconds; on earlier releases the SDK enables the soft AP and a
                    // loading dialog is shown.
                    if (lastStatus <= 1 && hotspotMode) {
                        TestXlog.i2("onApStateChanged setSoftApEnable");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stateHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    if (getActivity() != null) {
                                        ((StepByStepActivity) getActivity()).showFragment(new StepTurnOnFgModeFragment());
                                    }
                                }
                            }, 2000L);
                        } else {
                            MemoTVCastSDK.setSoftApEnable();
                            if (activity != null) {
                                showLoading(getConnectingText(), true);
                            }
                        }
                        // Restarts the 60-second watchdog for the hotspot stage.
                        scheduleTimeout();
                    }
                } else if (lastStatus != 3 && packet.status == 3) {
                    TestXlog.i2("onApStateChanged status == 3");
                    // Quotes are stripped so the SSID reported by the device compares equal to the
                    // unquoted target SSID.
                    String ssid = packet.reciveSSID.replace("\"", "");

                    stateHandler.sendEmptyMessage(StateHandler.CONNECT_STATE_SEARCH_START);
                    if (TextUtils.equals(ssid, getTargetSsid())) {
                        // In hotspot mode the phone just starts searching for the device. In
                        // station mode it joins the target network only if the device names the
                        // selected access point, compared case-sensitively here even though the
                        // filter above ignores case.
                        if (hotspotMode) {
                            connecting = false;
                            MemoTVCastSDK.startSearchLiveDevice(getActivity());
                            showLoading(getString(R.string.device_searching), true);
                        } else {
                            TestXlog.i2("select tubicast ap name is:" + stepConfig.mTubiAp.ssid + ",and packet ap name is " + packet.apName);
                            if (TextUtils.equals(stepConfig.mTubiAp.ssid, packet.apName)) {
                                // 手机连接选定的Wi-Fi
                                connectSelectAp(true);
                            }
                        }
                    }
                }

			}


		}

		@Override
		public void onSendFail() {
		}

	};


	@Override
	public void onNetworkStateChanged(boolean connected) {
		XlogInstance2.i("editor onNetworkStateChanged:" + connected);
		XlogInstance2.i("onNetworkStateChanged  SSID = " + MemoTVCastSDK.getSSID());
		if (!hotspotMode) { // 连接当前选定的无线ap失败
			if (!connected && lastPacket != null && lastPacket.status >= 2 && !connecting) {
				connectSelectAp(false);
			}
		}

	}

	/**
	 * Returns false here, so every caller takes its non-retry branch.
	 */
	public boolean isAutoRetry() {
		return false;
	}

	/**
	 * Keeps at most one settings dialog on screen by dismissing the previous one. The button opens
	 * the system Wi-Fi settings and stores action in resumeAction so that onResume can continue
	 * the flow when the user returns. activity must be non-null.
	 */
	public void showConnectFailDialog(String name, final int action) {
		if (wifiDialog != null) {
			if (wifiDialog.isShowing()) {
				wifiDialog.dismiss();
			}
		}
		String msg = activity.getString(R.string.connect_tubicast_faild_g, name);
		wifiDialog = new MemoSimpleTextDialog(activity, msg);
		wifiDialog.setButtonText(activity.getResources().getString(R.string.go_to_wlan), null);
		wifiDialog.setOnClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				resumeAction = action;
			}
		});
		wifiDialog.show();
	}
    /**
     * step must be 0, 1 or 2; all three indicators are hidden before the chosen one is shown.
     */
    private void showLoadingStep(int step) {
        loadViews[0].setVisibility(View.GONE);
        loadViews[1].setVisibility(View.GONE);
        loadViews[2].setVisibility(View.GONE);
        loadViews[step].setVisibility(View.VISIBLE);
    }

	/**
	 * Shared failure path: it cancels the watchdog, switches to the second loading indicator,
	 * hides any open alert and marks the active row as failed. After that it chooses, in order,
	 * the settings dialog, the retry layout or a bottom alert. arg is not read; the cross-server
	 * case reads lastPacket instead.
	 */
	private void onConnectError(int code, int arg) {
        boolean singleButton = false;
        String btnText = null;
        getTimeoutHandler().cancelTimeout();
        showLoadingStep(1);
        if (alertDialog != null && alertDialog.getDialog() != null && alertDialog.getDialog().isShowing()) {
            alertDialog.getDialog().hide();
        }
        // The first row with a visible spinner is the active step, and the loop stops there so
        // that only that row gets the error icon.
        for (int i=0; i<errorIcons.length; i++) {
            if (progressBars[i].getVisibility() == View.VISIBLE) {
                progressBars[i].setVisibility(View.GONE);
                errorIcons[i].setVisibility(View.VISIBLE);
                break;
            }
        }
		// After three access-point failures the user is sent to the Wi-Fi settings. The count is
		// reset so that another three failures are needed before this dialog appears again.
		if (code  == StateHandler.CONNECT_STATE_COMMUNICATE_ERROR && errorCount >= 3) {
			if (alertDialog == null || !alertDialog.getDialog().isShowing()) {
				errorCount = 0;
				showConnectFailDialog(stepConfig.mTubiAp.ssid, 1);
				return;
			}
		}
		// For example, once the third startConnect has raised failCount to 3, every later error
		// ends here and shows the retry button.
		if (failCount >= 3) {
			retryLayout.setVisibility(View.VISIBLE);
			return;
		}
        String message = "";
        View.OnClickListener clickListener = null;
        switch (code) {
            case StateHandler.CONNECT_STATE_COMMUNICATE_ERROR:
                message = activity.getString(R.string.connect_tubicast_faild_g, stepConfig.mTubiAp.ssid);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startConnect();
                    }
                };
                break;
            case StateHandler.CONNECT_STATE_SEARCH_ERROR:
                message = activity.getString(R.string.label_device_not_resp);
                // The same-network hint is added only in station mode and only when the phone is
                // not on the home access point. MemoTVCastSDK.getSSID is compared here without
                // stripping quotes.
                if (!hotspotMode && !TextUtils.equals(MemoTVCastSDK.getSSID(), stepConfig.mLiveWifiAp.ssid)) {
                    message +="\n" +activity.getString(R.string.label_same_wifi_check);
                }
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startConnect();
                    }
                };
                break;
			case StateHandler.CONNECT_STATE_CROSS_SERVER_ERROR:
				// lastPacket is non-null on this path because the status-1 runnable checks it
				// before sending the message.
				if (lastPacket.wifi_status == 1) {
                    // 连接公网路由失败
                    message = activity.getString(R.string.wifi_rounter_reject);
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startConnect();
                        }
                    };
                    singleButton = true;
                } else {
                    message = activity.getString(R.string.wifi_psw_wrong);
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.onBackPressed();
                        }
                    };
                    btnText = activity.getString(R.string.back);
                    singleButton = true;
                }
                break;
		}

        // The dialog runs clickListener for the chosen case; the button text is overridden only
        // for the wrong-password case.
        alertDialog = new BottomDialogAlert2(activity, message, clickListener);
        if (!TextUtils.isEmpty(btnText)){
            alertDialog.setButtonText(btnText);
        }
        if (singleButton) {
            alertDialog.setSingleButton();
        }
        alertDialog.show();
	}

    /**
     * Each start state marks earlier rows as done and puts the spinner on the next row.
     * COMMUNICATE_START shows the icon on row 0 and the spinner on row 1. CROSS_SERVER_START shows
     * icons on rows 0–1 and the spinner on row 2. SEARCH_START shows icons on rows 0–2 and the
     * spinner on row 3, so at least four rows are assumed.
     */
    private void updateStepView(int what) {
        switch (what) {
            case StateHandler.CONNECT_STATE_COMMUNICATE_START:
                showLoadingStep(0);
                for (int i=0; i<stateIcons.length; i++) {
                    stateIcons[i].setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
                    stateTexts[i].setSelected(i < 2);
                    progressBars[i].setVisibility(i == 1 ? View.VISIBLE : View.GONE);
                }
                progressBars[1].setVisibility(View.VISIBLE);
                errorIcons[0].setVisibility(View.GONE);
                loadViews[0].setVisibility(View.VISIBLE);
                loadViews[1].setVisibility(View.GONE);
                loadViews[2].setVisibility(View.GONE);
                break;
            case StateHandler.CONNECT_STATE_CROSS_SERVER_START:
                for (int i=0; i<stateIcons.length; i++) {
                    stateIcons[i].setVisibility(i < 2 ? View.VISIBLE : View.INVISIBLE);
                    stateTexts[i].setSelected(i < 3);
                    progressBars[i].setVisibility(i == 2 ? View.VISIBLE : View.GONE);
                }
                loadViews[0].setVisibility(View.VISIBLE);
                loadViews[1].setVisibility(View.GONE);
                loadViews[2].setVisibility(View.GONE);
                break;
            case StateHandler.CONNECT_STATE_SEARCH_START:
                showLoadingStep(2);
                for (int i=0; i<stateIcons.length; i++) {
                    stateIcons[i].setVisibility(i < 3 ? View.VISIBLE : View.INVISIBLE);
                    stateTexts[i].setSelected(i < 4);
                    progressBars[i].setVisibility(i == 3 ? View.VISIBLE : View.GONE);
                }
                loadViews[2].setVisibility(View.VISIBLE);
                loadViews[0].setVisibility(View.GONE);
                loadViews[1].setVisibility(View.GONE);
                errorIcons[2].setVisibility(View.GONE);
                break;
        }
    }

	public String getConnectingText() {
		// The wording differs between hotspot and station mode, and both versions embed the target
		// SSID.
		return hotspotMode ? activity.getString(R.string.cast_label_hotspot_connecting , getTargetSsid()) : activity.getString(R.string.cast_label_wifi_connecting , getTargetSsid());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateHandler = new StateHandler(this);
		// onAttach has run by this point, so activity normally supplies stepConfig; hotspot mode
		// is mode 1.
		if (activity != null) {
			stepConfig = activity.stepConfig;
			hotspotMode = stepConfig.mode == 1;
		}
	}

    /**
     * Returns the list to its initial state: row 0 is highlighted with a spinning indicator, the
     * other spinners are INVISIBLE (so they keep their space), and no row has an icon.
     */
    private void resetSteps() {
        for (int i = 0; i < progressBars.length; i++) {
            progressBars[i].setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
            stateIcons[i].setVisibility(View.GONE);
            errorIcons[i].setVisibility(View.GONE);
            stateTexts[i].setSelected(i == 0);
        }
        showLoadingStep(0);
    }

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Per-view state is reset here because the view may be rebuilt while the fragment instance
		// survives.
		viewCreated = true;
		pswSent = false;
		resumeAction = -1;
		psw = stepConfig.psw;
		deviceName = stepConfig.deviceName;
		failCount = 0;
		// The device-AP work is started only when ConnectInfoSender is not already running.
		if (!ConnectInfoSender.getInstance().isRunning()) {
            MemoTVCastSDK.startDeviceApWork();
        }
		View root = inflater.inflate(R.layout.fragment_dlnadeviceconnecteditor, null);
        processLayout = root.findViewById(R.id.layout_process);
		// The row count comes from the layout, but texts below has four labels, so the layout must
		// not have more than four children.
		int count = processLayout.getChildCount();
        processItems = new View[count];
        stateIcons = new ImageView[count];
        stateTexts = new TextView[count];
        progressBars = new ProgressBar[count];
		errorIcons = new ImageView[count];
        int texts[] = {R.string.label_phone_link_ap, R.string.label_phone_communicate_over, R.string.label_phone_link_wifi, R.string.label_phone_searching};
        for (int i = 0; i< processLayout.getChildCount(); i++) {
            processItems[i] = processLayout.getChildAt(i);
            stateIcons[i] = processItems[i].findViewById(R.id.iv_state);
            stateTexts[i] = processItems[i].findViewById(R.id.tv_state);
            progressBars[i] = processItems[i].findViewById(R.id.progressBar);
			errorIcons[i] = processItems[i].findViewById(R.id.iv_state_error);
            stateTexts[i].setText(texts[i]);
        }
        loadViews = new View[3];
        loadViews[0] = root.findViewById(R.id.pb_load1);
        loadViews[1] = root.findViewById(R.id.pb_load2);
        loadViews[2] = root.findViewById(R.id.pb_load3);
		retryLayout = root.findViewById(R.id.layout_final_retry);
		// Retrying also increments failCount through startConnect, so a retry made after the third
		// failure still ends at this layout if it fails.
		retryLayout.findViewById(R.id.btn_final_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startConnect();
				retryLayout.setVisibility(View.GONE);
			}
		});
		// The connection starts as soon as the views exist, because startConnect and the handlers
		// update these arrays.
		startConnect();

		return root;
	}

	private String getTargetSsid() {
		// The network the device is told to join: the hotspot name in hotspot mode, otherwise the
		// selected home access point.
		return hotspotMode ? stepConfig.fgHotSpotName : stepConfig.mLiveWifiAp.ssid;
	}

	private boolean isOnTubicastWifi() {
        // getSSID may return a quoted SSID; an empty result means the phone is not on any network.
        String ssid = MemoTVCastSDK.getSSID().replace("\"", "");
		return !TextUtils.isEmpty(ssid) && TextUtils.equals(ssid, stepConfig.mTubiAp.ssid);
	}

	private void startConnect() {
		// Incremented before the Wi-Fi check, so an attempt stopped by the open-Wi-Fi dialog still
		// counts toward the retry limit.
		failCount++;
		resetSteps();
        boolean wifiOpen = MemoTVCastSDK.isWifiOpen();
        // The delay before joining the device AP is 4000 ms when Wi-Fi has just been switched on
        // and 100 ms when it was already on.
        int delay = 4000;
		// On O and later the user is asked to open Wi-Fi, and the method returns without
		// scheduling any step or timeout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !wifiOpen) {
            MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(getActivity(), getActivity().getString(R.string.label_open_wifi_first));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            dialog.show();
            return;
        } else if (!wifiOpen){ // open wifi
            MemoTVCastSDK.openWifi();
        } else {
            delay = 100;
        }
        // Cleared so status comparisons in tvWifiListener start from 0 for this attempt.
        lastPacket = null;
		if (isOnTubicastWifi()) {
			// When the phone is already on the device AP, row 1 is highlighted after 300 ms, the
			// config is sent, and row 2 is highlighted after 1300 ms.
			stateHandler.sendEmptyMessageDelayed(StateHandler.CONNECT_STATE_COMMUNICATE_START, 300);
			sendWifiConfig();
			stateHandler.sendEmptyMessageDelayed(StateHandler.CONNECT_STATE_CROSS_SERVER_START, 1300);
        } else {
			// The host activity must implement StepFragmentListener; it decides whether to wait
			// for the user to join the device AP or to join it automatically.
			boolean autoRetry = ((StepFragmentListener) getActivity()).shouldWaitForTubicastAp();
			synchronized (DLNADeviceConnectEditorFragment.class) {
				waitCount = 0;
			}
			if (autoRetry) {
                // Polls every 3 seconds for at most four checks, about 12 seconds. If the phone is
                // on the device AP at any check, it sends the config; otherwise it reports
                // CONNECT_AP_FAILD and cancels the watchdog.
                MyTask.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean connected = false;
                        while (waitCount < 4) {
                            if (!isOnTubicastWifi()) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                synchronized (DLNADeviceConnectEditorFragment.class) {
                                    waitCount++;
                                }
                            } else {
                                connected = true;
                                break;
                            }
                        }
                        if (connected) {
                            stateHandler.sendEmptyMessageDelayed(StateHandler.CONNECT_STATE_COMMUNICATE_START, 300);
                            sendWifiConfig();
                            stateHandler.sendEmptyMessageDelayed(StateHandler.CONNECT_STATE_CROSS_SERVER_START, 1300);
                        } else {
                            stateHandler.sendEmptyMessage(StateHandler.CONNECT_AP_FAILD);
                            connecting = false;
                            getTimeoutHandler().removeMessages(TimeoutHandler.CONNECT_TIME_OUT);
                        }
                    }
                }, true);
            } else {
                // Joins the device AP after the delay chosen above, and runs the same three-step
                // sequence once the join completes.
                stateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        connectTubicastAp(new Runnable() {
                            @Override
                            public void run() {
                                stateHandler.sendEmptyMessageDelayed(StateHandler.CONNECT_STATE_COMMUNICATE_START, 300);
                                sendWifiConfig();
                                stateHandler.sendEmptyMessageDelayed(StateHandler.CONNECT_STATE_CROSS_SERVER_START, 1300);
                            }
                        });
                    }
                }, delay);
                TestXlog.i(TAG, "not connecting,delay time is " + delay);
            }
		}
		// The watchdog is armed only when a device name is known, because onDeviceAdd can only end
		// the flow by matching that name.
		if (!TextUtils.isEmpty(deviceName)) {
			scheduleTimeout(); // time out if the device does not show up
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a StepByStepActivity, or this cast throws.
		this.activity = (StepByStepActivity) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The device listener stays registered until onDestroy, so a device that appears while the
		// fragment is paused still ends the flow.
		DeviceContainer.getInstance().registDeviceChangeListener(this);
		MemoTVCastSDK.addOnNetworkStateChangedListener(this);
		// Search restarts on every resume in hotspot mode.
		if (hotspotMode) {
			MemoTVCastSDK.startSearchLiveDevice(getActivity());
		}
		// Returning from settings after a device-AP failure: if the phone is now on the device AP
		// and the device has reported no status beyond 1, the config is resent. Otherwise the
		// whole attempt restarts.
		if (resumeAction == 1) {
			String ssid = MemoTVCastSDK.getSSID().replace("\"", "");
			if (!TextUtils.isEmpty(ssid) && TextUtils.equals(ssid, stepConfig.mTubiAp.ssid)) {
				if (lastPacket == null || lastPacket.status <= 1) {
					sendWifiConfig();
					scheduleTimeout();
					stateHandler.sendEmptyMessage(StateHandler.CONNECT_STATE_COMMUNICATE_START);
				} else {
					startConnect();
				}
			}
		} else if (resumeAction == 2) {
           // Returning after a target-network failure: once the phone is on the target SSID, it
           // goes straight to searching for the device.
           String ssid = MemoTVCastSDK.getSSID().replace("\"", "");
		   if (!TextUtils.isEmpty(ssid) && TextUtils.equals(ssid, getTargetSsid())) {
               stateHandler.sendEmptyMessage(StateHandler.CONNECT_STATE_SEARCH_START);
			   MemoTVCastSDK.startSearchLiveDevice(activity);
			   connecting = false;
		   }
		}
		// Cleared so that a later resume does not repeat the same action.
		resumeAction = -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Network changes are ignored while paused, which keeps onNetworkStateChanged from
		// reconnecting in the background.
		MemoTVCastSDK.removeOnNetworkStateChangedListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	/**
	 * Joins the target network with psw. recordInfo decides whether the credentials are saved on
	 * success.
	 */
	private void connectSelectAp(final boolean recordInfo) {
		TestXlog.i2("connectSelectAp " + getTargetSsid());
		connecting = true;
		// Context fallback order: the attached activity, then getActivity, then the SDK instance;
		// the method returns if none is available.
		Context context = activity;
		if (activity == null) {
			if (getActivity() != null) {
				context = getActivity();
			} else if (MemoTVCastSDK.getInstance() == null) {
				TestXlog.i2("connectSelectAp but activity is null");
				return;
			} else {
				context = MemoTVCastSDK.getInstance();
			}
		}
		final Context connectContext = context;

		MemoTVCastSDK.connectAp(context, getTargetSsid(), psw,
				MemoTVCastSDK.getCipherType(context, getTargetSsid()).value(), new MemoWifiManager.IConnectWifiListener() {
					@Override
					public void connectFaild(String ssid) {
						connecting = false;
						TestXlog.i2("connectSelectAp connectFaild " + getTargetSsid());
						// A failed join is reported as CONNECT_LIVEAP_FAILD and stops the
						// watchdog.
						stateHandler.sendEmptyMessage(StateHandler.CONNECT_LIVEAP_FAILD);
						getTimeoutHandler().removeMessages(TimeoutHandler.CONNECT_TIME_OUT);
					}

					@Override
					public void connectComlete(String ssid) {
						// Only the status-3 path passes true, so credentials are stored once the
						// device has confirmed it joined the same access point.
						if (recordInfo && stepConfig.mLiveWifiAp != null) {
                            TestXlog.i(TAG, String.format("connectComlete insert the ssid %s", stepConfig.mLiveWifiAp.ssid));
							WifiInfoManager.getInstance().insert(ssid, psw);
						}
						TestXlog.i2("connectSelectAp complete " + getTargetSsid());
						// 如果连接公网成功时，已经搜索到对应的设备，则结束当前界面
						if (lastPacket != null  && TextUtils.equals(MemoTVCastSDK.getSSID(), lastPacket.reciveSSID)) {
							String targetFriendlyName = lastPacket.deviceName;
							if (MemoTVCastSDK.getDevices().size() > 0) {
								for (Device device : MemoTVCastSDK.getDevices()) {
									if (TextUtils.equals(targetFriendlyName, device.getFriendlyName())) {
										if (activity != null) {
											activity.finish();
										}
										break;
									}
								}
							}
						}
						if (lastPacket != null) {
							TestXlog.i2("searchDeviceFromIp");
						    // After 1.5 seconds, and only while the fragment is visible, the
						    // device is queried directly by the IP and chip id from the packet;
						    // the IP is also added to SearchThread's root list.
						    stateHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isVisible()) {
                                        MemoTVCastSDK.searchDeviceFromIp(lastPacket.ip, lastPacket.chipId, null);
                                    }
                                }
                            }, 1500);
                            SearchThread.addRootDeviceIp(lastPacket.ip);
						}
						MemoTVCastSDK.startSearchLiveDevice(connectContext);
						connecting = false;
					}
				});
	}



	/**
	 * Returns false without connecting when the device AP's cipher type is invalid; in that case
	 * CONNECT_AP_FAILD is sent. run is posted 500 ms after a successful join.
	 */
	private boolean connectTubicastAp(final Runnable run) {
		if (isAutoRetry()) {
            stateHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
			showConnectFailDialog(stepConfig.mTubiAp.ssid, 1);
			return true;
		}
        connecting = true;
        TestXlog.i(TAG, "connectTubicastAp start " + stepConfig.mTubiAp);
        WifiAdmin.WifiCipherType type = MemoTVCastSDK.getCipherType(getContext(), stepConfig.mTubiAp.ssid);
        if (type != WifiAdmin.WifiCipherType.WIFICIPHER_INVALID) {
            // The password is a fixed value for one channel. Otherwise it is the part after the
            // underscore when the SSID splits into exactly two parts: for example "Name_abcd"
            // gives "abcd", while "a_b_c" gives an empty password.
            MemoTVCastSDK.connectAp(getContext(), stepConfig.mTubiAp.ssid,
                    ManifestUtil.isAZCastChannel(ChromeApplication.getInstance()) ? "12345678" : stepConfig.mTubiAp.ssid.split("_").length == 2 ? stepConfig.mTubiAp.ssid.split("_")[1] : "",
                    type.value(), new MemoWifiManager.IConnectWifiListener() {
                        @Override
                        public void connectFaild(String ssid) {
                            TestXlog.i(TAG, "connectTubicastAp connectFaild " + stepConfig.mTubiAp);
                            if (run != null) {
                                stateHandler.sendEmptyMessage(StateHandler.CONNECT_AP_FAILD);
                                connecting = false;
                                getTimeoutHandler().removeMessages(TimeoutHandler.CONNECT_TIME_OUT);
                            }
                        }

                        @Override
                        public void connectComlete(String ssid) {
                            TestXlog.i(TAG, "connectTubicastAp connectComlete " + stepConfig.mTubiAp);
                            stateHandler.postDelayed(run, 500);
                            connecting = false;
                        }
                    });
            return true;
        } else {
            stateHandler.sendEmptyMessage(StateHandler.CONNECT_AP_FAILD);
			return false;
		}
	}

	/**
	 * Sends the target SSID, password, device name and mode to the device, with tvWifiListener
	 * receiving the replies. Without an activity it only posts a toast and sends nothing.
	 */
	private void sendWifiConfig() {
		if (activity != null) {
		    TestXlog.i2("connectTubicastAp sendHomeLiveWifi");
			MemoTVCastSDK.sendHomeLiveWifi(activity, getTargetSsid(), psw, deviceName, hotspotMode, tvWifiListener);
			pswSent = true;

			// A single resend after 6 seconds, skipped once the device has reported status 2 or
			// higher.
			stateHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (lastPacket == null || lastPacket.status <= 1) {
						TestXlog.i(TAG, "send the psw again");
						MemoTVCastSDK.sendHomeLiveWifi(activity, getTargetSsid(), psw, deviceName, hotspotMode, tvWifiListener);
					} else {
					    TestXlog.i(TAG, "not send the psw again");
                    }
				}
			}, 6000); // send pwd again after 6 seconds
		} else {
			stateHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (activity != null) {
						Toast.makeText(activity, R.string.pw_wrong, Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
		}
	}

	/**
	 * The work is posted through stateHandler. One dialog is reused: the first call creates it
	 * with the message, and later calls hide it, update the message and cancelable flag, then show
	 * it again.
	 */
	protected void showLoading(final String message, final boolean cancelableFlag) {
		stateHandler.post(new Runnable() {
			public void run() {

				if (loadingDialog == null && activity != null) {
					// default text, not used
					getResources().getString(R.string.please_wait);
					loadingDialog = new MemoLoadingSimpleDialog(activity, message);
					loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});

				} else if (loadingDialog != null) {
					loadingDialog.hide();
					loadingDialog.setMessage(message);
					loadingDialog.setCancelable(cancelableFlag);
				}

				if (activity != null) {
					loadingDialog.show();
				}
			}
		});

	}

	/**
	 * Exceptions from dismiss are swallowed, so calling this at any point of the lifecycle cannot
	 * throw.
	 */
	protected void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onDeviceAdd(Device device) {
        // The match is a substring test, so any friendly name that contains deviceName ends the
        // flow.
        if (activity != null && !TextUtils.isEmpty(deviceName) && device.getFriendlyName().contains(deviceName)){
			// In station mode the home credentials are saved before leaving; in hotspot mode
			// nothing is stored.
			if (!hotspotMode && stepConfig.mLiveWifiAp != null) {
                TestXlog.i(TAG, String.format("deviceAdd insert the ssid %s", stepConfig.mLiveWifiAp.ssid));
				WifiInfoManager.getInstance().insert(stepConfig.mLiveWifiAp.ssid, psw);
			}
            DeviceContainer.getInstance().setSelectedDevice(device);

        	dismissLoading();
            // The setup activity is finished and MainActivity is started with the found device
            // selected.
            if (activity != null && !activity.isFinishing()) {
			    activity.finish();
			    Intent intent = new Intent(activity, MainActivity.class);
			    activity.startActivity(intent);
            }
        }
	}

	@Override
	public void onDeviceRemove(Device device) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DeviceContainer.getInstance().unRegistDeviceChangeListener(this);
	}

	/**
	 * Message codes: 1111x mark the start of a stage, 2101x mark stage errors, and 6554x cover
	 * access-point failures and toasts.
	 */
	static class StateHandler extends AbsMainHandler {

		public StateHandler(DLNADeviceConnectEditorFragment fragment) {
			super(fragment);
		}

		public final static int CONNECT_AP_FAILD = 65542;
		public final static int CONNECT_LIVEAP_FAILD = 65543;

		public final static int CONNECT_STATE_COMMUNICATE_START = 11111;
		public final static int CONNECT_STATE_COMMUNICATE_ERROR = 21011;
		public final static int CONNECT_STATE_CROSS_SERVER_START = 11112;
		public final static int CONNECT_STATE_CROSS_SERVER_ERROR = 21013;
		public final static int CONNECT_STATE_SEARCH_START = 11113;
        public final static int CONNECT_STATE_SEARCH_ERROR = 21012;

		public final static int SHOW_TOAST = 65541;

		@Override
		public void onHandleMessage(Message msg, Object holder) {
			dispatchMessage(msg, (DLNADeviceConnectEditorFragment) holder);
		}

		public void dispatchMessage(Message msg, DLNADeviceConnectEditorFragment holder) {
			switch (msg.what) {
				case CONNECT_AP_FAILD:
					// Counted and shown only while the fragment is on screen; each device-AP
					// failure raises errorCount and becomes a communicate error.
					if (holder.isVisible() && holder.isAdded()) {
						holder.dismissLoading();
						TestXlog.i(TAG, "handler CONNECT_AP_FAILD,call on setup fail error_ap");
						holder.errorCount++;
						holder.onConnectError(CONNECT_STATE_COMMUNICATE_ERROR, 0);
					}
					break;
				case CONNECT_STATE_COMMUNICATE_START:
				case CONNECT_STATE_CROSS_SERVER_START:
                case CONNECT_STATE_SEARCH_START:
                    holder.updateStepView(msg.what);
					break;
				case CONNECT_STATE_COMMUNICATE_ERROR:
				case CONNECT_STATE_CROSS_SERVER_ERROR:
				case CONNECT_STATE_SEARCH_ERROR:
			    TestXlog.i(TAG, "handler CONNECT_AP_FAILD,call on setup fail" + msg.what);
				holder.onConnectError(msg.what, msg.arg1);
					break;
				case SHOW_TOAST:
					// msg.obj must be a String.
					Toast.makeText(holder.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case CONNECT_LIVEAP_FAILD:
					holder.dismissLoading();
					if(holder.isAdded()){
						// In station mode a target-network failure becomes the search error alert.
						// In hotspot mode the user is sent to the settings with action 2.
						if(!holder.hotspotMode){
                            if (holder.isAutoRetry()) {
                                holder.showConnectFailDialog(holder.stepConfig.mLiveWifiAp.ssid, 2);
                            } else {
                                holder.onConnectError(StateHandler.CONNECT_STATE_SEARCH_ERROR, 0);
                            }
						} else {
                            holder.showConnectFailDialog(holder.getTargetSsid(), 2);
						}
					}
					break;
			}
		}

	}
	
	/**
	 * Carries the single CONNECT_TIME_OUT message and drops it when the fragment is already
	 * detached.
	 */
	static class TimeoutHandler extends AbsMainHandler {

		public TimeoutHandler(DLNADeviceConnectEditorFragment fragment) {
			super(fragment);
		}

        public final static int CONNECT_TIME_OUT = 1009;

		@Override
		public void onHandleMessage(Message msg, Object holder) {
            handleTimeout(msg, (DLNADeviceConnectEditorFragment) holder);
		}

        public void cancelTimeout() {
            removeMessages(CONNECT_TIME_OUT);
        }

        public void handleTimeout(Message msg, DLNADeviceConnectEditorFragment holder) {
            if (holder != null && !holder.isDetached()) {
                switch (msg.what) {
                    case CONNECT_TIME_OUT:
                        holder.onTimeout();
                        break;
                }
            }
        }
	}

	/**
	 * Created lazily, so every caller shares one instance and cancelTimeout removes the message
	 * that scheduleTimeout queued.
	 */
	private TimeoutHandler getTimeoutHandler(){
		if (timeoutHandler == null) {
			timeoutHandler = new TimeoutHandler(this);
		}
		return timeoutHandler;
	}
	/**
	 * 启动连接超时定时器
	 */
	private void scheduleTimeout(){
		if (activity != null) {
                    // The pending message is removed first, so each call restarts the full timeout
                    // instead of queueing a second one.
                    getTimeoutHandler().removeMessages(TimeoutHandler.CONNECT_TIME_OUT);
                    getTimeoutHandler().sendEmptyMessageDelayed(TimeoutHandler.CONNECT_TIME_OUT, connectTimeout);
		}
	}

	/**
	 * 连接超时：已收到设备状态则提示设备无响应，否则重新连接选定的Wi-Fi
	 */
	private void onTimeout(){
		dismissLoading();
		// Acts only while the fragment is added and has an activity; otherwise the timeout just
		// closes the loading dialog.
		if (activity != null &&  isAdded()) {
			if (lastPacket != null) {
                stateHandler.sendEmptyMessage(StateHandler.CONNECT_STATE_SEARCH_ERROR);
			} else {
                connectSelectAp(false);
			}
		}

	}
}
