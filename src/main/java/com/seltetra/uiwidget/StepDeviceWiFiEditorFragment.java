/*
 * Runs a setup dialog that gives a device the name and password of a home Wi-Fi network, or of the
 * phone's own hotspot when the mode is 1, and then waits until that device shows up on the
 * network. start() stores a StepConfig in CastSessionManager, and onCreate reads it back. The
 * commit button runs doCommit, which puts the phone on the device's access point (mConfig.mTubiAp)
 * if needed and then sends the credentials with mSetWifiTvListener as the callback. Status packets
 * from the device decide when the phone rejoins the live SSID and when searching starts.
 * SearchDeviceHandle owns the 60 s timeout, MainHandler shows the failure alerts, and a matching
 * onDeviceAdd closes the dialog.
 */
package com.seltetra.uiwidget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.AbsMainHandler;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.cable.SearchThread;
import com.seltetra.cast.R;
import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.connection.MemoWifiManager;
import com.seltetra.connection.WifiAdmin;
import com.seltetra.connection.WifiHotspotManager;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.StepConfig;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.utils.TestXlog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Listens for device additions, which are registered in onResume and unregistered in onDestroy,
 * and for network state changes, which are added in onResume and removed in onPause. Status
 * packets arrive through mSetWifiTvListener, which doNextStepClick passes to sendHomeLiveWifi.
 */
public class StepDeviceWiFiEditorFragment extends BaseCastDialogFragment implements View.OnClickListener, 
		DeviceContainer.DeviceChangeListener, MemoWifiManager.OnNetworkStateChangedListener {
	
	private String sTag = StepDeviceWiFiEditorFragment.class.getSimpleName();
	/**
	 * MainHandler shows msg.obj for this code as a toast, so a sender must put a String there.
	 */
	private static final int ACTION_RECIVE_UDPMSG = 0x10005; // 收到UDP消息
	/**
	 * Posted when the phone cannot join the device's own access point in connectTubicastAp.
	 * MainHandler answers it with an alert that has no retry action.
	 */
	private static final int CONNECT_AP_FAILD = 0x10006;// 连接给定的wifi失败
	/**
	 * Posted when joining the live SSID, or an SSID reported by the device, fails. The alert
	 * MainHandler shows for it runs doCommit(null) again when clicked.
	 */
	private static final int CONNECT_WIFI_FAILD = 0x10007;// 连接给定的wifi失败
	/**
	 * Set in onAttach, cleared in onDetach and filled again in onResume. SDK callbacks can run
	 * after detach, so every use checks it for null first.
	 */
	private FragmentActivity mActivity;
	private TextView mReadyConnectSSidTv;
	private EditText mPasswdEdt;
	private EditText mDeviceNameEdt;
	private EditText mHotSpotNameEdt;  //热点名称
	private TextView mCommitBtn;
	private TextView mCancelBtn;
	private TextView mLabelWifiMode;
	/**
	 * Filled only by check(). connectSelectAp later uses it, so it always holds the password from
	 * the last commit, not the current field text.
	 */
	private String mPasswd;           //路由器WiFi密码
	/**
	 * Set by check() and used by onDeviceAdd to recognise the configured device by its friendly
	 * name.
	 */
	private String mDeviceName;
	/**
	 * Shared StepConfig taken from CastSessionManager in onCreate. The spinner writes mLiveWifiAp
	 * into it, and getLiveSSID reads that value in home Wi-Fi mode.
	 */
	private StepConfig mConfig;

	private CastLoadingDialog mProgressDialog;
	private EditorSpinnerAdater mSpinerAdapter;
	private Spinner mApSelector;
	private List<AccessPoint> mWifiList;
	/**
	 * Replaced on every getView call for positions 0 and 1, so it only refers to the most recent
	 * listener.
	 */
	ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	/**
	 * True when mConfig.mode is 1. Hotspot mode hides the AP spinner and reads the SSID from the
	 * hotspot name field instead.
	 */
	private  boolean m4GMode = false ;//4G模式
	/**
	 * Starts at 0. onItemSelected compares against it so the password is cleared only when the
	 * selection really changes.
	 */
	private int mLiveApSelectIndex;
	private WifiHotspotManager mWifiHotspotManager ;

	/**
	 * Delay in milliseconds (60 s) before sWhatTimeUp fires and onSearchDeviceTimeUp reports a
	 * failure.
	 */
	private int mConnectStationTimeout = 60000;
	/**
	 * True while a connectAp call is in flight. onNetworkStateChanged checks it so a lost
	 * connection does not start a second connectSelectAp.
	 */
	private boolean mConnecting = false;

	/**
	 * Set once credentials are sent in doNextStepClick, and reset each time the view is created.
	 */
	private boolean pswMessageSended = false;
	/**
	 * Created in onCreate before any view setup, because initView and the SDK callbacks post work
	 * to it.
	 */
	private MainHandler mMainHandler;

	/**
	 * 控制密码显示的开关
	 */
	private ImageView mPasswordSwitch;
	/***
	 * 设备发送的udp数据包
	 */
	private MemoStatusPacket mDeviceStatusPacket = null;


	/***
	 * 来自电视的回调
	 */
	MemoTVCastSDK.ISetTvWifiListener mSetWifiTvListener = new MemoTVCastSDK.ISetTvWifiListener() {

		// Empty, so a failed send triggers nothing here; only the 60 s timeout ends the wait.
		@Override
		public void onSendFail() {

		}

		// Compares the new packet with the last stored one (preStatus) so each status transition
		// is acted on once. A null packet, or status 1, 2 or 3, each selects one branch below.
		@Override
		public void onApStateChanged(MemoStatusPacket packet, boolean isContains) {
			// Stays 0 when no packet has been stored yet. doCommit clears mDeviceStatusPacket, so
			// the first packet after a commit always sees 0.
			int preStatus = 0;
			if (mDeviceStatusPacket != null) {
				preStatus = mDeviceStatusPacket.status;
			}
			// A null packet is acted on only before any real status has arrived. In hotspot mode
			// it enables the soft AP; otherwise it reconnects to the live SSID and shows a toast.
			if (packet == null) {
				if (preStatus == 0) {
					TestXlog.i(sTag, "onApStateChanged connectSelectAp");
					if (m4GMode){
						TestXlog.i(sTag, "onApStateChanged setSoftApEnable") ;
						MemoTVCastSDK.setSoftApEnable();
					}else{
						connectSelectAp(true);
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mActivity != null) {
									Toast.makeText(mActivity, mActivity.getString(R.string.cast_start_to_connect) + getLiveSSID(), Toast.LENGTH_SHORT).show();
								}
							}
						});

					}
				}
				return;
			}

			// A status 3 packet whose apName differs from the chosen access point comes from
			// another device, so it is dropped without being stored.
			if (packet.status == 3
					&& !packet.apName.equalsIgnoreCase(mConfig.mTubiAp.ssid)) {
				TestXlog.i2(String.format("packet apname:%s is not same as tubiap config:%s", packet.apName, mConfig.mTubiAp.ssid));
				return;
			}
			mDeviceStatusPacket = packet;
			if (packet.status == 1) {
				// 连接失败
				TestXlog.i(sTag, "onApStateChanged status == 1");
				// The failure alert appears only on a 2 to 1 transition. A status 1 that arrives
				// with no prior 2 is stored but stays silent.
				if (preStatus == 2) {
					dismissLoadingDialog();
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mActivity != null) {
								String failReason;
								// wifi_status 2 selects the SSID-not-found string and 1 the
								// router-reject string. Any other value falls back to the
								// wrong-password string.
								if (mDeviceStatusPacket.wifi_status == 2) {
									failReason = mActivity.getString(R.string.cast_wifi_ssid_not_found);
								} else if (mDeviceStatusPacket.wifi_status == 1) {
									failReason = mActivity.getString(R.string.cast_wifi_rounter_reject);
								} else {
									failReason = mActivity.getString(R.string.cast_wifi_psw_wrong);
								}
								CastAlertDialog.startAlert(mActivity, getAlertTitle(), failReason)
										.setOnClickListener(new CastAlertDialog.IViewClickListener() {
											@Override
											public void onViewClick(boolean isPositive, DialogFragment fragment) {
												// When wifi_status is 3, any click clears the typed
												// password, and in hotspot mode the hotspot name
												// too.
												if (mDeviceStatusPacket != null && mDeviceStatusPacket.wifi_status == 3) {//密码错误清除密码
													mPasswdEdt.setText("");
													if(m4GMode){
														mHotSpotNameEdt.setText("");
													}
												}

											}
										});
								// Cancels the pending 60 s timeout, because the failure has
								// already been shown to the user.
								getSearchDeviceHandler().clearMessages();
							}
						}
					});
				}
			} else if (packet.status == 2) {
				TestXlog.i(sTag, "onApStateChanged status == 2");
				// preStatus <= 1 limits this to the first status 2 packet, and only hotspot mode
				// acts on it.
				if (preStatus <= 1 && m4GMode) {
					//电视接入了4G模式时 ，APP需要开启手机的热点
					TestXlog.i(sTag, "onApStateChanged setSoftApEnable") ;
					// From Android O the user gets StepTurnOnHotSpotDialog to turn on the hotspot;
					// older versions enable the soft AP directly and show the waiting dialog.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.handAction = true;
								StepTurnOnHotSpotDialog.startTurnOnHotSpotDialog(getActivity());
							}
						});
					}else {
						MemoTVCastSDK.setSoftApEnable() ;
						if (mActivity != null) {
							showWaitDialog(getConnectingLabel());
						}
					}
					// Removing the message before sending it keeps a single pending live-device
					// search, due 6000 ms later.
					getSearchDeviceHandler().removeMessages(SearchDeviceHandle.sWhatSearchLiveDevice);
					getSearchDeviceHandler().sendEmptyMessageDelayed(SearchDeviceHandle.sWhatSearchLiveDevice, 6000);
				}
			} else if (preStatus != 3 && packet.status == 3) {
				TestXlog.i(sTag, "onApStateChanged status == 3");
				String connectedSSID = packet.reciveSSID;
				// The device reports joining the same SSID this screen chose. Hotspot mode starts
				// searching at once; Wi-Fi mode reconnects the phone only if the packet came from
				// the chosen access point.
				if (TextUtils.equals(connectedSSID, getLiveSSID())) {
					if(m4GMode){
						mConnecting = false;
						MemoTVCastSDK.startSearchLiveDevice(mActivity);
						showWaitDialog(mActivity.getString(R.string.cast_label_device_searching));

					}else {
						TestXlog.i(sTag, "select tubicast ap name is:" + mConfig.mTubiAp.ssid + ",and packet ap name is " + packet.apName);
						if (TextUtils.equals(mConfig.mTubiAp.ssid, packet.apName)) {
							connectSelectAp(true);
						}
					}
				} else if (!TextUtils.isEmpty(connectedSSID)) {
					// The device joined a different SSID, so the phone follows it using the
					// password carried in the packet.
					connectPacketWifi(connectedSSID, packet.pw);
				}
			}
		}
	};

	/**
	 * In home Wi-Fi mode, when the phone loses its network while the device reports status 2, this
	 * rejoins the live SSID quietly (false), with no IP search and no failure alert.
	 */
	@Override
	public void onNetworkStateChanged(boolean networkConnected) {
		TestXlog.i(sTag, "editor onNetworkStateChanged:" + networkConnected);
		if (!m4GMode && !networkConnected && mDeviceStatusPacket != null && mDeviceStatusPacket.status == 2) {
			if (!mConnecting) {
				connectSelectAp(false);
			}
		}
	}

	/**
	 * The selected state of mPasswordSwitch tracks whether the password is visible. Each click
	 * flips it and switches the input type between visible and hidden password.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_see_psw) {
			boolean isShow = mPasswordSwitch.isSelected();
			mPasswordSwitch.setSelected(!isShow);
			if (!isShow) {
				mPasswdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			} else {
				mPasswdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			// Moves the cursor back to the end of the text after the input type change.
			if (!TextUtils.isEmpty(mPasswdEdt.getText().toString())) {
				mPasswdEdt.setSelection(mPasswdEdt.getText().length());
			}
		}
	}

	/**
	 * Builds the waiting text with the live SSID, using the hotspot wording in hotspot mode.
	 */
	private String getConnectingLabel() {
		return m4GMode ? this.mActivity.getString(R.string.cast_label_hotspot_connecting, getLiveSSID())
				: this.mActivity.getString(R.string.cast_label_wifi_connecting, getLiveSSID());
	}

	/**
	 * Joins the SSID the device reported, using the password from the packet. On success it
	 * cancels the pending IP search and starts a live-device search. On failure it posts
	 * CONNECT_WIFI_FAILD.
	 */
	public void connectPacketWifi(String connectedSSID,String connectedPwd) {
		TestXlog.i(sTag, "connectPacketWifi");
		if (mActivity != null) {
			mConnecting = true;
			TestXlog.i(sTag, String.format("to send params is ssid %s", connectedSSID));
			MemoTVCastSDK.connectAp(mActivity,
					connectedSSID,
					connectedPwd,
					MemoTVCastSDK.getCipherType(mActivity, connectedSSID).value(),
					new MemoWifiManager.IConnectWifiListener() {
						@Override
						public void connectComlete(String id) {
							TestXlog.i(sTag, "connectSelectAp complete");
							if (mSearchFromIp != null) {
								mMainHandler.removeCallbacks(mSearchFromIp);
							}
							mConnecting = false;
							if (mActivity != null) {
								MemoTVCastSDK.startSearchLiveDevice(mActivity);
								showWaitDialog(mActivity.getString(R.string.cast_label_device_searching));
							}
						}

						@Override
						public void connectFaild(String id) {
							mConnecting = false;
							TestXlog.i(sTag, "connectSelectAp connectFaild");
							mMainHandler.sendEmptyMessage(CONNECT_WIFI_FAILD);
						}
					});
		}
	}

	/**
	 * Shows the dialog that puts the dongle with this access point on a home Wi-Fi (mode 0) or on
	 * the phone's hotspot (mode 1).
	 */
	public static StepDeviceWiFiEditorFragment start(FragmentActivity activity, AccessPoint tubiAp, int mode) {
		// The fragment is created with no arguments, so the config goes into the
		// CastSessionManager singleton, where onCreate reads it. start() must therefore come
		// before the fragment is created.
		StepConfig config = new StepConfig();
		config.mTubiAp = tubiAp;
		config.mode = mode;
		CastSessionManager.getInstance().stepConfig = config;
		StepDeviceWiFiEditorFragment fragment = new StepDeviceWiFiEditorFragment();
		// Added as a tagged fragment with commitAllowingStateLoss, so it can be shown even after
		// the activity has saved its state.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, StepDeviceWiFiEditorFragment.class.getSimpleName())
				.commitAllowingStateLoss();
		return fragment;
	}

	@Override
	public int getLayoutId() {
		// BaseCastDialogFragment inflates this layout, and initView then looks up the views in it.
		return R.layout_2.dialog_device_wifi_editor;
	}

	public void setSSIDLabel(String ssid){
		if(TextUtils.isEmpty(ssid)){
			mReadyConnectSSidTv.setText("@null");
		}else{
			mReadyConnectSSidTv.setText(ssid);
		}
	}

	/**
	 * Wires the buttons, hides or shows the SSID label and AP spinner by mode, and sets the
	 * password field to hidden.
	 */
	@Override
	public void initView(View view) {
		setTitle(getAlertTitle(), R.drawable.cast_ic_back);
		setCancelable(true);
		mPasswdEdt = view.findViewById(R.id.password_edt);

		mDeviceNameEdt = view.findViewById(R.id.tv_name_edt);

		mHotSpotNameEdt = view.findViewById(R.id.et_4g_ssid_edt) ;

		mCommitBtn = view.findViewById(R.id.btn_ok);

		mCancelBtn = view.findViewById(R.id.btn_cancel);

		mLabelWifiMode = view.findViewById(R.id.tv_label_wifi) ;

		mCommitBtn.setText(R.string.cast_connect2);
		mCancelBtn.setText(R.string.cast_cancel2);
		mCancelBtn.setVisibility(View.VISIBLE);

		mReadyConnectSSidTv = view.findViewById(R.id.ready_connect_ssid_tv);
		mCommitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In Wi-Fi mode, committing is blocked while mHomeWifiSSID or the label is still
				// "@null". The alert's negative button opens the system Wi-Fi settings.
				if(!m4GMode && (TextUtils.equals(mHomeWifiSSID, "@null") || TextUtils.equals(mReadyConnectSSidTv.getText().toString(), "@null"))){
					CastAlertDialog.startAlert(mActivity, getAlertTitle(), mActivity.getString(R.string.cast_set_home_wifi)).setOnClickListener(new CastAlertDialog.IViewClickListener() {
						@Override
						public void onViewClick(boolean isPositive, DialogFragment fragment) {
							if(!isPositive) {
								Intent intent = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
								mActivity.startActivity(intent);
							}
						}
					});
				}else if(m4GMode && TextUtils.isEmpty(getLiveSSID())){
					// In hotspot mode, committing needs a non-empty SSID from getLiveSSID.
					CastAlertDialog.startAlert(mActivity, getAlertTitle(), mActivity.getString(R.string.cast_set_4g_wifi));
				}else {
					doCommit(v);
				}
			}
		});




		if (m4GMode) {
			init4GView();
			mLabelWifiMode.setText(R.string.cast_hotspot2);
		}else{
			// In Wi-Fi mode the spinner chooses the network, so the SSID label is hidden.
			mReadyConnectSSidTv.setVisibility(View.GONE);
		}

		mReadyConnectSSidTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m4GMode){
					Intent intent = new Intent(Intent. ACTION_MAIN, null);
					intent.addCategory(Intent. CATEGORY_LAUNCHER);
					// Opens the system tethering screen by explicit component so the user can set
					// up the hotspot.
					ComponentName cn = new ComponentName("com.android.settings","com.android.settings.TetherSettings");
					intent. setComponent(cn);
					intent. setFlags(Intent. FLAG_ACTIVITY_NEW_TASK );
					mActivity.startActivity(intent);
				}else {
					Intent intent = new Intent(
							Settings.ACTION_WIFI_SETTINGS);
					mActivity.startActivity(intent);
				}
			}
		});

		// Clears the password field again 300 ms after view setup.
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mPasswdEdt != null) {
					mPasswdEdt.setText("");
				}
			}
		}, 300);

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handAction = true;
				dismiss();
			}
		});

		// The AP list is filled only in Wi-Fi mode; hotspot mode uses the typed hotspot name.
		mApSelector = view.findViewById(R.id.cast_wifi_spinner);
		if (this.m4GMode) {
			mApSelector.setVisibility(View.GONE);
		} else {
			mApSelector.setVisibility(View.VISIBLE);
			initApList();
		}
		// Must run after mPasswdEdt is found, because it sets that field's input type.
		initPasswordSwitch();
	}

	/**
	 * Starts hidden: the switch is unselected and the input type is a password.
	 */
	private void initPasswordSwitch() {
		mPasswordSwitch = this.mRootView.findViewById(R.id.iv_see_psw);
		mPasswordSwitch.setOnClickListener(this);
		mPasswordSwitch.setSelected(false);
		mPasswdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainHandler = new MainHandler(this);
		mConfig = CastSessionManager.getInstance().stepConfig;
		this.m4GMode = mConfig.mode == 1 ;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 重置编辑状态
		pswMessageSended = false;

		// Starts the device AP work only when ConnectInfoSender is not already running, so
		// creating the view again does not start it twice.
		if (!ConnectInfoSender.getInstance().isRunning()) {
			MemoTVCastSDK.startDeviceApWork();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Hotspot mode on Android O and later uses the trimmed typed name. Older versions use the
	 * typed name, or the SSID of the phone's AP configuration when it is empty. Wi-Fi mode returns
	 * the spinner choice, or "" when nothing is chosen.
	 */
	private String getLiveSSID() {
		String ssid = "";
		if (m4GMode) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (mHotSpotNameEdt.getText() == null) {
					ssid = "";
				} else {
					ssid = mHotSpotNameEdt.getText().toString().trim();
				}
			} else {
				ssid = mHotSpotNameEdt.getText().toString();
				if (TextUtils.isEmpty(ssid)) {
					WifiConfiguration configuration = mWifiHotspotManager.getAPConfiguration();
					if (configuration == null) {
						ssid = "";
					} else {
						ssid = mWifiHotspotManager.getAPConfiguration().SSID;
					}
				}

			}
		} else {
			if (mConfig.mLiveWifiAp != null) {
				ssid = mConfig.mLiveWifiAp.ssid;
			} else {
				return ssid;
			}
		}
		return ssid;
	}

	/**
	 * Clearing mDeviceStatusPacket makes the next packet count as a first status. If the phone is
	 * already on mConfig.mTubiAp, the credentials go out at once; otherwise they go out 2 s after
	 * joining that access point. In both cases the 60 s timeout and the waiting dialog start.
	 */
	private void doCommit(View view) {
		MemoTVCastSDK.openWifi();
		String ap = MemoTVCastSDK.getSSID();
		mDeviceStatusPacket = null;
		if (TextUtils.equals(ap, mConfig.mTubiAp.ssid)) {
			doNextStepClick(view);
		} else {
			connectTubicastAp(new Runnable() {
				@Override
				public void run() {
					doNextStepClick(null);
				}
			});
		}
		startCountTime();
		showWaitDialog(getConnectingLabel());

	}

	/**
	 * On Android M and later, without the write-settings permission, an alert's negative button
	 * opens the page for this package where the user can grant it. Then the hotspot-name layout
	 * replaces the Wi-Fi layout.
	 */
	private void init4GView() {
		mReadyConnectSSidTv.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != mActivity) {
			if (!android.provider.Settings.System.canWrite(mActivity)) {
				CastAlertDialog.startAlert(mActivity, getAlertTitle(), getString(R.string.cast_label_hotspot_enable))
						.setOnClickListener(new CastAlertDialog.IViewClickListener() {
					@Override
					public void onViewClick(boolean isPositive, DialogFragment fragment) {
						if (!isPositive) {
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS,
									Uri.parse("package:" + mActivity.getPackageName()));
							startActivity(intent) ;
						}
					}
				});
			}
		}
		mRootView.findViewById(R.id.layout_4g_ssid).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.layout_wifi_ssid).setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onResume() {
		// mActivity may have been cleared by onDetach, so it is filled again here. In hotspot mode
		// it gets the hotspot manager, which getLiveSSID needs below Android O, and shows the
		// current AP SSID.
		super.onResume();
		if (mActivity == null) {
			mActivity = getActivity();
		}
		DeviceContainer.getInstance().registDeviceChangeListener(this);
		MemoTVCastSDK.addOnNetworkStateChangedListener(this);
		if (this.m4GMode) {

			if (mWifiHotspotManager == null && mActivity != null) {
				mWifiHotspotManager = WifiHotspotManager.getInstance(mActivity);
			}
			WifiConfiguration configuration = mWifiHotspotManager.getAPConfiguration();
			if (configuration != null) {
				setSSIDLabel(configuration.SSID);
			}
		}
	}

	@Override
	public void onPause() {
		// Clears only the timeout message. The device listener stays registered until onDestroy.
		super.onPause();
		MemoTVCastSDK.removeOnNetworkStateChangedListener(this);
		if (mSearchDeviceHandle != null) {
			mSearchDeviceHandle.clearMessages();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaves no typed password in the field once the view is gone.
		mPasswdEdt.setText("");
	}


	/**
	 * Created once by scheduleSearchFromIp and reused. connectPacketWifi and onDeviceAdd cancel
	 * it.
	 */
	Runnable mSearchFromIp = null;

	/**
	 * Registers the device IP with SearchThread and posts a direct IP search 2 s later. Calling it
	 * again cancels the pending run first. The run is skipped if the device was already added or
	 * the fragment is not visible.
	 */
	private void scheduleSearchFromIp() {
		if (mSearchFromIp == null) {
			mSearchFromIp = new Runnable() {
				@Override
				public void run() {
					if (!isDeviceAdded && StepDeviceWiFiEditorFragment.this.isVisible()) {
						TestXlog.i(sTag, "searchDeviceFromIp");
						MemoTVCastSDK.searchDeviceFromIp(mDeviceStatusPacket.ip, mDeviceStatusPacket.chipId, null);
					}
				}
			};
		} else {
			mMainHandler.removeCallbacks(mSearchFromIp);
		}
		if (mDeviceStatusPacket != null) {
			TestXlog.i(sTag, "searchDeviceFromIp prepare");
			SearchThread.addRootDeviceIp(mDeviceStatusPacket.ip);
			mMainHandler.postDelayed(mSearchFromIp, 2000);
		}
		if (mActivity != null) {
			showWaitDialog(mActivity.getString(R.string.cast_label_device_searching));
		}
	}

	/**
	 * Falls back from mActivity to getActivity() and then to the SDK instance for a context. With
	 * true, success schedules the IP search and failure clears the timeout and posts
	 * CONNECT_WIFI_FAILD; with false, a failure is silent.
	 */
	private void connectSelectAp(final boolean sendSearchLiveDeviceMsg) {
		TestXlog.i(sTag, "connectSelectAp");
		mConnecting = true;
		Context context = mActivity;
		if (mActivity == null) {
			if (getActivity() != null) {
				context = getActivity();
			} else if (MemoTVCastSDK.getInstance() != null) {
				context = MemoTVCastSDK.getInstance();
			} else {
				TestXlog.i(sTag, "connectSelectAp but activity is null");
				return;
			}
		}
		TestXlog.i(sTag, String.format("to send params is ssid %s", getLiveSSID()));
		MemoTVCastSDK.connectAp(context,
				getLiveSSID(),
				mPasswd,
				MemoTVCastSDK.getCipherType(context, getLiveSSID()).value(),
				new MemoWifiManager.IConnectWifiListener() {
					@Override
					public void connectComlete(String id) {
						TestXlog.i(sTag, "connectSelectAp complete");
						if (sendSearchLiveDeviceMsg) {
							scheduleSearchFromIp();
						}

						if (mActivity != null) {
							MemoTVCastSDK.startSearchLiveDevice(mActivity);
						}
						mConnecting = false;
					}

					@Override
					public void connectFaild(String id) {
						mConnecting = false;
						TestXlog.i(sTag, "connectSelectAp connectFaild");
						if (sendSearchLiveDeviceMsg) {
							getSearchDeviceHandler().clearMessages();
							mMainHandler.sendEmptyMessage(CONNECT_WIFI_FAILD);
						}

					}
				});
	}

	/**
	 * The password comes from splitting the SSID on "_". For example "Ab_12345678" gives
	 * "12345678", while "A_B_C" gives "". When the cipher type is WIFICIPHER_INVALID, no
	 * connection is attempted and no callback runs.
	 */
	private void connectTubicastAp(final Runnable runnable) {
		Context context = getContext();
		if (context != null) {
			mConnecting = true;
			TestXlog.i(sTag, "connectTubicastAp start");
			WifiAdmin.WifiCipherType type = MemoTVCastSDK.getCipherType(context, mConfig.mTubiAp.ssid);
			if (type != WifiAdmin.WifiCipherType.WIFICIPHER_INVALID) {
				String[] parts = mConfig.mTubiAp.ssid.split("_");
				String passwd = parts.length == 2 ? parts[1] : "";
				MemoTVCastSDK.connectAp(context,
						mConfig.mTubiAp.ssid,
						passwd,
						type.value(), new MemoWifiManager.IConnectWifiListener() {
							@Override
							public void connectComlete(String id) {
								TestXlog.i(sTag, "connectTubicastAp connectComlete");
								// The 2 s delay lets the new connection settle before the runnable
								// sends the credentials.
								mMainHandler.postDelayed(runnable, 2000);
								mConnecting = false;
							}

							@Override
							public void connectFaild(String id) {
								TestXlog.i(sTag, "connectTubicastAp connectFaild");
								// Only failures that have a follow-up runnable are reported and
								// stop the timeout.
								if (runnable != null) {
									mMainHandler.sendEmptyMessage(CONNECT_AP_FAILD);
									mConnecting = false;
									getSearchDeviceHandler().clearMessages();
								}
							}
						});
			}
		}

	}

	/**
	 * check() returns true in every case, so the toast branch runs only when mActivity is null. In
	 * hotspot mode a live-device search is queued 6 s after sending.
	 */
	private void doNextStepClick(View v) {
		if (check() && mActivity != null) {
			TestXlog.i(sTag, "connectTubicastAp sendHomeLiveWifi");
			MemoTVCastSDK.sendHomeLiveWifi(mActivity, getLiveSSID(), mPasswd, mDeviceName,this.m4GMode,mSetWifiTvListener);
			pswMessageSended = true;

			if(m4GMode) {
				getSearchDeviceHandler().sendEmptyMessageDelayed(SearchDeviceHandle.sWhatSearchLiveDevice, 6000);
			}
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mActivity != null) {
						Toast.makeText(mActivity, R.string.cast_label_wifi_psw_wrong, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		// Called with null from the delayed path in doCommit, in which case no keyboard is hidden.
		hideKeyboard(v);
	}


	/**
	 * Returns true only when the input method is active and a view is given to take the window
	 * token from.
	 */
	private boolean hideKeyboard(View view) {
		if (mActivity != null) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isActive = imm.isActive();
			if (isActive && view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the password and device name. An empty name becomes the fixed default; otherwise line
	 * breaks are removed and the name is trimmed. The name is then rebuilt from its
	 * default-charset bytes decoded as UTF-8.
	 */
	private boolean check() {
		mPasswd = mPasswdEdt.getText().toString();
		mDeviceName = mDeviceNameEdt.getText().toString();
		if (TextUtils.isEmpty(mDeviceName)) {
			mDeviceName = "TubiCast";
		} else {
			mDeviceName = mDeviceName.replace("\n", "").trim();
		}
		byte[] dbyte = mDeviceName.getBytes();
		try {
			mDeviceName = new String(dbyte, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Set once the configured device is found, so the delayed IP search stops repeating the work.
	 */
	private boolean isDeviceAdded = false;

	/**
	 * Accepts a device when its friendly name contains mDeviceName, or its chip id equals the
	 * packet's chipId, or its name equals the packet's deviceName. After 1 s it closes the loading
	 * dialog, marks the device added, cancels the IP search and dismisses this dialog, opening the
	 * device selector if a media callback is set.
	 */
	@Override
	public void onDeviceAdd(final Device device) {
		TestXlog.i(sTag, "onDeviceAdd");
		if (mActivity != null && !TextUtils.isEmpty(mDeviceName) && (device.getFriendlyName().contains(mDeviceName)
				|| (mDeviceStatusPacket != null && TextUtils.equals(device.getChipId(), mDeviceStatusPacket.chipId))
				|| (mDeviceStatusPacket != null && !TextUtils.isEmpty(mDeviceStatusPacket.deviceName) && TextUtils.equals(device.getFriendlyName(), mDeviceStatusPacket.deviceName))
		)) {
			TestXlog.i(sTag, "mDeviceName is:" + mDeviceName);
			DeviceContainer.getInstance().setSelectedDevice(device);
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissLoadingDialog();
					TestXlog.i(sTag, "StepDeviceWiFiEditorFragment dismiss");
					fixPacketInfo(device.getChipId());
					isDeviceAdded = true;
					if (mSearchFromIp != null) {
						mMainHandler.removeCallbacks(mSearchFromIp);
					}
					if (CastSessionManager.getInstance().getCastMediaInfoCallBack() != null) {
						SelectCastDeviceDialog.showSelectCastDeviceDialog(mActivity, mActivity.getString(R.string.cast_select_device_title), -1);
					}
					dismissAllowingStateLoss();
				}
			}, 1000);
		}
	}

	/**
	 * Fills an empty apName in the shared packet map with the chosen access point's SSID, so later
	 * readers of that entry see where the device came from.
	 */
	private void fixPacketInfo(String chipid) {
		MemoStatusPacket packet = ConnectInfoSender.sDevicePacketMap.get(chipid);
		if (packet != null && TextUtils.isEmpty(packet.apName) && mConfig.mTubiAp != null) {
			packet.apName = mConfig.mTubiAp.ssid;
			TestXlog.i(sTag, "set packet apname :" + packet.apName);
		}
	}


	@Override
	public void onDeviceRemove(Device device) {

	}

	/**
	 * Holds the fragment through AbsMainHandler and shows the failure alerts on the main thread.
	 * Each alert needs the fragment to be added.
	 */
	static class MainHandler extends AbsMainHandler<StepDeviceWiFiEditorFragment> {

		public MainHandler(StepDeviceWiFiEditorFragment fragment) {
			super(fragment);
		}

		@Override
		public void onHandleMessage(Message msg, final StepDeviceWiFiEditorFragment fragment) {
			switch (msg.what) {
				case ACTION_RECIVE_UDPMSG:
					String toast = (String) msg.obj;
					Toast.makeText(fragment.getContext(), toast, Toast.LENGTH_SHORT).show();
					break;
				case CONNECT_WIFI_FAILD://返回wifi的连接失败重试框
					if (fragment.isAdded()) {
						CastAlertDialog.startAlert(fragment.mActivity,
								fragment.getAlertTitle(),
								fragment.getResources().getString(R.string.cast_label_wifi_connection_weak),
								"",
								fragment.getResources().getString(R.string.cast_retry)).setOnClickListener(new CastAlertDialog.IViewClickListener() {
							@Override
							public void onViewClick(boolean isPositive, DialogFragment dialog) {
								// Any click, positive or negative, starts the whole commit again.
								fragment.doCommit(null);
							}
						});
					}
					break;
				case CONNECT_AP_FAILD://返回tubicast的wifi的错误提示框
					// Also requires the fragment to be visible, and closes the loading dialog
					// before showing the alert.
					if (fragment.isVisible() && fragment.isAdded()) {
						fragment.dismissLoadingDialog();
						CastAlertDialog.startAlert(fragment.mActivity,
								fragment.getAlertTitle(),
								fragment.getResources().getString(R.string.cast_label_wifi_connection_weak),
								"",
								fragment.getResources().getString(R.string.cast_retry));
					}
					break;
			}
		}
	}

	/**
	 * May stay null until getSearchDeviceHandler first runs, which is why onPause checks it.
	 */
	SearchDeviceHandle mSearchDeviceHandle;

	/**
	 * Carries two delayed messages: the connection timeout (sWhatTimeUp) and the start of a
	 * live-device search (sWhatSearchLiveDevice).
	 */
	static class SearchDeviceHandle extends AbsMainHandler<StepDeviceWiFiEditorFragment> {
		public final static int sWhatSearchLiveDevice = 1029;
		public final static int sWhatTimeUp = 1009;

		public SearchDeviceHandle(StepDeviceWiFiEditorFragment fragment) {
			super(fragment);
		}

		/**
		 * Removes only the timeout, so a queued live-device search still runs.
		 */
		public void clearMessages() {
			removeMessages(sWhatTimeUp);
		}

		@Override
		public void onHandleMessage(Message msg, StepDeviceWiFiEditorFragment fragment) {
			// Messages that arrive after the fragment is detached are ignored.
			if (fragment != null && !fragment.isDetached()) {
				if (msg.what == sWhatTimeUp) {
					fragment.onSearchDeviceTimeUp();
				} else if (msg.what == sWhatSearchLiveDevice) {
					//进入扫描界面
					MemoTVCastSDK.startSearchLiveDevice(fragment.mActivity);
				}
			}
		}
	}

	/**
	 * Replaces any earlier timeout with one due after mConnectStationTimeout, 60000 ms.
	 */
	private void startCountTime() {
		if (mActivity != null) {
			getSearchDeviceHandler().clearMessages();
			getSearchDeviceHandler().sendEmptyMessageDelayed(SearchDeviceHandle.sWhatTimeUp, mConnectStationTimeout);
		}
	}

	private SearchDeviceHandle getSearchDeviceHandler() {
		if (mSearchDeviceHandle == null) {
			mSearchDeviceHandle = new SearchDeviceHandle(this);
		}
		return mSearchDeviceHandle;
	}

	/**
	 * Runs when the 60 s wait ends without a device being added. It shows an alert only when a
	 * status packet was stored; with no packet it just closes the loading dialog.
	 */
	private void onSearchDeviceTimeUp() {
		dismissLoadingDialog();
		if (mActivity != null) {
			if (mDeviceStatusPacket != null) {
				MemoStatusPacket deviceStatusPacket = ConnectInfoSender.sDevicePacketMap.get(mDeviceStatusPacket.chipId);
				// Writes status 1 into the shared map entry for this chip id. The message below is
				// chosen from mDeviceStatusPacket.status.
				deviceStatusPacket.status = 1;
				String tipMessage = "";
				switch (mDeviceStatusPacket.status) {
					case 2:
						// In Wi-Fi mode, wifi_status 1, 2 or 3 selects router-reject,
						// SSID-not-found or weak-connection text. Other values, and any value in
						// hotspot mode, use the general failure string.
						tipMessage = m4GMode ? mActivity.getString(R.string.error_msg_device_connect_fail_4g) :
								mDeviceStatusPacket.wifi_status == 1 ? mActivity.getString(R.string.cast_wifi_rounter_reject) :
										mDeviceStatusPacket.wifi_status == 2 ? mActivity.getString(R.string.cast_wifi_ssid_not_found) :
												mDeviceStatusPacket.wifi_status == 3 ? mActivity.getString(R.string.cast_label_wifi_connection_weak) :
														mActivity.getString(R.string.error_msg_device_connect_fail);
						break;
					case 1:
						tipMessage = mActivity.getString(R.string.cast_device_not_receive_wifi_config);
						break;
					// Status 7001 maps to the wrong-password text.
					case 7001:
						tipMessage = mActivity.getString(R.string.cast_label_wifi_psw_wrong);
						break;
					case 3:
						tipMessage = mActivity.getString(R.string.cast_error_msg_device_search_fail);
						break;
					default:
						break;
				}
				CastAlertDialog.startAlert(mActivity, getAlertTitle(), tipMessage);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DeviceContainer.getInstance().unRegistDeviceChangeListener(this);
	}

	public String getAlertTitle() {
		// Both alert titles and the loading dialog title follow the mode.
		return this.m4GMode ? this.getString(R.string.cast_lte_hotspot) : this.getString(R.string.cast_wifi_mode) ;
	}

	public String mHomeWifiSSID = "@null";
	/**
	 * Posted to the main thread. Reuses the existing loading dialog when it still has a Dialog,
	 * and otherwise creates one. Its back button rejoins the live SSID quietly if the phone is on
	 * another network, then closes the dialog.
	 */
	protected void showWaitDialog(final String content) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mActivity != null){
					String title =  getAlertTitle() ;
					if (mProgressDialog == null || mProgressDialog.getDialog() == null) {
						mProgressDialog = CastLoadingDialog.startCastLoading(mActivity, title, content);
						mProgressDialog.setCancelable(true);
					} else {
						mProgressDialog.setCancelable(true);
						TestXlog.i(sTag, "progress dialog set message:" + content);
						mProgressDialog.setMessage(content);
						if (mProgressDialog.getDialog() != null && !mProgressDialog.getDialog().isShowing()) {
							mProgressDialog.getDialog().show();
						}
					}
					mProgressDialog.setTitleBackClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							handAction = true;
							String currentSSID = MemoTVCastSDK.getSSID();
							if (!TextUtils.equals(getLiveSSID(), currentSSID)) {
								connectSelectAp(false);
							}
							mProgressDialog.getDialog().dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * Exceptions from dismissing are swallowed, so a dialog that is already gone does not stop the
	 * caller.
	 */
	protected void dismissLoadingDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When the first scan finds nothing, this turns Wi-Fi on and scans again after 3 s. The
	 * adapter reads mWifiList directly, so notifyDataSetChanged is enough to show the new entries.
	 */
	private void initApList() {
		collectAplist();
		if(mWifiList == null || mWifiList.isEmpty()){
				/*当扫描到的列表 为空是 手动打开扫描一次热点看结果*/
			MemoTVCastSDK.setWifiEnabled(true);
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					collectAplist();
					if(mWifiList != null && mWifiList.size() > 0){
						mSpinerAdapter.notifyDataSetChanged();
					}
				}
			},3000);
		}
		mSpinerAdapter = new EditorSpinnerAdater(getActivity());
		mApSelector.setAdapter(mSpinerAdapter);
		mApSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TestXlog.i(sTag, "onItemSelected:pos" + position);
				// Selecting an entry sets the live access point that getLiveSSID returns and
				// clears the "@null" sentinel.
				mConfig.mLiveWifiAp = mWifiList.get(position);
				mHomeWifiSSID = mWifiList.get(position).ssid;
				if (mLiveApSelectIndex != position) {
					mPasswdEdt.setText("");
				}
				mLiveApSelectIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}


	/**
	 * Keeps the first access point for each SSID: for example A, B, A becomes A, B. An empty or
	 * null result leaves the previous mWifiList as it was.
	 */
	private void collectAplist() {
		RemoteDevice.getInstance().collectWifilist();
		List<AccessPoint> wifilist = RemoteDevice.getInstance().getWifiList();
		List<String> ssidtitles = new ArrayList<String>();
		if (mWifiList == null) {
			mWifiList = new ArrayList<AccessPoint>();
		}
		if (wifilist != null && wifilist.size() > 0) {
			mWifiList.clear() ;
			for (int i = 0; i < wifilist.size(); i++) {
				AccessPoint point = wifilist.get(i);
				if (!ssidtitles.contains(point.ssid)) {
					ssidtitles.add(point.ssid);
					mWifiList.add(point);
				}
			}
		}
	}

	/**
	 * Shows mWifiList by SSID; the count and items always follow the current list.
	 */
	class EditorSpinnerAdater extends BaseAdapter {
		private Context mContext;

		public EditorSpinnerAdater(Context cxt) {
			mContext = cxt;
		}

		@Override
		public int getCount() {
			return mWifiList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mWifiList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			final SpinerItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout_2.cast_spinner_item, null);
				holder = new SpinerItemHolder();
				holder.mApName = (TextView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (SpinerItemHolder) convertView.getTag();
			}
			// Each row is 42 dp high with 16 dp padding on the left and right.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dip2px(mContext, 42)));
			holder.mApName.setPadding(DipUtil.dip2px(mContext, 16), 0, DipUtil.dip2px(mContext, 16), 0);
			holder.mApName.setText(mWifiList.get(position).ssid);
			final TextView textView = holder.mApName;
			textView.setTag(R.id.cast_tag_id, position);
			// Rows 0 and 1 get a one-time layout listener that paints their parent white unless
			// the parent is the Spinner. The position tag makes the listener skip a view that was
			// reused for another row.
			if (position == 0 || position == 1) {
				mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int pos = (Integer) textView.getTag(R.id.cast_tag_id);
						TestXlog.i(sTag, String.format("onGlobalLayout,pos is %d,i is %d", pos, position));
						if (pos == position) {//防止复用
							ViewGroup viewGroup = (ViewGroup) textView.getParent();
							if (viewGroup != null && !(viewGroup instanceof Spinner)) {
								TestXlog.i(sTag, "viewGroup1.setBackgroundColor");
								viewGroup.setBackgroundColor(Color.parseColor("#ffffff"));
							}
						}
						// The listener is removed only on Jelly Bean and later; on older versions
						// it stays attached.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
							holder.mApName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				};
				holder.mApName.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
			}
			return convertView;
		}
	}

	/**
	 * Cached in the row's tag so reused rows skip the view lookup.
	 */
	public class SpinerItemHolder {
		public TextView mApName;
	}

}
